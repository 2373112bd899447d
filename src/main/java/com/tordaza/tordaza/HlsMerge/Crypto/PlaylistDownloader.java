/*
 * A caller must call enableDownload before download, because the flag starts false and download
 * otherwise reports an abort without fetching anything. cancelDownload clears the same flag, and
 * the worker thread checks it before each segment. merge parses playlists through readLines,
 * nextUri and attributes, fetches bytes through fetch, and decrypts with iv and decrypt. Every
 * listener call goes through post onto the main looper, so callbacks arrive in the order they were
 * posted.
 */
package com.tordaza.tordaza.HlsMerge.Crypto;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an HLS playlist into one file: from a master playlist it takes the first variant,
 * then fetches the media playlist's segments in order, decrypts AES-128 segments and appends each
 * to the file. The work runs on its own thread and the listener is told on the main thread.
 */
public class PlaylistDownloader {
    private static final String TAG = "PlaylistDownloader";
    /**
     * Matches one NAME=value pair, where the value is either a quoted string that may hold commas
     * or runs up to the next comma. For example, METHOD=AES-128,URI="k.bin",IV=0x1F yields three
     * pairs.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public interface DownloadListener {
        void onStartDownload(String url);

        void onProgressUpdate(int percent);

        void onDownloadCompletedFully(String path);

        void onDownloadAborted();
    }

    private final String playlistUrl;
    private final DownloadListener listener;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The UI thread writes this flag and the worker thread reads it, hence volatile.
     */
    private volatile boolean downloadEnabled = false;

    public PlaylistDownloader(String playlistUrl, DownloadListener listener) {
        this.playlistUrl = playlistUrl;
        this.listener = listener;
    }

    public void enableDownload() {
        downloadEnabled = true;
    }

    public void cancelDownload() {
        downloadEnabled = false;
    }

    /**
     * Returns at once, and the outcome comes later as exactly one of onDownloadCompletedFully or
     * onDownloadAborted. Any exception from merge, such as an HTTP error or a bad key, ends in the
     * abort callback.
     */
    public void download(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (downloadEnabled && merge(path)) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadCompletedFully(path);
                            }
                        });
                        return;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "download: " + ex.getMessage());
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadAborted();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns false when the download was cancelled before the last segment was written.
     */
    private boolean merge(String path) throws Exception {
        // Posted before any network call, so the listener hears it even when the first fetch
        // fails.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStartDownload(playlistUrl);
            }
        });
        String mediaUrl = playlistUrl;
        List<String> lines = readLines(mediaUrl);
        // The first #EXT-X-STREAM-INF tag marks a master playlist, and the URI line after it is
        // taken as the variant. A media playlist has no such tag and is used as it is.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                mediaUrl = resolve(mediaUrl, nextUri(lines, i));
                lines = readLines(mediaUrl);
                break;
            }
        }

        long mediaSequence = 0;
        List<String> segments = new ArrayList<>();
        List<Map<String, String>> segmentKeys = new ArrayList<>();
        // The key in force carries forward to every later segment until another #EXT-X-KEY
        // replaces it. METHOD=NONE clears it, so the segments that follow are written as fetched.
        Map<String, String> key = null;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXT-X-KEY:")) {
                key = attributes(line.substring(line.indexOf(':') + 1));
                if ("NONE".equals(key.get("METHOD"))) {
                    key = null;
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(resolve(mediaUrl, line));
                // segmentKeys stays index-aligned with segments, and a null entry means an
                // unencrypted segment.
                segmentKeys.add(key);
            }
        }

        // Each resolved key URL is fetched once per run, so segments that share a key cost a
        // single request.
        Map<String, byte[]> keyCache = new HashMap<>();
        OutputStream out = new FileOutputStream(path);
        try {
            for (int i = 0; i < segments.size(); i++) {
                // Cancelling takes effect at the next segment boundary, not in the middle of a
                // fetch.
                if (!downloadEnabled) {
                    return false;
                }
                byte[] data = fetch(segments.get(i));
                Map<String, String> segmentKey = segmentKeys.get(i);
                if (segmentKey != null) {
                    String keyUrl = resolve(mediaUrl, segmentKey.get("URI"));
                    if (!keyCache.containsKey(keyUrl)) {
                        keyCache.put(keyUrl, fetch(keyUrl));
                    }
                    data = decrypt(data, keyCache.get(keyUrl), iv(segmentKey.get("IV"), mediaSequence + i));
                }
                out.write(data);
                // The count is multiplied as a long before dividing. With 8 segments, after the
                // third one (i = 2) this gives 300 / 8 = 37.
                final int percent = (int) ((i + 1) * 100L / segments.size());
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressUpdate(percent);
                    }
                });
            }
        } finally {
            out.close();
        }
        // The flag is re-read here, so a cancel that lands after the last write but before this
        // line still yields false.
        return downloadEnabled;
    }

    private static String nextUri(List<String> lines, int from) throws IOException {
        for (int i = from + 1; i < lines.size(); i++) {
            if (!lines.get(i).isEmpty() && !lines.get(i).startsWith("#")) {
                return lines.get(i);
            }
        }
        throw new IOException("Master playlist names no variant");
    }

    private static Map<String, String> attributes(String list) {
        Map<String, String> result = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(list);
        while (matcher.find()) {
            result.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return result;
    }

    /**
     * The IV is the given hex value or, without one, the segment's media sequence number, both as
     * a 16-byte big-endian number.
     */
    private static byte[] iv(String hex, long sequenceNumber) {
        // substring(2) drops the 0x prefix. With no IV and sequence number 5, the result is
        // fifteen zero bytes followed by 5.
        BigInteger value = hex != null
                ? new BigInteger(hex.substring(2), 16)
                : BigInteger.valueOf(sequenceNumber);
        byte[] bytes = value.toByteArray();
        byte[] iv = new byte[16];
        int length = Math.min(bytes.length, 16);
        // Right-aligns the value in 16 zero-padded bytes. Only the low 16 bytes are copied, so a
        // sign byte that toByteArray adds in front is skipped.
        System.arraycopy(bytes, bytes.length - length, iv, 16 - length, length);
        return iv;
    }

    private static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static String resolve(String base, String uri) {
        return URI.create(base).resolve(uri.trim()).toString();
    }

    private List<String> readLines(String url) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : new String(fetch(url), "UTF-8").split("\r?\n")) {
            lines.add(line.trim());
        }
        return lines;
    }

    private byte[] fetch(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx response becomes an IOException that names the status and the URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        } finally {
            response.close();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
