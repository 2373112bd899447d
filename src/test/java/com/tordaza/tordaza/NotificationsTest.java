/*
 * Drives push notifications end to end against the test server that AppHost starts before each
 * test and stops after it. Tests cover the first-start question, token refresh, the settings
 * switch and the registration calls. State flows through the Prefs store, where stored() reads the
 * registration id, and through the server's registration map, which links that id to the device
 * token. The push helper hands a message straight to the messaging service, and fire pulls the
 * intent out of a notification button. Those intents are then replayed by building the target
 * activities with Robolectric.
 */
package com.tordaza.tordaza;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.AsyncTasks.RegisterForNotificationsAsyncTask;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;
import com.tordaza.tordaza.Models.NotificationRegistrationResult;
import com.tordaza.tordaza.Services.CloudMessagingInstanceIdService;
import com.tordaza.tordaza.Services.CloudMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Read once when the class loads; each test compares the server's registered token against
     * this value.
     */
    private static final String DEVICE_TOKEN = FirebaseInstanceId.getInstance().getToken();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Empty when nothing is stored. After a "No" answer or a switch-off it holds "DISABLE", which
     * has 7 characters. So the "length() > 7" checks accept only a real registration id, ruling
     * out both the empty and the disabled state.
     */
    private static String stored() {
        return Prefs.getString(Constants.TordaZaNotificationsToken, "");
    }

    /**
     * Returns the first recorded AlertDialog that is still showing, or null. Tests use the null
     * result to assert that the first-start question was not asked again.
     */
    private static AlertDialog question() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static MainActivity startAndLoad() throws Exception {
        // Clears the dialogs recorded by an earlier launch in the same test, so question() sees
        // only this launch's dialogs.
        ShadowDialog.reset();
        MainActivity activity = AppHost.launch();
        RecyclerView rows = activity.findViewById(R.id.recycler_view_categories);
        // Blocks until the category list has rows, so the launch has finished loading before any
        // dialog or title is checked.
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static List<Notification> shown() {
        // Robolectric's shadow of the notification manager lists every notification posted so far;
        // the tests check its size and emptiness.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Builds the data map of a cloud message and calls onMessageReceived on a newly created
     * service, bypassing Firebase delivery. The stored id is always "n-100". A null count leaves
     * the key out entirely, which the single-story test relies on.
     */
    private static void push(String storyIds, String count) {
        Bundle data = new Bundle();
        data.putString("storyIds", storyIds);
        data.putString("storedNotificationId", "n-100");
        if (count != null) {
            data.putString("notificationStoriesCount", count);
        }
        Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Matches a notification button by its title and returns the intent held in its PendingIntent
     * without sending it. The caller then starts the target activity itself; an unknown title
     * fails the test.
     */
    private static Intent fire(Notification notification, String action) {
        for (Notification.Action each : notification.actions) {
            if (each.title.equals(action)) {
                return shadowOf(each.actionIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no action " + action);
    }

    @Test
    public void firstStartAsksOnceAndYesRegisters() throws Exception {
        startAndLoad();
        // Taps "Yes" on the question. The wait then holds until a real id, longer than "DISABLE",
        // is stored, and the server must map that id to this device's token.
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> stored().length() > 7);
        assertEquals(DEVICE_TOKEN, AppHost.server.registrations().get(stored()));

        // A second launch must not ask again once an answer is stored.
        startAndLoad();
        assertNull(question());
    }

    @Test
    public void firstStartNoStoresDisableAndDoesNotAskAgain() throws Exception {
        startAndLoad();
        // "No" stores the "DISABLE" marker and sends nothing to the server.
        question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> stored().equals("DISABLE"));
        assertTrue(AppHost.server.registrations().isEmpty());

        startAndLoad();
        assertNull(question());
    }

    @Test
    public void pushShowsNotificationWhoseViewOpensTheNotifiedStories() throws Exception {
        // The ids come in another order than n-100 has them (s106,s101,s109): the first row tells the fetch.
        push("s101,s106,s109", "3");
        // The ids and the stored notification id are kept exactly as received, so the app can
        // later ask for those stories.
        assertEquals("s101,s106,s109", Prefs.getString(Constants.NEW_NOTIFICATION_STORYIDS, ""));
        assertEquals("n-100", Prefs.getString(Constants.NEW_NOTIFICATION_STOREDID, ""));
        assertEquals(1, shown().size());
        assertEquals("3 new news stories.  Click here to view them.",
                shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Building the activity named by "View" must cancel the notification and then start
        // MainActivity. The intent it starts is replayed below.
        Intent view = fire(shown().get(0), "View");
        Activity opener = Robolectric.buildActivity(OpenFromNotificationActivity.class, view).setup().get();
        assertTrue(shown().isEmpty());
        Intent main = shadowOf(opener).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view_categories);
        // Waits until the notified stories are loaded: the title turns to "Notifications" and the
        // list has exactly the three pushed ids.
        AppHost.waitFor(() -> "Notifications".equals(activity.getSupportActionBar().getTitle()) && rows.getAdapter().getItemCount() == 3);
        // Creates and binds the first row by hand, so its texts can be read without a layout pass.
        RecyclerView.ViewHolder first = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(first, 0);
        assertTrue(AppHost.texts(first.itemView).contains("Port expansion project reaches halfway mark"));
    }

    @Test
    public void dismissRemovesTheNotificationAndOneStoryIsWordedSingly() throws Exception {
        // With one id and no count key, the text uses the singular "story ... it".
        push("s101", null);
        assertEquals("1 new news story.  Click here to view it.",
                shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent dismiss = fire(shown().get(0), "Dismiss");
        assertEquals(NotificationActivity.class.getName(), dismiss.getComponent().getClassName());
        // Setting up the Dismiss target is enough to clear the notification; no button in it is
        // pressed.
        Robolectric.buildActivity(NotificationActivity.class, dismiss).setup();
        assertTrue(shown().isEmpty());
    }

    @Test
    public void pushWithoutStoryIdsStillNotifiesAndTheAppOpensAsUsual() throws Exception {
        // The notification text depends only on the count. Without story ids, a later launch shows
        // the usual "Latest News" list.
        push(null, "2");
        assertEquals("2 new news stories.  Click here to view them.",
                shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Latest News", startAndLoad().getSupportActionBar().getTitle());
    }

    @Test
    public void tokenRefreshRegistersTheNewToken() throws Exception {
        // Calls the refresh callback directly. The wait requires both the token on the server and
        // a real id stored locally.
        Robolectric.buildService(CloudMessagingInstanceIdService.class).create().get().onTokenRefresh();
        AppHost.waitFor(() -> AppHost.server.registrations().containsValue(DEVICE_TOKEN) && stored().length() > 7);
    }

    @Test
    public void settingsTurnsPushOnAndOffAndClearsNotifications() throws Exception {
        MainActivity main = startAndLoad();
        // Finds the drawer's "Settings" entry by title and invokes it as a tap. The activity it
        // starts is then built with that intent.
        MenuItemImpl item = (MenuItemImpl) MainScreenTest.find(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "Settings");
        item.invoke();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(Helpers.SetNotificationInformation(), ((TextView) settings.findViewById(R.id.txtNotificationInformation)).getText().toString());

        Switch push = settings.findViewById(R.id.switchPushNotifications);
        // The switch is expected to be off at the start of this test.
        assertFalse(push.isChecked());
        push.setChecked(true);
        // Switching on registers the device, and the newly stored id appears as a key on the
        // server.
        AppHost.waitFor(() -> AppHost.server.registrations().containsKey(stored()));
        push.setChecked(false);
        // Switching off stores "DISABLE" and removes the registration from the server.
        AppHost.waitFor(() -> stored().equals("DISABLE") && AppHost.server.registrations().isEmpty());

        push("s106,s101,s109", "3");
        // The clear button must remove the posted notification and the saved story ids, not just
        // hide the notification.
        settings.findViewById(R.id.btnClearNotifications).performClick();
        assertTrue(shown().isEmpty());
        assertFalse(Prefs.contains(Constants.NEW_NOTIFICATION_STORYIDS));
    }

    @Test
    public void refusedOrDuplicateRegistrationLeavesNoId() throws Exception {
        // A request with no fields set comes back with IsError set.
        NotificationRegistrationResult refused = Helpers.RegisterForNotifications(Helpers.Authenticate(), new NotificationRegistrationRequest());
        assertTrue(refused.IsError);

        NotificationRegistrationRequest request = Helpers.CreateNotificationRegistrationRequestWithToken(DEVICE_TOKEN);
        new RegisterForNotificationsAsyncTask(request, RuntimeEnvironment.getApplication()).execute();
        AppHost.waitFor(() -> stored().length() > 7);
        // Registering the same request a second time ends with the stored id empty. The server
        // still holds only the one registration from the first call.
        new RegisterForNotificationsAsyncTask(request, RuntimeEnvironment.getApplication()).execute();
        AppHost.waitFor(() -> stored().isEmpty());
        assertEquals(1, AppHost.server.registrations().size());
    }
}
