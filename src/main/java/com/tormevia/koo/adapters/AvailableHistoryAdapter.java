/*
 * Binds history rows from two parallel lists: an image URL and a status code for each position.
 * Each status code picks a label and a text color, and every row gets AvailableHistoryFragment's
 * static click listener. Images load through Glide into a target kept on the holder, and each bind
 * clears the previous one. The row count comes from statuses, so images must hold at least as many
 * entries.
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
import com.tormevia.koo.fragments.AvailableHistoryFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AvailableHistoryAdapter extends RecyclerView.Adapter<AvailableHistoryAdapter.MyViewHolder> {

    /**
     * Indexes into this array are not the status codes. The bind maps 0 to "Expired", 1 to
     * "Passed", 2 to "Liked", 3 to "Connected", and both 4 and 5 to "Unmatched".
     */
    String[] statusLabels = new String[]{"Passed", "Liked", "Connected", "Unmatched", "Expired"};
    private ArrayList<String> images;
    private Context context;
    private ArrayList<Integer> statuses;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView actionText;
        CircleImageView image;
        /**
         * The holder's latest Glide target. It is null until the first bind.
         */
        SimpleTarget target;

        public MyViewHolder(View view) {
            super(view);
            actionText = view.findViewById(R.id.action);
            image = view.findViewById(R.id.img);
        }
    }


    public AvailableHistoryAdapter(ArrayList<String> images, ArrayList<Integer> statuses, Context context) {
        this.images = images;
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_available_history, parent, false);
        itemView.setOnClickListener(AvailableHistoryFragment.onClickListener);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        TextView textView = holder.actionText;
        final CircleImageView profileImage = holder.image;
        // Each comparison unboxes the Integer, so values are compared, not references. Codes 1, 4
        // and 5 are pink; 0, 2 and 3 use most_used. A code outside 0 to 5 changes neither text nor
        // color, so the row keeps what the layout or an earlier bind set.
        if (statuses.get(listPosition) == 0) {
            textView.setText(statusLabels[4]);
            textView.setTextColor(context.getResources().getColor(R.color.most_used));
        } else if (statuses.get(listPosition) == 1) {
            textView.setText(statusLabels[0]);
            textView.setTextColor(context.getResources().getColor(R.color.pink));
        } else if (statuses.get(listPosition) == 2) {
            textView.setText(statusLabels[1]);
            textView.setTextColor(context.getResources().getColor(R.color.most_used));
        } else if (statuses.get(listPosition) == 3) {
            textView.setText(statusLabels[2]);
            textView.setTextColor(context.getResources().getColor(R.color.most_used));
        } else if (statuses.get(listPosition) == 4 || statuses.get(listPosition) == 5) {
            textView.setText(statusLabels[3]);
            textView.setTextColor(context.getResources().getColor(R.color.pink));
        }
        // Image falls back to the add drawable on error; the 151x151 target is kept on the holder
        // and cleared on the next bind, so fast scrolling places no stale image.
        Glide.with(context).clear(holder.target);
        holder.target = Glide.with(context)
                .asBitmap()
                .load(images.get(listPosition))
                .apply(RequestOptions.centerCropTransform().error(R.drawable.add).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget(151, 151) {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // The cast holds because asBitmap was requested on this raw target.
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
                        // A clear from the next bind replaces the old bitmap with Glide's
                        // placeholder before the new image arrives.
                        profileImage.setImageDrawable(placeholder);
                    }
                });

    }

    @Override
    public int getItemCount() {
        // The count follows statuses only; images is never checked here.
        return statuses.size();
    }
}
