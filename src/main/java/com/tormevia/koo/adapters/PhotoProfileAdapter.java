/*
 * Fills a fixed grid of nine profile photo cells from a list of PhotoModel entries. Each cell is
 * inflated once, gets the click listener shared through PhotoProfileFragment, and on every bind
 * shows its placeholder before starting a Glide bitmap load for the entry's URL. The load's
 * callback swaps the placeholder for the loaded or error image. Each holder keeps its current
 * Glide target so that a later bind can cancel the load it started before.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormevia.koo.R;
import com.tormevia.koo.fragments.PhotoProfileFragment;
import com.tormevia.koo.models.PhotoModel;

import java.util.ArrayList;

public class PhotoProfileAdapter extends RecyclerView.Adapter<PhotoProfileAdapter.PhotoViewHolder> {
    private ArrayList<PhotoModel> photos = new ArrayList<>();
    private Context context;

    public PhotoProfileAdapter(ArrayList<PhotoModel> photoList, Context context){
        this.photos = photoList;
        this.context = context;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_photo_profile, parent, false);

        // Every cell gets the same static listener from PhotoProfileFragment, and the adapter
        // attaches no per-position data to it.
        itemView.setOnClickListener(PhotoProfileFragment.gridOnClickListener);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int listPosition) {
        final ImageView noneImage = holder.noneImage;
        final ImageView visibleImage = holder.visibleImage;
        // Cells are recycled, so the placeholder is restored on every bind and the cell's earlier
        // load is cleared; otherwise a reused cell would keep or later get the previous position's
        // photo.
        noneImage.setVisibility(View.VISIBLE);
        visibleImage.setVisibility(View.GONE);
        Glide.with(context).clear(holder.target);

        // An empty URL skips the load, so the cell keeps the placeholder set above; the URL must
        // not be null, since isEmpty is called on it.
        if( !photos.get(listPosition).getImageUrl().isEmpty()) {
            // The returned target is stored on the holder for the next bind's clear call.
            // SimpleTarget(200,200) asks Glide for a 200 by 200 bitmap, centerCropTransform crops
            // it to fill that square, and DiskCacheStrategy.ALL caches both the source and the
            // transformed image on disk.
            holder.target = Glide.with(context)
                    .asBitmap()
                    .load(photos.get(listPosition).getImageUrl())
                    .apply(RequestOptions.centerCropTransform()
                            .error(R.drawable.index)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new SimpleTarget<Bitmap>(200,200) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            showBitmap(bitmap, transition);
                        }

                        public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            noneImage.setVisibility(View.GONE);
                            visibleImage.setVisibility(View.VISIBLE);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            // setBackground exists from API 16 (JELLY_BEAN) onward; older devices
                            // use setBackgroundDrawable for the same effect.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                visibleImage.setBackground(bitmapDrawable);
                            } else {
                                visibleImage.setBackgroundDrawable(bitmapDrawable);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            noneImage.setVisibility(View.GONE);
                            visibleImage.setVisibility(View.VISIBLE);
                            visibleImage.setBackground(errorDrawable);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // The count is nine whatever the list holds, so binding reads positions 0 to 8 and photos
        // needs at least nine entries.
        return 9;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder{
        protected ImageView noneImage;
        protected ImageView visibleImage;
        /**
         * Null until the first load; after that it holds the last load started for this cell and
         * is passed to Glide's clear on every bind.
         */
        protected SimpleTarget<Bitmap> target;
        public PhotoViewHolder(View view){
            super(view);
            this.noneImage = view.findViewById(R.id.img_none);
            this.visibleImage = view.findViewById(R.id.img_visible);
        }

    }

}
