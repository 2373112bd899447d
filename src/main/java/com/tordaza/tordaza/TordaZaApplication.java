package com.tordaza.tordaza;

import android.app.Application;
import android.content.ContextWrapper;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Sets up what the screens use from their first line: EasyPrefs and Iconify's FontAwesome icons.
 */
public class TordaZaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        Iconify.with(new FontAwesomeModule());
    }
}
