package com.tordaza.tordaza;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.Constants.Constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opened by a notification's View action: removes the notification, takes the stored story ids
 * and notification id into Persistance, and opens MainActivity, which then shows those stories.
 */
public class OpenFromNotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(getIntent().getIntExtra(NotificationActivity.NOTIFICATION_ID, -1));

        String storyIds = Prefs.getString(Constants.NEW_NOTIFICATION_STORYIDS, "");
        if (storyIds.length() > 0) {
            Persistance.notifiedStories = new ArrayList<>(Arrays.asList(storyIds.split(",")));
            Persistance.notificationStoredId = Prefs.getString(Constants.NEW_NOTIFICATION_STOREDID, null);
            Persistance.notificationsCount = Prefs.getString(Constants.NEW_NOTIFICATIONS_COUNT, null);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
