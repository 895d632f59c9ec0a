/*
 * Screen for a blocked profile whose one action is a contact button. The button opens an email
 * chooser addressed to support with a fixed subject and an empty body. When no app can take the
 * request, a short toast is shown instead.
 */
package com.tormevia.koo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tormevia.koo.R;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

public class BlockedProfileActivity extends AppCompatActivity {

    AppCompatButton contactUsButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_blocked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contactUsButton = findViewById(R.id.contactus);

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "help@support.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "Blocked Profile Query");
                email.putExtra(Intent.EXTRA_TEXT, "");
                // startActivity throws ActivityNotFoundException when no installed app matches the
                // intent, so the call is wrapped here.
                try {
                    startActivity(Intent.createChooser(email, "Send Email..."));
                } catch (ActivityNotFoundException ex) {
                    // The toast uses the context from ApplicationContextProvider and not this
                    // activity.
                    Config.toastShortMessage(ApplicationContextProvider.getContext(), "There are no email clients installed :(");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }
}
