// Stand-in for ExoPlayer 2.8's DataSource (the real library is not served here): keeps what the app builds.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
