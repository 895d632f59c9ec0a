/*
 * Displays the FAQ layout; the only behavior is a cancel icon that leaves the screen.
 */
package com.tormevia.koo.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.tormevia.koo.R;

public class FAQActivity extends AppCompatActivity {

    AppCompatImageView cancelButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        cancelButton = findViewById(R.id.cancel);
        // The icon goes through onBackPressed, which this class does not override, so it acts
        // exactly like the system back button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }
}
