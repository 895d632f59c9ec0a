/*
 * Shows ten fixed interests as tappable icons and toggles each one in and out of the static
 * interests collection of InterestsProfileFragment, which is both the starting state and the
 * result. Each tap changes the row's flag, its title and icon colors, and the shared collection
 * together. At five or more entries, only titles already chosen can be toggled, which keeps the
 * collection to five. The constructor reads the collection once, so changes made elsewhere later
 * are not picked up until a new adapter is made.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevia.koo.R;
import com.tormevia.koo.fragments.InterestsProfileFragment;
import com.tormevia.koo.utils.Config;

public class InterestsProfileAdapter extends RecyclerView.Adapter<InterestsProfileAdapter.InterestHolder> {

    /**
     * titles, normalImages and selectedImages are parallel: index i is the same interest, for ten
     * rows.
     */
    private String [] titles;
    /**
     * selectedTitles[i] holds titles[i] while row i is chosen and an empty string after a
     * deselect. This class only writes or reads indexes 0 to 9.
     */
    String[] selectedTitles;

    private int [] normalImages ;

    private int [] selectedImages ;

    /**
     * selectedFlags[i] is 1 when interest i is chosen and 0 otherwise; the click handler and
     * binding both go by this flag.
     */
    int[] selectedFlags;

    private Context context;

    int selectedCount = 0;

    public InterestsProfileAdapter(Context context) {
        this.titles = new String [] {"Dancing",
                "Gymnastic",
                "Cooking",
                "Painting",
                "Gaming",
                "Traveling",
                "Photography",
                "Reading",
                "Shopping",
                "Gardening"};
        this.normalImages = new int []{R.drawable.dancing,R.drawable.gym,R.drawable.cooking,
                R.drawable.painting,R.drawable.gaming,R.drawable.travel,R.drawable.photography,
                R.drawable.reading,R.drawable.shopping,R.drawable.garden};
        this.selectedImages = new int[]{R.drawable.dancingblue,R.drawable.gymblue,R.drawable.cookingblue,
                R.drawable.paintingblue,R.drawable.gamingblue,R.drawable.travelblue,R.drawable.photographyblue,
                R.drawable.readingblue,R.drawable.shoppingblue,R.drawable.gardenblue};
        selectedTitles=new String[100];
        this.context = context;
        this.selectedFlags = new int[10];
        // Seeds the flags from the shared collection by exact title match; "Cooking" in it marks
        // row 2.
        for(int i = 0; i<10; i++){
            if(InterestsProfileFragment.interests.contains(titles[i])){
                selectedFlags[i] =1;
                selectedTitles[i] = titles[i];
            }
        }
    }

    @Override
    public InterestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_interests_profile,parent ,false);
        return new InterestHolder(view);
    }

    @Override
    public void onBindViewHolder(final InterestsProfileAdapter.InterestHolder holder, int listPosition) {
            final ImageView image = holder.image;
            final AppCompatTextView title = holder.title;
            title.setText(titles[listPosition]);
            image.setBackgroundColor(Color.WHITE);
            if(selectedFlags[listPosition] == 1){
                image.setImageResource(selectedImages[listPosition]);
                // Binding writes selectedTitles as well, so it matches the flags for every row
                // that is shown.
                selectedTitles[listPosition] = titles[ listPosition];
                title.setTextColor(context.getResources().getColor(R.color.most_used));
            }else{
                image.setImageResource(normalImages[listPosition]);
                title.setTextColor(context.getResources().getColor(R.color.mostgrey));
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the list holds five entries, only a title already in selectedTitles can
                    // be toggled. In practice that is a deselect, so a sixth new pick shows the
                    // toast instead.
                    if(InterestsProfileFragment.interests.size() >= 5){//prevent selection of more than 5 interests
                        // The tapped title is matched against selectedTitles. With five interests
                        // including "Cooking", tapping row 2 matches and its flag of 1 turns it
                        // off. Tapping "Gaming" at row 4 matches nothing and shows the toast.
                        String searchTitle = titles[holder.getAdapterPosition()];
                        boolean titleSelected = false;
                        for(int z = 0; z<10;z++) {
                            if (searchTitle.equals(selectedTitles[z])) {
                                titleSelected = true;
                                if (selectedFlags[holder.getAdapterPosition()] == 1) {
                                    // Cleared to "" rather than null; equals on an empty string
                                    // never matches a title, so the row counts as unchosen.
                                    selectedTitles[holder.getAdapterPosition()] = "";
                                    InterestsProfileFragment.interests.remove(titles[holder.getAdapterPosition()]);
                                    selectedFlags[holder.getAdapterPosition()] = 0;
                                    title.setTextColor(context.getResources().getColor(R.color.mostgrey));
                                    image.setImageResource(normalImages[holder.getAdapterPosition()]);
                                } else {
                                    selectedTitles[holder.getAdapterPosition()] = titles[holder.getAdapterPosition()];
                                    InterestsProfileFragment.interests.add(titles[holder.getAdapterPosition()]);
                                    selectedFlags[holder.getAdapterPosition()] = 1;
                                    title.setTextColor(context.getResources().getColor(R.color.most_used));
                                    image.setImageResource(selectedImages[holder.getAdapterPosition()]);
                                }
                            }
                        }
                        if(!titleSelected){
                            Config.toastShortMessage(context,"Select at max five :)");
                        }
                    }else{
                        // Below five the tap just flips the row: chosen rows are removed from the
                        // shared collection, others are added.
                        if(selectedFlags[holder.getAdapterPosition()]==1){
                            selectedTitles[holder.getAdapterPosition()] = "";
                            InterestsProfileFragment.interests.remove(titles[holder.getAdapterPosition()]);
                            selectedFlags[holder.getAdapterPosition()] = 0;
                            title.setTextColor(context.getResources().getColor(R.color.mostgrey));
                            image.setImageResource(normalImages[holder.getAdapterPosition()]);
                        }else{
                            selectedTitles[holder.getAdapterPosition()] = titles[holder.getAdapterPosition()];
                            InterestsProfileFragment.interests.add(titles[holder.getAdapterPosition()]);
                            selectedFlags[holder.getAdapterPosition()] = 1;
                            title.setTextColor(context.getResources().getColor(R.color.most_used));
                            image.setImageResource(selectedImages[holder.getAdapterPosition()]);
                        }
                    }

                }
            });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    class InterestHolder extends RecyclerView.ViewHolder{

        AppCompatImageView image;
        AppCompatTextView title;


        public InterestHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.title = view.findViewById(R.id.title);
        }
    }

}
