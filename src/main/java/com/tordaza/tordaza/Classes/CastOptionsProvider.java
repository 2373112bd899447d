/*
 * Supplies the Cast framework with this app's configuration: the receiver application id from
 * Constants, plus media options whose notification and expanded controller both open
 * ExpandedControlsActivity.
 */
package com.tordaza.tordaza.Classes;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.ExpandedControlsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides Cast Options for an app to interact with the CastContext.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonTypes = new ArrayList<String>();
        buttonTypes.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonTypes.add(MediaIntentReceiver.ACTION_STOP_CASTING);
        // The int array picks which entries of buttonTypes appear in the compact notification.
        // Indices 0 and 1 keep both the play/pause toggle and the stop-casting button visible when
        // the notification is collapsed.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonTypes, new int[]{0, 1})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // The receiver id decides which receiver app a Cast device launches when a session starts.
        return new CastOptions.Builder()
                .setReceiverApplicationId(Constants.GoogleCastRecieveAppId)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null tells the framework there are no session providers beyond the default
        // Cast one.
        return null;
    }
}
