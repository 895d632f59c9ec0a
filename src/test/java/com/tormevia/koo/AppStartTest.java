package com.tormevia.koo;

import com.tormevia.koo.activities.AppExplainerActivity;
import com.tormevia.koo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(KooTestRunner.class)
public class AppStartTest {
    @Test
    public void newUserStartsOnTheExplainer() {
        AppHost host = new AppHost();
        host.launch(MainActivity.class);
        host.current(AppExplainerActivity.class);
    }
}
