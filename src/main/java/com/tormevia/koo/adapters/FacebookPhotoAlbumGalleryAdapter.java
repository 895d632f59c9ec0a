/*
 * Shows a grid of album photo thumbnails and marks the rows whose flag in a caller-supplied
 * boolean array is true with an overlay. The adapter keeps the caller's URL list and flag array by
 * reference, so the caller can change a flag and rebind the row to show the new state. Clicks are
 * not handled here: every row gets the same static listener from the gallery activity, which must
 * work out the row itself.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.FacebookPhotoAlbumGalleryActivity;

import java.util.ArrayList;

public class FacebookPhotoAlbumGalleryAdapter extends RecyclerView.Adapter<FacebookPhotoAlbumGalleryAdapter.FacebookPhotoAlbumGalleryHolder>  {
    private ArrayList<String> thumbUrls;
    private Context context;
    /**
     * Indexed like thumbUrls, so it must be at least as long as the URL list, or binding a row
     * past its end throws.
     */
    private boolean[] selectedFlags;

    public FacebookPhotoAlbumGalleryAdapter(ArrayList<String> thumbUrls, boolean[] selectedFlags , Context context) {
        this.thumbUrls = thumbUrls;
        this.context = context;
        this.selectedFlags = selectedFlags;
    }

    @Override
    public FacebookPhotoAlbumGalleryAdapter.FacebookPhotoAlbumGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_facebook_photo_album_gallery,parent,false);
        // One shared listener object serves every row, so it cannot hold any per-row data.
        view.setOnClickListener(FacebookPhotoAlbumGalleryActivity.imageClickListener);
        return new FacebookPhotoAlbumGalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(FacebookPhotoAlbumGalleryAdapter.FacebookPhotoAlbumGalleryHolder holder, int listPosition) {
        // DiskCacheStrategy.ALL caches both the downloaded source and the center-cropped result. A
        // failed load shows the fb_user drawable instead.
        Glide.with(context).asBitmap().load(thumbUrls.get(listPosition)).apply(RequestOptions.centerCropTransform().error(R.drawable.fb_user).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.image);
        // Both branches set the visibility because holders are recycled; a row that was selected
        // before would otherwise keep its overlay.
        if(selectedFlags[listPosition]){
            holder.selectedOverlay.setVisibility(View.VISIBLE);
        }else{
            holder.selectedOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return thumbUrls.size();
    }

    class FacebookPhotoAlbumGalleryHolder extends RecyclerView.ViewHolder{
        ImageView image;
        FrameLayout selectedOverlay;
        public FacebookPhotoAlbumGalleryHolder(View view) {
            super(view);
            this.selectedOverlay = view.findViewById(R.id.whenselectedbro);
            this.image = view.findViewById(R.id.image);

        }
    }

}
