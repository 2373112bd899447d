// Stand-in for the Cast SDK's CastButtonFactory (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Shows the Cast menu item; tapping it connects to the stand-in device, or leaves the
     * connected session.
     */
    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
                CastSession session = sessionManager.getCurrentCastSession();
                if (session != null && session.isConnected()) {
                    sessionManager.endCurrentSession(true);
                } else {
                    sessionManager.startSessionWithStandInDevice();
                }
                return true;
            }
        });
        return item;
    }
}
