/*
 * The launcher. It has no layout: it starts the MQTT service for a logged-in user, lets
 * Config.screenLoader pick the first screen from the stored user, and finishes.
 */
package com.tormevia.koo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.MqttMessageService;
import com.tormevia.koo.utils.Config;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new UserModel().isUserLoggedIn()) {
            MqttMessageService.actionStart(getApplicationContext());
        }
        new Config().screenLoader(-1, this, MainActivity.class);
        finish();
    }
}
