// Stand-in for Crashlytics Answers (the real SDK is not served here): keeps what the app builds.
package com.crashlytics.android.answers;

import android.util.Log;

/** Writes each event to the log instead of sending it to Answers. */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, "logCustom: " + event.getEventName() + " " + event.getAttributes());
    }
}
