/*
 * Plays the chosen live feed as an HLS stream in an ExoPlayer view. onCreate builds the player,
 * binds it to the view, sets it to start when ready and prepares it with a source built from
 * Persistance.chosenLiveStream, which must be set before this activity starts. onDestroy releases
 * the player.
 */
package com.tordaza.tordaza;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class LiveStreamPlaybackActivity extends AppCompatActivity {

    private static final String TAG = "LiveStreamPlayback";
    private SimpleExoPlayerView videoView;
    private SimpleExoPlayer videoPlayer;
    /**
     * Passed to setPlayWhenReady so that playback begins once enough is buffered; nothing in this
     * class changes it.
     */
    private boolean playWhenReady = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_playback);

        // Get a handle to the player view
        videoView = findViewById(R.id.liveStreamVideoView);
        videoView.setVisibility(View.VISIBLE);

        // Create a new SimpleExoPlayer
        videoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());

        // Bind the player to the view.
        videoView.setPlayer(videoPlayer);

        // Start playback as soon as the player is ready.
        videoPlayer.setPlayWhenReady(playWhenReady);

        MediaSource videoSource = buildMediaSource(Uri.parse(Persistance.chosenLiveStream.channelLiveUrl));
        // With resetPosition true and resetState false, playback starts from the default position
        // while the player's other state is kept.
        videoPlayer.prepare(videoSource, true, false);
    }

    private MediaSource buildMediaSource(Uri uri) {

        // The string is the user agent sent with every HTTP request the factory makes for the
        // playlist and its segments.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("tordaza://android");
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState); }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        // Release frees the player's decoder and network resources, and clearing the field drops
        // the reference to the released player.
        videoPlayer.release();
        videoPlayer = null;
    }
}
