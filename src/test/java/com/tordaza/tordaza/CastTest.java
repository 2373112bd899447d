/*
 * Checks the Google Cast wiring: cast options, the toolbar Cast item connecting to and leaving a
 * session, when the queue item shows, and how stories and live channels are sent to the device.
 * Session state lives in the application's shared CastContext. tearDown ends any current session
 * before stopping the host. Choices go through toolbar menus and through the popup window shown
 * last, and the main looper is idled after each so posted work runs. Assertions then read the
 * RemoteMediaClient's media info and queue, and the screens started in response.
 */
package com.tordaza.tordaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tordaza.tordaza.Constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The list screen, launched in setUp and waited on until the default section's five stories
     * are bound.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        main = AppHost.launch();
        AppHost.waitFor(() -> rows(main).getAdapter().getItemCount() == 5);
    }

    @After
    public void tearDown() {
        // Passing true also stops casting on the device. This runs before the host stops.
        sessions().endCurrentSession(true);
        AppHost.stop();
    }

    /**
     * Sessions come from the application's shared CastContext, so every screen sees the same
     * session.
     */
    private static SessionManager sessions() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    /**
     * Only usable while a session is connected: with none, getCurrentCastSession returns null and
     * this call fails.
     */
    private static RemoteMediaClient device() {
        return sessions().getCurrentCastSession().getRemoteMediaClient();
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recycler_view_categories);
    }

    private static Menu menu(Activity activity, int toolbarId) {
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu();
    }

    /**
     * Each click toggles the connection, so the first click connects and the second leaves. Idling
     * runs the session callbacks before any assertion.
     */
    private static void clickCast(Activity activity, int toolbarId) {
        menu(activity, toolbarId).performIdentifierAction(R.id.media_route_menu_item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean queueShown(Activity activity) {
        return menu(activity, R.id.toolbar).findItem(R.id.action_show_queue).isVisible();
    }

    /**
     * Consumes the newest started intent, checks it targets the expected screen, and builds that
     * screen through create, start and resume.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search for the first ListView under the view; returns null when there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the entry with this title in the popup menu shown last. */
    private static void choose(String title) {
        // The popup is taken to be the last window added. Its list entries are MenuItems, so the
        // match is on each item's title.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView entries = list(windows.get(windows.size() - 1));
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(((MenuItem) entries.getItemAtPosition(i)).getTitle())) {
                // performItemClick with a null view is enough to run the list's item listener for
                // that position.
                entries.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no popup entry " + title);
    }

    private static String title(MediaInfo media) {
        return media.getMetadata().getString(MediaMetadata.KEY_TITLE);
    }

    @Test
    public void castItemConnectsAndLeavesAndQueueItemFollowsTheConnection() throws Exception {
        // The options come from the same shared context: receiver id from Constants and the
        // expanded controller class.
        CastOptions options = CastContext.getSharedInstance(main).getCastOptions();
        assertEquals(Constants.GoogleCastRecieveAppId, options.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());

        rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtHeadline).performClick();
        ArticleViewActivity article = follow(main, ArticleViewActivity.class);
        main.onOptionsItemSelected(menu(main, R.id.toolbar).findItem(R.id.action_livestreams));
        LiveStreamActivity live = follow(main, LiveStreamActivity.class);
        // Runs the same connect and leave check on the list, article and live screens. Only the
        // article screen is not required to show the queue item while connected.
        for (Activity screen : new Activity[]{main, article, live}) {
            assertTrue(menu(screen, R.id.toolbar).findItem(R.id.media_route_menu_item).isVisible());
            assertFalse(queueShown(screen));
            clickCast(screen, R.id.toolbar);
            assertTrue(sessions().getCurrentCastSession().isConnected());
            assertTrue(screen.toString(), screen == article || queueShown(screen));
            clickCast(screen, R.id.toolbar);
            assertNull(sessions().getCurrentCastSession());
            assertFalse(screen != article && queueShown(screen));
        }
        // A closed live screen is told of no more sessions.
        LiveStreamActivity closed = Robolectric.buildActivity(LiveStreamActivity.class).setup().pause().stop().destroy().get();
        // The article screen reads the session when it is created.
        clickCast(main, R.id.toolbar);
        // The closed live screen was destroyed before this connection, so its session field stays
        // null.
        assertNull(ReflectionHelpers.getField(closed, "mCastSession"));
        // An article screen created while a session is connected shows the queue item.
        rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtHeadline).performClick();
        assertTrue(queueShown(follow(main, ArticleViewActivity.class)));
    }

    @Test
    public void storyPlayButtonPlaysNowOrQueuesOnTheDevice() throws Exception {
        clickCast(main, R.id.toolbar);
        // Row 4 is off screen at first. Scrolling and idling binds its holder before it is read.
        rows(main).scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows(main).findViewHolderForAdapterPosition(4).itemView;
        row.findViewById(R.id.ivPlayVideo).performClick();
        choose("Play Now");
        // Play Now loads the story's mp4 with its headline, the subtitle "source | section" and
        // the story image.
        MediaInfo media = device().getMediaInfo();
        String base = AppHost.server.getBaseUrl();
        assertEquals(base + "media/video.mp4", media.getContentId());
        assertEquals("video/mp4", media.getContentType());
        assertEquals("Video: Volunteers restore historic mountain trail", title(media));
        assertEquals("Pure Wilayah | Latest News", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(base + "media/story8.png", media.getMetadata().getImages().get(0).getUrl().toString());
        // Playing a story opens the expanded controls, whose texts show the title and subtitle on
        // two lines.
        ExpandedControlsActivity expanded = follow(main, ExpandedControlsActivity.class);
        assertTrue(AppHost.texts(expanded.getWindow().getDecorView()).contains(title(media) + "\nPure Wilayah | Latest News"));

        row.findViewById(R.id.txtHeadline).performClick();
        ArticleViewActivity article = follow(main, ArticleViewActivity.class);
        article.findViewById(R.id.ivPlayVideo).performClick();
        choose("Add to Queue");
        // The client is kept while still connected and reused after the session ends below, when
        // device() could no longer be called.
        RemoteMediaClient device = device();
        // Add to Queue appends the story after the one playing, making two queue items, and opens
        // the expanded controls from the article screen only.
        assertEquals(2, device.getMediaStatus().getQueueItems().size());
        assertEquals(base + "media/video.mp4", device.getMediaStatus().getQueueItems().get(1).getMedia().getContentId());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The expanded controls' Cast item leaves the device; a popup entry chosen after that does nothing.
        article.findViewById(R.id.ivPlayVideo).performClick();
        // Leaving through the expanded controls' own Cast item ends the session while the
        // article's popup is still open.
        clickCast(expanded, R.id.action_bar);
        assertNull(sessions().getCurrentCastSession());
        choose("Play Now");
        // The Play Now chosen after leaving reached no device: the kept queue still holds two
        // items.
        assertEquals(2, device.getMediaStatus().getQueueItems().size());
    }

    @Test
    public void castSendsTheResolvedStreamUrlTypedByItsKind() throws Exception {
        ((MenuItemImpl) MainScreenTest.find(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "Video Reports")).invoke();
        // Video Reports has three stories; the rows used below follow that section's order.
        AppHost.waitFor(() -> rows(main).getAdapter().getItemCount() == 3);
        clickCast(main, R.id.toolbar);
        PlaybackTest.rowView(rows(main), 1, R.id.ivPlayVideo).performClick();
        choose("Play Now");
        // Row 1's video is an HLS playlist, sent with the mpegurl content type.
        assertEquals("application/x-mpegurl", device().getMediaInfo().getContentType());
        PlaybackTest.rowView(rows(main), 2, R.id.txtHeadline).performClick();
        ArticleViewActivity article = follow(main, ArticleViewActivity.class);
        // The window count is taken before the tap. The popup appears only after the stream URL is
        // resolved, so a new window signals it is ready.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        article.findViewById(R.id.ivPlayVideo).performClick();
        AppHost.waitFor(() -> WindowManagerGlobal.getInstance().getWindowViews().size() > windows);
        choose("Play Now");
        // The device receives the resolved stream URL, not the story's own link.
        assertEquals(AppHost.server.getBaseUrl() + "media/video.mp4?itag=18", device().getMediaInfo().getContentId());
    }

    @Test
    public void liveChannelTapPlaysOrQueuesAndQueueListPlaysTheTappedOne() throws Exception {
        main.onOptionsItemSelected(menu(main, R.id.toolbar).findItem(R.id.action_livestreams));
        LiveStreamActivity live = follow(main, LiveStreamActivity.class);
        clickCast(live, R.id.toolbar);
        RecyclerView channels = live.findViewById(R.id.recycler_view_livechannels);
        // A tap on a channel's name opens the Play Now or Add to Queue popup for that channel.
        channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtChannelName).performClick();
        choose("Play Now");
        MediaInfo media = device().getMediaInfo();
        String base = AppHost.server.getBaseUrl();
        assertEquals(base + "media/hls/live.m3u8", media.getContentId());
        assertEquals("application/x-mpegurl", media.getContentType());
        // Channel titles read "name (second name)". The subtitle is the app name and the image is
        // the channel logo.
        assertEquals("Harbor News 24 (Harbor Twenty-Four)", title(media));
        assertEquals("TordaZa", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(base + "media/logo1.png", media.getMetadata().getImages().get(0).getUrl().toString());
        follow(live, ExpandedControlsActivity.class);

        channels.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivChannelIcon).performClick();
        choose("Add to Queue");
        // Queuing the second channel, chosen through its icon, leaves the first one playing.
        assertEquals("Harbor News 24 (Harbor Twenty-Four)", title(device().getMediaInfo()));
        follow(live, ExpandedControlsActivity.class);

        live.onOptionsItemSelected(menu(live, R.id.toolbar).findItem(R.id.action_show_queue));
        QueueListViewActivity queue = follow(live, QueueListViewActivity.class);
        ListView titles = list(queue.getWindow().getDecorView());
        assertEquals(Arrays.asList("Harbor News 24 (Harbor Twenty-Four)", "Valley Documentary (Valley Doc Channel)"),
                Arrays.asList(titles.getItemAtPosition(0), titles.getItemAtPosition(1)));
        // Tapping the second queue entry makes it the current media and starts no further screen.
        titles.performItemClick(null, 1, 1);
        assertEquals("Valley Documentary (Valley Doc Channel)", title(device().getMediaInfo()));
        assertNull(shadowOf(live).getNextStartedActivity());
    }
}
