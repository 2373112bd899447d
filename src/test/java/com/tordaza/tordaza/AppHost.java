package com.tordaza.tordaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubapi.StubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start and the tests: the stub API server on a free loopback port
 * with the app's API setting pointed at it, the manifest's content providers, a launch of the
 * manifest's launcher activity, and waiting for the app's background work.
 */
public class AppHost {
    public static StubApiServer server;

    public static void start() throws Exception {
        for (Field field : Persistance.class.getFields()) {
            field.set(null, field.getType() == Boolean.class ? Boolean.FALSE : null);
        }
        MainActivity.index = -1;
        MainActivity.top = -1;
        server = new StubApiServer(0, Paths.get("stubs/stubapi/api-data.json"));
        server.start();
        System.setProperty("tordaza.api.url", server.getBaseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tordaza.tordaza.com.squareup.picasso");
    }

    public static void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     * The clock moves on with each pass, as a phone's does, so delayed messages (Picasso batches
     * its results) come due.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts of the visible TextViews below a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
