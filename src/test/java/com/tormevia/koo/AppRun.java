package com.tormevia.koo;

import com.tormevia.koo.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in and
 * its broker. It launches MainActivity, prints the activity on screen and saves a screenshot of it.
 */
public class AppRun {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(KooTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Rule
        public final AppHost host = new AppHost();

        @Test
        public void start() throws Exception {
            System.out.println("backend stand-in: " + AppHost.backend().baseUrl());
            host.launch(MainActivity.class);
            System.out.println("on screen: " + host.current().getClass().getName());
            System.out.println("screenshot: " + host.screenshot(host.current().getClass().getSimpleName()).getAbsolutePath());
        }
    }
}
