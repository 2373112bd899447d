/*
 * Drives the article features of the app under Robolectric: opening a story from a list row,
 * reading it aloud, and sharing its link, image or video. Each test starts the stub host, launches
 * the main screen and waits for its rows. It then taps row views directly, or builds the article
 * screen from the intent the main screen started. Popup entries are chosen by tapping the opener
 * and performing the item on the popup the screen keeps in a private field. Shares are checked
 * through the chooser intent a screen starts and, for media, the file it wrote under its files
 * folder.
 */
package com.tordaza.tordaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
    /**
     * Main screen built afresh in setUp for every test; all row helpers read from it.
     */
    private MainActivity main;

    /** Speaks until stopped: without a TTS service the framework's isSpeaking is always false. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        /**
         * Reports speaking once any text has been recorded and until stop is called, so a second
         * "read" choice finds reading already in progress.
         */
        @Implementation
        protected boolean isSpeaking() {
            return !getSpokenTextList().isEmpty() && !isStopped();
        }

        /** Takes the null text that flushes the queue, as an engine does. */
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // A null text returns SUCCESS without being recorded, so the spoken list holds only
            // real sentences and the join in the reading test is not broken by a null entry.
            return text == null ? TextToSpeech.SUCCESS : super.speak(text, queueMode, params, utteranceId);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The host must be running before the launch below, and the cache is cleared between these
        // two steps so this test's files folder is used.
        AppHost.start();
        // FileProvider keeps the first test's files folder for the whole process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        main = AppHost.launch();
        // Rows arrive after an asynchronous load, so tests wait here until at least one is bound.
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        // Stops the host started in setUp so the next test can start its own.
        AppHost.stop();
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.recycler_view_categories);
    }

    /**
     * findViewHolderForAdapterPosition stays null until the row is laid out after scrolling, hence
     * the wait before reading the holder's view.
     */
    private View row(int position, int id) throws Exception {
        rows().scrollToPosition(position);
        AppHost.waitFor(() -> rows().findViewHolderForAdapterPosition(position) != null);
        return rows().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void showVideoReports() throws Exception {
        ((MenuItemImpl) MainScreenTest.find(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "Video Reports")).invoke();
        // The Video Reports section of the stub data holds three stories; waiting on that count
        // confirms the switch has finished loading.
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() == 3);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call opens the newest started screen.
     * setup() runs create, start and resume before the test inspects it.
     */
    private ArticleViewActivity open(View view) {
        view.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleViewActivity.class, intent).setup().get();
    }

    /**
     * The floating button is found as the coordinator layout's last child, so this depends on it
     * being added after all other children.
     */
    private static View floatingButton(Activity article) {
        ViewGroup layout = article.findViewById(R.id.article_coordinator_layout);
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Taps the popup's opener, then its item. */
    private static void choose(Activity screen, View opener, int item) {
        opener.performClick();
        // The popup's field name depends on the opener: a FloatingActionButton opens fabPopupMenu,
        // any other view opens popupMenu. performIdentifierAction then runs the item as a tap
        // would.
        PopupMenu popup = ReflectionHelpers.getField(screen, opener instanceof FloatingActionButton ? "fabPopupMenu" : "popupMenu");
        popup.getMenu().performIdentifierAction(item, 0);
    }

    private static Intent shared(Activity screen) throws Exception {
        // The chooser may start only after background work ends, so this waits before consuming
        // it. It checks the chooser wraps a SEND intent and returns that inner intent.
        AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static File sharedFile(Activity screen, String type, String name) throws Exception {
        Intent send = shared(screen);
        File file = new File(screen.getFilesDir(), name);
        assertEquals(type, send.getType());
        // The stream must be exactly the content Uri that FileProvider builds for this authority
        // and the named file in the screen's files folder.
        assertEquals(FileProvider.getUriForFile(screen, "com.tordaza.tordaza", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return file;
    }

    @Test
    public void tappingHeadlineExcerptOrImageOpensTheArticle() throws Exception {
        // The same story, row 4, is opened once from each of the three tappable views. Each must
        // show the same header, body, play icon and image.
        for (int id : new int[]{R.id.txtHeadline, R.id.txtExcerpt, R.id.ivStoryImage}) {
            ArticleViewActivity article = open(row(4, id));
            List<String> header = AppHost.texts(article.findViewById(R.id.article_coordinator_layout));
            assertTrue(header.toString(), header.contains("Video: Volunteers restore historic mountain trail") && header.contains("Press TV"));
            assertTrue(shadowOf((WebView) article.findViewById(R.id.wvArticle)).getLastLoadData().data.contains("<p>The trail is now open to walkers again.</p>"));
            assertEquals(View.VISIBLE, article.findViewById(R.id.ivPlayVideo).getVisibility());
            ImageView image = article.findViewById(R.id.ivStoryImage);
            // The story image loads asynchronously; the wait ends once a bitmap 96 pixels wide is
            // shown.
            AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
            // onStart and onResume both prepare the view; the floating button is added once.
            ((ViewGroup) article.findViewById(R.id.article_coordinator_layout)).removeView(article.findViewById(R.id.floating_button));
            // After one removal no floating button remains, which proves only one was added.
            assertNull(article.findViewById(R.id.floating_button));
        }
        // A story without an image opens too.
        Persistance.activeSection.get(0).imageUrl = null;
        // Row 0's story, its image URL now null, still opens, and its play icon stays INVISIBLE.
        assertEquals(View.INVISIBLE, open(row(0, R.id.txtHeadline)).findViewById(R.id.ivPlayVideo).getVisibility());
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void readArticleSpeaksHeadlineDateAndSentencesAndChoosingAgainStops() throws Exception {
        // The same reading check runs on the list screen, opened through the row's menu icon, and
        // on the article screen, opened through its floating button. Each uses its own
        // textToSpeech shadow.
        ArticleViewActivity article = open(row(0, R.id.txtHeadline));
        for (Activity screen : new Activity[]{main, article}) {
            View opener = screen == main ? row(0, R.id.ivItemMenuIcon) : floatingButton(article);
            ShadowTextToSpeech speech = Shadow.extract(ReflectionHelpers.getField(screen, "textToSpeech"));
            choose(screen, opener, R.id.popup_read_article);
            List<String> spoken = speech.getSpokenTextList();
            // The JVM's BreakIterator, unlike Android's, runs on past the line break after the date.
            assertEquals("City council approves new riverside park. Mon, 20 August 2018 at 10:15 AM UTC " + Persistance.chosenItem.articleText,
                    String.join(" ", spoken).replace("\n", ""));
            // The last utterance is the article's final sentence, so the text was split and queued
            // sentence by sentence.
            assertEquals("Officials said construction would begin next spring and take about two years.", spoken.get(spoken.size() - 1));
            choose(screen, opener, R.id.popup_read_article);
            // The second choice stops speech and queues nothing new, so the spoken list is
            // unchanged.
            assertTrue(speech.isStopped());
            assertEquals(spoken, speech.getSpokenTextList());
        }
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void articleOpenedWhileTheListReadsAloudStillShares() throws Exception {
        // Reading starts on the list before the article is opened. Pausing the list screen then
        // puts it in the state it is in behind an opened article.
        choose(main, row(0, R.id.ivItemMenuIcon), R.id.popup_read_article);
        row(0, R.id.txtHeadline).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        choose(article, article.findViewById(R.id.ivItemMenuIcon), R.id.popup_share_article);
        // Sharing from the article screen still produces a send intent for the story, even though
        // reading was started on the list.
        assertTrue(shared(article).getStringExtra(Intent.EXTRA_TEXT).startsWith("City council approves new riverside park "));
    }

    @Test
    public void shareSendsTheShortUrlOrElseTheItemUrl() throws Exception {
        choose(main, row(0, R.id.ivItemMenuIcon), R.id.popup_share_article);
        Intent send = shared(main);
        assertEquals("text/plain", send.getType());
        // Story 0 has a short URL, which replaces the item URL in the shared text.
        assertEquals("City council approves new riverside park https://short.example/l/Rk4aP1 via @newsapp", send.getStringExtra(Intent.EXTRA_TEXT));

        // The story in row 2 has no short URL, so its item URL is shared instead, as the next
        // assertion shows.
        ArticleViewActivity article = open(row(2, R.id.txtHeadline));
        choose(article, article.findViewById(R.id.ivItemMenuIcon), R.id.popup_share_article);
        assertEquals("Harvest season begins early after warm spring https://news.example/early-harvest-90103 via @samplenews",
                shared(article).getStringExtra(Intent.EXTRA_TEXT));

        // Two shares chosen one right after the other each send their own story.
        View first = row(0, R.id.ivItemMenuIcon), third = row(2, R.id.ivItemMenuIcon);
        choose(main, first, R.id.popup_share_article);
        choose(main, third, R.id.popup_share_article);
        // The two shares started back to back are consumed in order, and each carries its own
        // headline.
        assertTrue(shared(main).getStringExtra(Intent.EXTRA_TEXT).startsWith("City council approves new riverside park "));
        assertTrue(shared(main).getStringExtra(Intent.EXTRA_TEXT).startsWith("Harvest season begins early after warm spring "));
    }

    @Test
    public void shareWithImageSavesThePngAndSharesItThroughTheFileProvider() throws Exception {
        ArticleViewActivity article = open(row(0, R.id.txtHeadline));
        choose(article, floatingButton(article), R.id.popup_share_article_image);
        File png = sharedFile(article, "image/png", "tordaza-share-image.png");
        // Bytes 1 to 3 of a PNG file spell "PNG", so this checks the saved file is a PNG, not only
        // that it exists.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        assertEquals(96, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    @Test
    public void shareWithVideoDownloadsAnMp4MergesAnHlsPlaylistAndExtractsYouTubeFirst() throws Exception {
        showVideoReports();
        choose(main, row(0, R.id.ivItemMenuIcon), R.id.popup_share_article_video);
        // The first Video Reports story is a plain mp4 of 200 × 1024 = 204800 bytes, shared
        // unchanged. The dialog's last message shows progress reached 100%.
        assertEquals(200 * 1024, sharedFile(main, "video/mp4", "tordaza-share-video.mp4").length());
        assertEquals("Fetching Article Video 100% ...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        ArticleViewActivity article = open(row(1, R.id.txtHeadline));
        choose(article, article.findViewById(R.id.ivItemMenuIcon), R.id.popup_share_article_video);
        // Four decrypted segments; PlaylistDownloaderTest compares their bytes.
        assertEquals(4 * 7520, sharedFile(article, "video/mp4", "tordaza-share-video.mp4").length());

        article = open(row(2, R.id.txtHeadline));
        choose(article, floatingButton(article), R.id.popup_share_article_video);
        // Row 2 is the case the test name calls YouTube. The stream is resolved first, then
        // downloaded as the same 204800-byte mp4.
        assertEquals(200 * 1024, sharedFile(article, "video/mp4", "tordaza-share-video.mp4").length());
    }

    @Test
    public void failedImageOrVideoDownloadClosesItsDialog() throws Exception {
        // Pointing the image at a path the stub does not serve makes the download fail. The check
        // then waits for the downloader's log before checking the dialog.
        Persistance.activeSection.get(0).imageUrl = AppHost.server.getBaseUrl() + "media/missing.jpg";
        choose(main, row(0, R.id.ivItemMenuIcon), R.id.popup_share_article_image);
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("ArticleImageDownloader").stream().anyMatch(log -> log.msg.startsWith("onPostExecute: image was null")));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // With a missing mp4 the video share ends in the "unsupported" toast. Its dialog is closed
        // and no chooser is started.
        Persistance.activeSection.get(0).hdVideoUrl = AppHost.server.getBaseUrl() + "media/missing.mp4";
        choose(main, row(0, R.id.ivItemMenuIcon), R.id.popup_share_article_video);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloading this type of video is unsupported"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancellingTheVideoDownloadStopsItWithItsToast() throws Exception {
        showVideoReports();
        // The playlist is answered only after the cancel, so the download cannot finish first.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when building the video URL.
        HttpServer playlist = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        playlist.createContext("/", exchange -> {
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A one-segment playlist closed by the end tag; it is sent only after the latch opens.
            byte[] body = "#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        playlist.start();
        Persistance.activeSection.get(1).hdVideoUrl = "http://127.0.0.1:" + playlist.getAddress().getPort() + "/slow.m3u8";
        choose(main, row(1, R.id.ivItemMenuIcon), R.id.popup_share_article_video);
        // Cancelling the progress dialog is the user's cancel. Idling the main looper runs its
        // callbacks, including the toast, before the playlist is released.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.countDown();
        assertEquals("Video download has been cancelled as per your request.", ShadowToast.getTextOfLatestToast());
        // The merge ends in onDownloadAborted, which only logs, and so shares nothing.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("onDownloadAborted")));
        // No chooser was started after the abort, so nothing was shared.
        assertNull(shadowOf(main).getNextStartedActivity());
        playlist.stop(0);
    }
}
