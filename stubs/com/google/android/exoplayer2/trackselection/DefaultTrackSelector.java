// Stand-in for ExoPlayer 2.8's DefaultTrackSelector (the real library is not served here): keeps what the app builds.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector() {
    }
}
