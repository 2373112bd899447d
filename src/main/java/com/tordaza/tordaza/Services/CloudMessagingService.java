/*
 * Turns each incoming Firebase data message into a single "new articles" notification. It ensures
 * the channel exists, saves the message's story ids, stored notification id and story count both
 * to Prefs and to static Persistance fields, and then builds the notification from those
 * Persistance values. Every message is posted under the same notification id, so a newer one
 * replaces the one already shown.
 */
package com.tordaza.tordaza.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.NotificationActivity;
import com.tordaza.tordaza.OpenFromNotificationActivity;
import com.tordaza.tordaza.Persistance;
import com.tordaza.tordaza.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CloudMessagingService extends FirebaseMessagingService {
    private static final String TAG = "CloudMessagingService";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // From Android 8.0, a notification posted to a channel that doesn't exist is not shown.
        // Creating a channel with an id that already exists keeps its existing settings, so
        // calling this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setUpChannels();
        // A message without storyIds leaves no notified stories, so the app opens as usual.
        String stories = remoteMessage.getData().get("storyIds");
        // Prefs keeps the raw strings in storage, while the Persistance fields set below hold the
        // in-memory values that getContentText reads.
        Prefs.putString(Constants.NEW_NOTIFICATION_STORYIDS, remoteMessage.getData().get("storyIds"));
        Prefs.putString(Constants.NEW_NOTIFICATION_STOREDID, remoteMessage.getData().get("storedNotificationId"));
        Prefs.putString(Constants.NEW_NOTIFICATIONS_COUNT, remoteMessage.getData().get("notificationStoriesCount"));
        // Must be set before showNotification, because getContentText reads these static fields
        // rather than taking parameters.
        Persistance.notifiedStories = GetListOfStoryIds(stories);
        Persistance.notificationStoredId = remoteMessage.getData().get("storedNotificationId");
        Persistance.notificationsCount = remoteMessage.getData().get("notificationStoriesCount");
        Log.d(TAG, "onMessageReceived: GOT STORED NOTIFICATION ID OF " + Persistance.notificationStoredId);
        Log.d(TAG, "onMessageRecieved: GOT informed of " + Persistance.notificationsCount + " stories");

        // The cast holds because GetListOfStoryIds returns an ArrayList or null.
        showNotification((ArrayList<String>) Persistance.notifiedStories);
    }

    private void showNotification(ArrayList<String> storyIds)
    {
        // Used both as the notification id and as the PendingIntent request code. A later message
        // therefore replaces the shown notification, and FLAG_UPDATE_CURRENT refreshes the
        // existing intent's extras.
        int id = 313;
        Intent intent = new Intent(this, OpenFromNotificationActivity.class);
        // The activity starts in a new task after any existing task is cleared. CLEAR_TASK only
        // works together with NEW_TASK, and starting an activity from a service requires NEW_TASK
        // in any case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NOTIFICATION_ID", id);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The dismiss action receives the same id as the notification it belongs to.
        PendingIntent dismissPendingIntent = NotificationActivity.getDismissIntent(id, this);

        // The builder's channel id must match the one created in setUpChannels. setAutoCancel
        // removes the notification on tap, and the "View" action reuses the tap intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.TordaZaNotificationsChannelId)
                .setAutoCancel(true)
                .setContentTitle("New articles available")
                .setContentText(getContentText())
                .setSmallIcon(R.drawable.ic_stat_notificationiconmaster)
                .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .setColorized(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent)
                .addAction(android.R.drawable.ic_delete,"Dismiss",dismissPendingIntent)
                .addAction(android.R.drawable.ic_menu_view,"View",pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());

    }

    private CharSequence getContentText() {
        // Prefers the server's count, for example "3", which gives 3 and then "3 new news
        // stories." An empty or missing count falls back to the list size.
        if(Persistance.notificationsCount != null && !Persistance.notificationsCount.isEmpty())
            return getContentText(Integer.parseInt(Persistance.notificationsCount));
        // Falls back to the number of ids, 0 without any; an empty storyIds string still splits
        // into one element, giving a count of 1.
        return getContentText(Persistance.notifiedStories == null ? 0 : Persistance.notifiedStories.size());
    }

    /**
     * Splits a comma-separated list, for example "12,15,20" gives three ids; no spaces are
     * trimmed. No list gives null.
     */
    private ArrayList<String> GetListOfStoryIds(String storyIds) {
        if (storyIds == null) {
            return null;
        }
        String[] ids = storyIds.split(",");
        return new ArrayList<>(Arrays.asList(ids));
    }

    private CharSequence getContentText(int storyCount) {
        // With 2 or more stories the text is plural and with exactly 1 it is singular. 0 or a
        // negative count falls through to the last message.
        if (storyCount > 1)
            return storyCount + " new news stories.  Click here to view them.";
        if (storyCount == 1)
            return storyCount + " new news story.  "
                    +"Click here to view it.";
        return "You should never see this, there are " + storyCount + " new stories, but yet here you are with a notification.  Please report this to the Sample App Developers - info[at]sampleapp.example ideally with a screenshot of this.  Thanks";

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setUpChannels() {

        // Constants.TordaZaNotificationsChannelId ties this channel to the builder in
        // showNotification, and the name is what users see in system settings.
        CharSequence name = Constants.TordaZaNotificationChannel;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(Constants.TordaZaNotificationsChannelId, name, importance);
        channel.setDescription("New News Items Notifications");

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }
}
