// Stand-in for the YouTube extractor (YouTube can't be reached here): asks the project's stub API server for the formats.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the formats of a video from GET {tordaza.api.url}youtube/formats/{videoId}, a JSON array of
 * {"itag","ext","height","fps","dash","url"} objects, and reports them keyed by itag. On any
 * failure onExtractionComplete gets null for both arguments.
 */
public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private static final String TAG = "YouTubeExtractor";

    private VideoMeta videoMeta;

    /** The stand-in needs no context, so it is not kept. */
    public YouTubeExtractor(Context context) {
    }

    /** The server's answer is used as it is, so parseDashManifest and includeWebM change nothing. */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        try {
            String videoId = videoIdOf(params[0]);
            String base = System.getProperty("tordaza.api.url");
            if (videoId == null || base == null) {
                return null;
            }
            String body = get(base + "youtube/formats/" + Uri.encode(videoId));
            if (body == null) {
                return null;
            }
            FormatEntry[] entries = new Gson().fromJson(body, FormatEntry[].class);
            if (entries == null) {
                return null;
            }
            SparseArray<YtFile> files = new SparseArray<YtFile>();
            for (FormatEntry entry : entries) {
                Format format = new Format(entry.itag, entry.ext, entry.height, entry.fps, entry.dash);
                files.put(entry.itag, new YtFile(format, entry.url));
            }
            videoMeta = new VideoMeta(videoId, null);
            return files;
        } catch (Exception e) {
            Log.w(TAG, "Extraction failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        if (ytFiles == null) {
            onExtractionComplete(null, null);
        } else {
            onExtractionComplete(ytFiles, videoMeta);
        }
    }

    /** The "v" query parameter, else the last path segment. */
    private static String videoIdOf(String youtubeLink) {
        if (youtubeLink == null) {
            return null;
        }
        Uri uri = Uri.parse(youtubeLink);
        String videoId = uri.getQueryParameter("v");
        if (videoId == null || videoId.isEmpty()) {
            videoId = uri.getLastPathSegment();
        }
        return videoId == null || videoId.isEmpty() ? null : videoId;
    }

    /** The body of a 200 answer, else null. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static class FormatEntry {
        int itag;
        String ext;
        int height;
        int fps;
        boolean dash;
        String url;
    }
}
