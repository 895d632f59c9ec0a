/*
 * Checks that launching MainActivity, with no loginAs call first, leaves AppExplainerActivity as
 * the current screen, so a new user starts on the explainer.
 */
package com.tormevia.koo;

import com.tormevia.koo.activities.AppExplainerActivity;
import com.tormevia.koo.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(KooTestRunner.class)
public class AppStartTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void newUserStartsOnTheExplainer() {
        host.launch(MainActivity.class);
        host.current(AppExplainerActivity.class);
    }
}
