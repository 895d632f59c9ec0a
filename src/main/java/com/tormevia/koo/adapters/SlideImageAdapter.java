/*
 * Feeds a ViewPager one page per PhotoModel, loading each photo's getImageUrl with Glide into the
 * page's image view. The inflated page view is both what is added to the container and the key
 * returned to the pager, so isViewFromObject is an identity check and destroyItem removes that
 * view. A tap on any page builds the url list for every photo in list order and starts
 * FullScreenPhotoActivity with it and the tapped page's index, so the full-screen pager opens on
 * the same photo.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.FullScreenPhotoActivity;
import com.tormevia.koo.models.PhotoModel;

import java.util.ArrayList;

/**
 * One page per profile photo. A tap on a page opens all the photos full screen at that page.
 */
public class SlideImageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<PhotoModel> photos;

    public SlideImageAdapter(Context context, ArrayList<PhotoModel> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_slide_image, container, false);
        AppCompatImageView image = view.findViewById(R.id.image);
        // Only the url is passed on; the rest of the PhotoModel is not used on this page.
        Glide.with(context).load(photos.get(position).getImageUrl()).into(image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap from the current list, so it holds the photos as they are at
                // tap time. Example: three photos with the second tapped gives three urls and
                // currentPage 1.
                ArrayList<String> images = new ArrayList<>();
                for (PhotoModel photo : photos) {
                    images.add(photo.getImageUrl());
                }
                Intent intent = new Intent(context, FullScreenPhotoActivity.class);
                intent.putStringArrayListExtra("images", images);
                // position is the final parameter captured by the listener, so each page sends its
                // own index.
                intent.putExtra("currentPage", position);
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
