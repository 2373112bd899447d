// Stand-in for the Cast SDK's IntroductoryOverlay (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;

/** Plain stand-in: nothing is drawn, so the anchor item and colour are not kept. */
public class IntroductoryOverlay {

    private static final String TAG = "IntroductoryOverlay";

    /** setSingleTime overlays are shown at most once per process. */
    private static boolean singleTimeOverlayShown;

    private final String titleText;
    private final boolean singleTime;
    private final OnOverlayDismissedListener listener;

    IntroductoryOverlay(String titleText, boolean singleTime, OnOverlayDismissedListener listener) {
        this.titleText = titleText;
        this.singleTime = singleTime;
        this.listener = listener;
    }

    public void show() {
        // The Cast SDK keeps this flag in shared preferences, so it survives restarts; here it
        // lasts only for the process.
        if (singleTime) {
            synchronized (IntroductoryOverlay.class) {
                if (singleTimeOverlayShown) {
                    return;
                }
                singleTimeOverlayShown = true;
            }
        }
        Log.d(TAG, "show: " + titleText);
    }

    /**
     * Nothing is drawn for a user to dismiss, so only this call runs the listener, even if show()
     * returned early.
     */
    public void remove() {
        if (listener != null) {
            listener.onOverlayDismissed();
        }
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        private String titleText;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, MenuItem menuItem) {
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOverlayColor(int overlayColor) {
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(titleText, singleTime, listener);
        }
    }
}
