/*
 * Feeds a ViewPager one page per image url, keeping the list passed in rather than a copy.
 * instantiateItem inflates the page, starts a Glide load of the url at that position into its
 * image view, adds the page to the container and returns the page view itself as the key. That is
 * why isViewFromObject compares by identity and destroyItem removes the same object from the
 * container. getCount follows the list's size, so a change to the list needs notifyDataSetChanged
 * on this adapter before the pager sees it.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tormevia.koo.R;

import java.util.ArrayList;

/**
 * One full-screen page per image url.
 */
public class FullScreenPhotoAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> images;

    public FullScreenPhotoAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_full_screen_photo, container, false);
        AppCompatImageView image = view.findViewById(R.id.image);
        // The load is asynchronous, so the page can show empty until Glide delivers the image.
        Glide.with(context).load(images.get(position)).into(image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
