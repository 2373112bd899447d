/*
 * Runs PlaylistDownloader against HLS playlists served by the AppHost test server and checks the
 * merged file it writes. download() creates a downloader whose listener records finish and abort
 * events in events and percentages in progress. It waits for one of the two events and returns the
 * file's bytes. The test builds expected bytes by fetching seg0 to seg3 directly and compares them
 * to three downloads: a plain playlist, a master playlist and an encrypted one keyed by media
 * sequence.
 */
package com.tordaza.tordaza;

import com.tordaza.tordaza.HlsMerge.Crypto.PlaylistDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDownloaderTest {
    /**
     * Shared across every download in a test and never cleared. Each completion entry includes its
     * own path, so an earlier download cannot end a later wait.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Checked only after the first download, before later downloads append more values.
     */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Downloads the playlist into the app's files; the listener notes what it is told. */
    private byte[] download(String playlist) throws Exception {
        // The output is named after the playlist, so each download in a test writes a separate
        // file.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), playlist + ".ts").getPath();
        PlaylistDownloader downloader = new PlaylistDownloader(AppHost.server.getBaseUrl() + "media/hls/" + playlist, new PlaylistDownloader.DownloadListener() {
            public void onStartDownload(String url) {}

            public void onProgressUpdate(int percent) {
                progress.add(percent);
            }

            public void onDownloadCompletedFully(String path) {
                events.add("completed " + path);
            }

            public void onDownloadAborted() {
                events.add("aborted");
            }
        });
        // Downloading is enabled before download() starts it.
        downloader.enableDownload();
        downloader.download(path);
        // Stops at either outcome, so an abort fails the assertion below instead of hanging the
        // wait.
        AppHost.waitFor(() -> events.contains("completed " + path) || events.contains("aborted"));
        assertFalse(events.contains("aborted"));
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void mergesMasterEncryptedAndMediaSequencePlaylistsIntoThePlainSegments() throws Exception {
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        // Fetches the four segments straight from the server and joins them in order, giving the
        // bytes every merged playlist must match.
        for (int i = 0; i < 4; i++) {
            try (InputStream in = new URL(AppHost.server.getBaseUrl() + "media/hls/seg" + i + ".ts").openStream()) {
                segments.write(in.readAllBytes());
            }
        }
        byte[] plain = download("plain.m3u8");
        assertArrayEquals(segments.toByteArray(), plain);
        // Four segments give one update per segment, at 25, 50, 75 and 100 percent.
        assertEquals(Arrays.asList(25, 50, 75, 100), progress);
        // The master's first variant is video.m3u8: AES-128 with an explicit IV.
        assertArrayEquals(plain, download("master.m3u8"));
        // AES-128 with the IV taken from the media sequence number.
        assertArrayEquals(plain, download("video-seq.m3u8"));
    }
}
