/*
 * onCreate builds an ExoPlayer, attaches it to the layout's player view with one listener, and
 * prepares the chosen source. onDestroy detaches the listener and releases the player. Both source
 * types share an HTTP data source factory that sends the app's User-Agent.
 */
package com.tordaza.tordaza;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.tordaza.tordaza.Classes.ComponentListener;
import com.tordaza.tordaza.Common.UserAgentInterceptor;

/**
 * Plays the extras' videoUrl on this device, as HLS when isLiveVideo is set or the URL is an
 * .m3u8 playlist and as a progressive file otherwise, with videoTitle as the title.
 */
public class LocalPlayerActivity extends AppCompatActivity {
    private SimpleExoPlayer videoPlayer;
    private final ComponentListener componentListener = new ComponentListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_playback);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        // This extra defaults to false when absent, which leaves the .m3u8 suffix check to decide.
        boolean isLiveVideo = getIntent().getBooleanExtra("isLiveVideo", false);
        setTitle(getIntent().getStringExtra("videoTitle"));

        SimpleExoPlayerView videoView = findViewById(R.id.liveStreamVideoView);
        videoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        videoPlayer.addListener(componentListener);
        videoView.setPlayer(videoPlayer);
        // Set before prepare so that playback begins once enough is buffered.
        videoPlayer.setPlayWhenReady(true);
        // videoUrl must be present, because a null value throws here. The suffix check is
        // case-sensitive, so list.m3u8?t=1 counts as HLS only when isLiveVideo is true.
        videoPlayer.prepare(buildMediaSource(Uri.parse(videoUrl), isLiveVideo || videoUrl.endsWith(".m3u8")));
    }

    private MediaSource buildMediaSource(Uri uri, boolean isHls) {
        // This is the same User-Agent that UserAgentInterceptor adds to API calls.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(UserAgentInterceptor.USER_AGENT);
        if (isHls) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.removeListener(componentListener);
        // Frees the player's decoders and network resources, and nulling the field drops the
        // reference held by the destroyed activity.
        videoPlayer.release();
        videoPlayer = null;
    }
}
