/*
 * Binds a list of matches to rows that each show a circular thumbnail and a name. The int given at
 * construction chooses, once per created row, which static click listener from
 * AvailableConnectedFragment the row gets. Each bind cancels the holder's previous image load
 * before it starts a new one. The list is stored without copying, and getItemCount reads its
 * current size.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormevia.koo.R;
import com.tormevia.koo.fragments.AvailableConnectedFragment;
import com.tormevia.koo.models.MatchModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AvailableConnectedAdapter extends RecyclerView.Adapter<AvailableConnectedAdapter.MyViewHolder> {

    private ArrayList<MatchModel> matches;
    private Context context;
    /**
     * 0 wires rows to the QnA listener. Any other value wires them to the chat listener.
     */
    private int chatInitiated;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView actionText;
        CircleImageView image;
        /**
         * The Glide target of the holder's latest image load. It is null before the first bind and
         * is cleared at the start of each later bind.
         */
        SimpleTarget target;

        public MyViewHolder(View view) {
            super(view);
            actionText = view.findViewById(R.id.action);
            image = view.findViewById(R.id.img);
        }
    }


    public AvailableConnectedAdapter(ArrayList<MatchModel> matchList, int isChatInitiated, Context context) {
        this.matches = matchList;
        this.context = context;
        this.chatInitiated = isChatInitiated;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_available_connected, parent, false);
        // The listener is chosen when the view is created, not when it is bound, and the choice
        // holds for the row's whole life.
        if (chatInitiated == 0) {
            itemView.setOnClickListener(AvailableConnectedFragment.onClickListenerQnA);
        } else {
            itemView.setOnClickListener(AvailableConnectedFragment.onClickListenerChat);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        TextView textView = holder.actionText;
        final CircleImageView profileImage = holder.image;
        // A first name of exactly one character is followed by the last name, so "A" and "B" show
        // as "A B". A longer first name is shown alone.
        if (matches.get(listPosition).getFirstName().length() == 1) {
            textView.setText(matches.get(listPosition).getFirstName() + " " + matches.get(listPosition).getLastName());
        } else {
            textView.setText(matches.get(listPosition).getFirstName());
        }
        textView.setTextColor(context.getResources().getColor(R.color.most_used));
        // Loads into a 151x151 bitmap target kept on the holder; on failure the fb_user drawable is
        // shown. A rebind clears the holder's earlier load first, so no late bitmap from a previous
        // position lands on the row.
        Glide.with(context).clear(holder.target);
        holder.target = Glide.with(context)
                .asBitmap()
                .load(matches.get(listPosition).getThumbnailUrl())
                .apply(RequestOptions.centerCropTransform().error(R.drawable.fb_user).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget(151, 151) {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // The target is a raw SimpleTarget, so the resource arrives as Object; the
                        // cast holds because asBitmap was requested.
                        setBitmap((Bitmap) resource, transition);
                    }

                    public void setBitmap(Bitmap bitmap,
                                          Transition<? super Bitmap> transition) {
                        profileImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        profileImage.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // When the next bind clears this load, the image takes the placeholder
                        // Glide passes in, which blanks out the old picture.
                        profileImage.setImageDrawable(placeholder);
                    }
                });

    }

    @Override
    public int getItemCount() {
        return matches.size();
    }
}
