// Stand-in for ExoPlayer 2.8's DecoderCounters (the real library is not served here): keeps what the app builds.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
