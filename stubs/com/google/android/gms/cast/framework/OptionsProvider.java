// Stand-in for the Cast SDK's OptionsProvider (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
