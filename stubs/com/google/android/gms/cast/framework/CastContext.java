// Stand-in for the Cast SDK's CastContext (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {

    static final String OPTIONS_PROVIDER_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /**
     * One CastContext per process. The first call reads the OptionsProvider class named in the
     * application's manifest meta-data and keeps the CastOptions it builds.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        // There is no main-thread check here, so callers on any thread get the instance, while the
        // Cast SDK throws IllegalStateException when called off the main thread.
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            sharedInstance = new CastContext(loadCastOptions(appContext));
        }
        return sharedInstance;
    }

    private static CastOptions loadCastOptions(Context context) {
        String providerClassName;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            providerClassName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (providerClassName == null) {
            throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
        }
        try {
            OptionsProvider provider = (OptionsProvider) Class.forName(providerClassName)
                    .getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create " + providerClassName, e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    /**
     * The Cast SDK allows this only on the main thread as well; this stub does not check.
     */
    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
