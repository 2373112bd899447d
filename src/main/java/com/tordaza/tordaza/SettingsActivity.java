/*
 * The stored registration token sets the switch's starting state. Turning the switch on asks
 * Firebase for the instance id token and registers it through an async task, and turning it off
 * unregisters the stored token. The clear button wipes the three notification preferences, the
 * matching Persistance fields and every posted notification, so Prefs and memory agree afterwards.
 */
package com.tordaza.tordaza;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.AsyncTasks.RegisterForNotificationsAsyncTask;
import com.tordaza.tordaza.AsyncTasks.UnRegisterForNotificationsAsync;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Constants.Constants;

/**
 * Turns push notifications on (register the device token) and off (unregister, DISABLE stored),
 * and clears notifications that did not clear by themselves.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");

        TextView txtNotificationInformation = findViewById(R.id.txtNotificationInformation);
        txtNotificationInformation.setText(Helpers.SetNotificationInformation());

        // A stored registration id is longer than seven characters, as MainActivity checks.
        Switch switchPushNotifications = findViewById(R.id.switchPushNotifications);
        // An absent token reads as the empty string, whose length is 0, so the switch starts off.
        switchPushNotifications.setChecked(Prefs.getString(Constants.TordaZaNotificationsToken, "").length() > 7);
        // The listener is attached after setChecked, so setting the initial state triggers neither
        // a register nor an unregister.
        switchPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only success is handled, and registration starts once the token arrives.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    new RegisterForNotificationsAsyncTask(Helpers.CreateNotificationRegistrationRequestWithToken(instanceIdResult.getToken()), SettingsActivity.this).execute();
                                }
                            });
                } else {
                    // Unregisters whatever token Prefs holds, which is the empty string if none
                    // was stored.
                    new UnRegisterForNotificationsAsync(Prefs.getString(Constants.TordaZaNotificationsToken, ""), SettingsActivity.this).execute();
                }
            }
        });

        findViewById(R.id.btnClearNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys and the in-memory fields are cleared together, so a later screen reads
                // stale ids from neither.
                Prefs.remove(Constants.NEW_NOTIFICATION_STORYIDS);
                Prefs.remove(Constants.NEW_NOTIFICATION_STOREDID);
                Prefs.remove(Constants.NEW_NOTIFICATIONS_COUNT);
                Persistance.notifiedStories = null;
                Persistance.notificationStoredId = null;
                Persistance.notificationsCount = null;
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                Toast.makeText(SettingsActivity.this, "Notifications cleared", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
