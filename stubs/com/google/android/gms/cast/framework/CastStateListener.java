// Stand-in for the Cast SDK's CastStateListener (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
