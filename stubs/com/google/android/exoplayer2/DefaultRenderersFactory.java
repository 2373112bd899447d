// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory (the real library is not served here): keeps what the app builds.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    /** The stand-in renders nothing, so the context is not kept. */
    public DefaultRenderersFactory(Context context) {
    }
}
