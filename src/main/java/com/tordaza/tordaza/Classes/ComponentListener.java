/*
 * Receives ExoPlayer state changes and video and audio renderer events, but only state changes
 * produce output. Each state change is written to the debug log with a readable state label and
 * the playWhenReady flag. Every renderer callback is empty, so attaching this listener does not
 * alter playback or keep any state.
 */
package com.tordaza.tordaza.Classes;

import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class ComponentListener extends Player.DefaultEventListener
        implements VideoRendererEventListener, AudioRendererEventListener {

    private static final String TAG = "ComponentListener";

    // Player.EventListener implementation
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The labels are padded with spaces to one width so the '-' separators line up across log
        // lines, e.g. 'ExoPlayer.STATE_READY     -'.
        String stateString;
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE      -";
                break;
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING -";
                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY     -";
                break;
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED     -";
                break;
            // Any value other than the four Player state constants still logs, labelled
            // UNKNOWN_STATE, instead of throwing.
            default:
                stateString = "UNKNOWN_STATE             -";
                break;
        }
        // The state is only logged. No field is updated, so the listener keeps no record of the
        // last state.
        Log.d(TAG, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
    }

    // VideoRendererEventListener implementation
    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        // Do nothing.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Do nothing.
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Do nothing.
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        // Do nothing.
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        // Do nothing.
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // Do nothing.
    }

    /**
     * Dropped-frame counts and elapsed time are discarded, so frame drops leave no trace in the
     * log even though state changes do.
     */
    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // Do nothing.
    }

    // AudioRendererEventListener implementation
    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        // Do nothing.
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // Do nothing.
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        // Do nothing.
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // Do nothing.
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        // Do nothing.
    }

    /**
     * Audio sink underruns go unreported too, so the log shows buffering only through the
     * STATE_BUFFERING transitions above.
     */
    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Do nothing.
    }
}
