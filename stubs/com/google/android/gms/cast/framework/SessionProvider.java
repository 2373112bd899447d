// Stand-in for the Cast SDK's SessionProvider (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
