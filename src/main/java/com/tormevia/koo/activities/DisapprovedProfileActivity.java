/*
 * Shows why the user's profile was disapproved, using the reason stored through UserMigration, and
 * offers a button to update the profile. An empty stored reason is replaced by a generic request
 * to update the account information, and either text is centered horizontally.
 */
package com.tormevia.koo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tormevia.koo.R;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.utils.Config;

public class DisapprovedProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disapproved_profile);

        TextView disapprovedText = findViewById(R.id.text);
        AppCompatButton updateInformation = findViewById(R.id.update);

        UserMigration user = new UserMigration();
        String disapprovedReason = user.getDisapproveReason();

        if(disapprovedReason.equals("")){
            disapprovedText.setText("There is problem with your account information. Kindly update it");
            disapprovedText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else{
            disapprovedText.setText(disapprovedReason);
            disapprovedText.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        updateInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Config.screenLoader chooses the next screen from its arguments; finish() then
                // removes this screen so back does not return to it.
                new Config().screenLoader(-1, DisapprovedProfileActivity.this, DisapprovedProfileActivity.class);
                finish();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

}
