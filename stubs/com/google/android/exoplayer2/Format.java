// Stand-in for ExoPlayer 2.8's Format (the real library is not served here): keeps what the app builds.
package com.google.android.exoplayer2;

public final class Format {
}
