package com.tordaza.tordaza;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.Constants.Constants;

/**
 * Opened by a notification's View action: removes the notification, takes the stored notification
 * id into Persistance, and opens MainActivity, which then shows the notified stories.
 */
public class OpenFromNotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(getIntent().getIntExtra(NotificationActivity.NOTIFICATION_ID, -1));

        // MainActivity takes the story ids from Prefs itself; the stored notification id it reads here.
        Persistance.notificationStoredId = Prefs.getString(Constants.NEW_NOTIFICATION_STOREDID, null);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
