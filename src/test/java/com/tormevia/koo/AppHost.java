package com.tormevia.koo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tormevia.koo.backend.Backend;
import com.tormevia.koo.services.MqttMessageService;

import org.eclipse.paho.android.service.MqttService;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, and no more: it launches each activity that
 * the app starts, hands results back, runs the started MqttMessageService, binds paho's MqttService,
 * and lets the main looper and the network run. Intents for other apps (gallery, browser, share,
 * e-mail, uCrop) are kept in {@link #external} for the caller to answer as Android would.
 */
public class AppHost implements TestRule {
    private static Backend backend;
    private static boolean used;

    /** The backend stand-in and its broker, started once per JVM; the app's settings point at them. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(Paths.get("stubs/backend/seed.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("koo.api.domain", backend.baseUrl());
            System.setProperty("koo.instamojo.url", backend.baseUrl() + "/");
        }
        return backend;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<ShadowActivity.IntentForResult> external = new ArrayList<>();
    private final List<Activity> callers = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Set<String> keptOut = new HashSet<>();
    private ServiceController<MqttMessageService> mqtt;
    private ServiceController<MqttService> paho;

    /** A host for one test (a JUnit rule): the backend stand-in starts again from its seed. */
    public AppHost() {
        try {
            if (used) {
                backend().reset();
            }
            backend();
            used = true;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // a device on Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } finally {
                    close();
                }
            }
        };
    }

    /**
     * The end of the test: the user leaves the app, so the screen on top pauses (screens clear
     * their hand-offs there, e.g. static fields that would reach the next test), and, once any
     * connect under way has ended, paho's service closes the MQTT connection. Paho reports the
     * disconnect from its own thread; the test ends once the app's client has heard it, so that
     * the report cannot reach the next test.
     */
    private void close() {
        Activity top = current();
        if (top != null) {
            stackOf(top).pause();
        }
        if (paho != null) {
            // A connect still under way when paho's service goes would end connected, with nothing
            // left to close it, and later take the session over from the next test's client.
            Map<String, ?> connections = ReflectionHelpers.getField(paho.get(), "connections");
            waitFor("paho's connect attempts to end", () -> connections.values().stream()
                    .noneMatch(connection -> ReflectionHelpers.<Boolean>getField(connection, "isConnecting")));
            paho.destroy();
            paho = null;
            waitFor("the app's MQTT client to hear its disconnect", () -> mqtt.get().mClient == null
                    || ReflectionHelpers.getField(mqtt.get().mClient, "clientHandle") == null);
        }
    }

    /** Starts the app and signs in through the explainer's button as the Facebook user given. */
    public Activity loginAs(String facebookId) {
        System.setProperty("koo.facebook.userId", facebookId);
        System.setProperty("koo.facebook.token", "token-" + facebookId);
        launch(com.tormevia.koo.activities.MainActivity.class);
        View button = current().findViewById(R.id.getstarted);
        button.performClick();
        settle();
        button.performClick();
        waitFor("the screen after login", () -> !(current() instanceof com.tormevia.koo.activities.AppExplainerActivity));
        return current();
    }

    public Activity launch(Intent intent) {
        start(new ShadowActivity.IntentForResult(intent, -1), null);
        settle();
        return current();
    }

    public Activity launch(Class<? extends Activity> activity) {
        return launch(new Intent(app, activity));
    }

    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity a = current();
        if (!type.isInstance(a)) {
            throw new AssertionError("on screen: " + (a == null ? "nothing" : a.getClass().getName()) + ", expected " + type.getName());
        }
        return (T) a;
    }

    public MqttMessageService mqttService() {
        return mqtt == null ? null : mqtt.get();
    }

    /** Runs the main looper and the host's part until nothing more is pending. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!pump()) {
                return;
            }
        }
    }

    /** Settles until the condition holds, letting the network and the broker answer. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on screen: " + current());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a result back to the activity that asked for it, as Android would. */
    public void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        external.remove(request);
        shadowOf(current()).receiveResult(request.intent, resultCode, data);
        settle();
    }

    /** The host no longer runs this activity: its starts go to {@link #external}, for the test to answer. */
    public void keepOut(Class<? extends Activity> activity) {
        keptOut.add(activity.getName());
    }

    public void pressBack() {
        current().onBackPressed();
        settle();
    }

    /** Draws the screen into a PNG under target/screens and returns its file. */
    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private boolean pump() {
        boolean acted = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(next);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same starts, logged twice by Robolectric
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult request : started) {
            start(request, current());
            acted = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = service.getComponent();
            if (component != null && component.getClassName().equals(MqttMessageService.class.getName())) {
                if (mqtt == null) {
                    bindPahoService();
                    mqtt = Robolectric.buildService(MqttMessageService.class, service).create();
                }
                mqtt.withIntent(service).startCommand(0, 1);
                acted = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                stack.remove(i);
                Activity caller = callers.remove(i);
                controller.pause().stop().destroy();
                int requestCode = requestCodes.containsKey(activity) ? requestCodes.remove(activity) : -1;
                if (requestCode >= 0 && caller != null && !caller.isFinishing()) {
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                Activity top = current();
                if (top != null && i == stack.size()) {
                    resume(top);
                }
                acted = true;
            }
        }
        return acted;
    }

    private void start(ShadowActivity.IntentForResult request, Activity caller) {
        ComponentName component = request.intent.getComponent();
        String name = component == null ? "" : component.getClassName();
        if (keptOut.contains(name) || !(name.startsWith("com.tormevia.koo.") || name.startsWith("com.facebook.") || name.startsWith("com.instamojo."))) {
            external.add(request);
            return;
        }
        if ((request.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> old : stack) {
                old.get().finish();
            }
        }
        if (caller != null) {
            stackOf(caller).pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, request.intent).setup();
            stack.add(controller);
            callers.add(caller);
            requestCodes.put(controller.get(), request.requestCode);
            if (caller != null) {
                stackOf(caller).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<? extends Activity> stackOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not on the stack: " + activity);
    }

    private void resume(Activity activity) {
        ActivityController<? extends Activity> c = stackOf(activity);
        c.restart().resume();
    }

    private void bindPahoService() {
        if (paho != null) {
            return;
        }
        paho = Robolectric.buildService(MqttService.class).create();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MqttService.class), paho.get().onBind(bind));
    }
}
