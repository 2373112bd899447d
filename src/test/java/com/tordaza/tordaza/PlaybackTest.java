/*
 * Checks where each kind of video gets played and how the player screens load media. The tests
 * cover Video Reports rows, an article screen, the live channel list, outdated Play Services and
 * an "amazon" device. setUp launches MainActivity and waits for the static Persistance lists,
 * which the tests read for expected URLs, titles and channel names. Taps mostly start
 * LocalPlayerActivity with "videoUrl", "videoTitle" and "isLiveVideo" extras, which the tests read
 * back from the recorded started intent. The play helper checks the chosen ExoPlayer media source
 * and its release on destroy.
 */
package com.tordaza.tordaza;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        activity = AppHost.launch();
        // Persistance.activeSection and videoCategories are static and filled asynchronously.
        // Tests index into activeSection, so they must not run before both are set.
        AppHost.waitFor(() -> Persistance.activeSection != null && Persistance.videoCategories != null);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Opens the drawer's "Video Reports" entry and waits for the title change before returning the
     * category list.
     */
    private RecyclerView openVideoReports() throws Exception {
        ((MenuItemImpl) MainScreenTest.find(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "Video Reports")).invoke();
        AppHost.waitFor(() -> "Video Reports".equals(activity.getSupportActionBar().getTitle()));
        return activity.findViewById(R.id.recycler_view_categories);
    }

    /**
     * Scrolling, then idling the main looper, lets the RecyclerView lay out the row. Without the
     * idle, findViewHolderForAdapterPosition can return null for a row not yet bound.
     */
    static View rowView(RecyclerView rows, int position, int viewId) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    @Test
    public void playButtonPlaysStoryVideoLocallyWithoutCast() throws Exception {
        RecyclerView rows = openVideoReports();
        // Row 1 plays the server's HLS playlist on the phone. Its URL, headline and a true live
        // flag are passed as extras.
        rowView(rows, 1, R.id.ivPlayVideo).performClick();
        Intent hls = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), hls.getComponent().getClassName());
        assertEquals(AppHost.server.getBaseUrl() + "media/hls/video.m3u8", hls.getStringExtra("videoUrl"));
        assertEquals(Persistance.activeSection.get(1).headline, hls.getStringExtra("videoTitle"));
        assertTrue(hls.getBooleanExtra("isLiveVideo", false));

        rowView(rows, 0, R.id.ivPlayVideo).performClick();
        // Row 0 is started with a false live flag. The default of true makes a missing extra fail
        // the check.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isLiveVideo", true));

        // Cast that failed to start leaves its fields empty; videos still play on the phone.
        ReflectionHelpers.setField(activity, "mCastContext", null);
        // With mCastContext cleared, the tap must still open the local player instead of failing.
        rowView(rows, 0, R.id.ivPlayVideo).performClick();
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A Robolectric shadow that reports the installed Play Services as needing an update for any
     * context.
     */
    @Implements(GoogleApiAvailability.class)
    public static class OldPlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
    }

    /**
     * The gms common package must be instrumented, or Robolectric cannot apply the shadow to
     * GoogleApiAvailability.
     */
    @Test
    @Config(shadows = OldPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void oldPlayServicesPlayStoriesAndChannelsLocally() throws Exception {
        rowView(openVideoReports(), 0, R.id.ivPlayVideo).performClick();
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Live channels are checked on their own screen with the same outdated services.
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        rowView(live.findViewById(R.id.recycler_view_livechannels), 0, R.id.txtChannelName).performClick();
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void youTubeVideoOnArticleScreenPlaysFirstFormatWithKnownHeight() throws Exception {
        RecyclerView rows = openVideoReports();
        // Tapping row 2's headline opens its article, built from the intent MainActivity recorded.
        rowView(rows, 2, R.id.txtHeadline).performClick();
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        article.findViewById(R.id.ivPlayVideo).performClick();
        // The article's play button resolves the video asynchronously, so the test waits until an
        // activity start is recorded.
        AppHost.waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The expected URL is the itag-18 format from the server's format list.
        assertEquals(AppHost.server.getBaseUrl() + "media/video.mp4?itag=18", intent.getStringExtra("videoUrl"));
    }

    @Test
    public void kindleArticleScreenPlaysLocally() throws Exception {
        // Marks the device as an Amazon one. Item 4 is set as both the viewed and the chosen item,
        // because the article is built without an intent.
        ShadowBuild.setManufacturer("amazon");
        Persistance.itemBeingViewed = Persistance.chosenItem = Persistance.activeSection.get(4);
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class).setup().get();
        article.findViewById(R.id.ivPlayVideo).performClick();
        assertEquals(LocalPlayerActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveChannelsListFeedsAndPlayThemLiveOnTapOfNameOrLogo() throws Exception {
        // Invokes the toolbar's live-streams action through onOptionsItemSelected rather than a
        // view click.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_livestreams));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();
        RecyclerView channels = live.findViewById(R.id.recycler_view_livechannels);
        assertEquals(2, channels.getAdapter().getItemCount());
        String name = Persistance.liveVideoFeeds.get(1).channelName;
        // A channel row shows its name followed by the original channel name in parentheses.
        assertEquals(name + " (" + Persistance.liveVideoFeeds.get(1).originalChannelName + ")",
                AppHost.texts(rowView(channels, 1, R.id.txtChannelName)).get(0));

        rowView(channels, 1, R.id.txtChannelName).performClick();
        Intent play = shadowOf(live).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Persistance.liveVideoFeeds.get(1).channelLiveUrl, play.getStringExtra("videoUrl"));
        assertEquals(name, play.getStringExtra("videoTitle"));
        // Channels are always started as live video, with the channel name as title.
        assertTrue(play.getBooleanExtra("isLiveVideo", false));
        // Tapping the logo of row 0 plays that channel too.
        rowView(channels, 0, R.id.ivChannelIcon).performClick();
        assertEquals(Persistance.liveVideoFeeds.get(0).channelName, shadowOf(live).getNextStartedActivity().getStringExtra("videoTitle"));

        SimpleExoPlayer player = ((SimpleExoPlayerView) Robolectric.buildActivity(LiveStreamPlaybackActivity.class).setup().get()
                .findViewById(R.id.liveStreamVideoView)).getPlayer();
        HlsMediaSource source = (HlsMediaSource) player.getMediaSource();
        assertEquals(Persistance.chosenLiveStream.channelLiveUrl, source.getUri().toString());
        assertEquals("tordaza://android", ((DefaultHttpDataSourceFactory) source.getDataSourceFactory()).getUserAgent());
        assertTrue(player.getPlayWhenReady());
    }

    /**
     * Starts LocalPlayerActivity with the three extras and checks the title, the media source
     * class and its URI, and the READY state. It then pauses, stops and destroys the activity and
     * expects the player idle with no source, which shows it was released.
     */
    private static SimpleExoPlayer play(String url, boolean isLive, String title, Class<?> expectedSource) {
        Intent intent = new Intent().putExtra("videoUrl", url).putExtra("isLiveVideo", isLive).putExtra("videoTitle", title);
        ActivityController<LocalPlayerActivity> controller = Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup();
        assertEquals(title, controller.get().getTitle());
        SimpleExoPlayer player = ((SimpleExoPlayerView) controller.get().findViewById(R.id.liveStreamVideoView)).getPlayer();
        BaseMediaSource source = (BaseMediaSource) player.getMediaSource();
        assertEquals(expectedSource, source.getClass());
        assertEquals(url, source.getUri().toString());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNull(player.getMediaSource());
        return player;
    }

    @Test
    public void localPlayerPlaysHlsForLiveOrPlaylistsAndProgressiveOtherwiseAndReleases() {
        // A non-live ".mp4" URL gets a progressive ExtractorMediaSource.
        play("http://127.0.0.1/a.mp4", false, "An mp4", ExtractorMediaSource.class);
        // An ".m3u8" URL gets HLS even when not live.
        play("http://127.0.0.1/a.m3u8", false, "A playlist", HlsMediaSource.class);
        // A live URL gets HLS even without an ".m3u8" extension.
        play("http://127.0.0.1/live", true, "A live channel", HlsMediaSource.class);
    }
}
