/*
 * Shows a read-only list of interests, each row a title from one list and an icon from a second
 * list at the same index. No clicks or selection are handled, and every title is drawn in the same
 * grey.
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

import java.util.ArrayList;

public class MyCompleteProfileInterestsAdapter extends RecyclerView.Adapter<MyCompleteProfileInterestsAdapter.CompleteInterestHolder> {

    private ArrayList<String> names;
    /**
     * Drawable resource ids, parallel to names: images.get(i) is the icon for names.get(i).
     */
    private ArrayList<Integer> images;

    private Context context;

    public MyCompleteProfileInterestsAdapter(Context context,ArrayList<String> names, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public CompleteInterestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_complete_profile_interests,parent ,false);
        return new CompleteInterestHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCompleteProfileInterestsAdapter.CompleteInterestHolder holder, int listPosition) {
        final ImageView image = holder.image;
        final AppCompatTextView title = holder.title;
        title.setText(names.get(listPosition));
        image.setBackgroundColor(Color.WHITE);
        // The Integer is unboxed and used as a resource id, so each entry must be a valid drawable
        // id.
        image.setImageResource(images.get(listPosition));
        title.setTextColor(context.getResources().getColor(R.color.mostgrey));
    }

    @Override
    public int getItemCount() {
        // The count comes from names alone, so images must be at least as long, or binding throws.
        return names.size();
    }

    class CompleteInterestHolder extends RecyclerView.ViewHolder{

        AppCompatImageView image;
        AppCompatTextView title;

        public CompleteInterestHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.title = view.findViewById(R.id.title);
        }
    }

}
