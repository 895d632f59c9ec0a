/*
 * Shows a swipeable full-screen gallery of the image strings passed in the launching intent's
 * "images" list, opening at the "currentPage" index. A counter shows the 1-based page over the
 * total and is refreshed from the pager's page-selected callback. A page transformer rotates and
 * fades pages while they are swiped, and the cancel view goes back.
 */
package com.tormevia.koo.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.tormevia.koo.R;
import com.tormevia.koo.adapters.FullScreenPhotoAdapter;

import java.util.ArrayList;

public class FullScreenPhotoActivity extends AppCompatActivity {
    ViewPager pager;
    AppCompatImageView cancelButton;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_photo);
        cancelButton = findViewById(R.id.cancel);
        final AppCompatTextView pageIndicator = findViewById(R.id.pages);
        Bundle bundle = getIntent().getExtras();
        ArrayList<String> photos = bundle.getStringArrayList("images");
        int currentPage = bundle.getInt("currentPage");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        // Declared final so the anonymous listener can capture it; the list handed to the adapter
        // is read once, so the total stays fixed for this screen.
        final int pageCount = photos.size();
        // The pager index is zero-based, so one is added for display: currentPage 0 with 5 photos
        // shows "1/5".
        pageIndicator.setText(String.valueOf(currentPage + 1).concat("/").concat(String.valueOf(pageCount)));
        FullScreenPhotoAdapter adapter = new FullScreenPhotoAdapter(this, photos);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Set after the adapter, because the pager can only select a page that its adapter
        // provides.
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override public void onPageSelected(int position) {
                pageIndicator.setText(String.valueOf(position + 1).concat("/").concat(String.valueOf(pageCount)));
            }
            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override public void transformPage(View page, float position) {
                // Position is 0 for the centred page and -1 or 1 one page to either side. At 0.5
                // the page is rotated -15 degrees with alpha 0.5; at 0 alpha is 1 and at ±1 it is
                // 0, so a page fades out as it leaves.
                page.setRotation(-30 * position);
                page.setAlpha(Math.abs(Math.abs(position) - 1));
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }
}
