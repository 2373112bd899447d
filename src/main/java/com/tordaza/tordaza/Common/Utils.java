/*
 * Shows a two-entry popup anchored to a view. One entry loads the media on the current Cast
 * session with autoplay, and the other appends it to the receiver's queue.
 */
package com.tordaza.tordaza.Common;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class Utils {
    /**
     * These are the menu item ids, and the click handler tells the two entries apart by them.
     */
    public static final int PLAY_NOW = 1;
    public static final int ADD_TO_QUEUE = 2;

    /**
     * Offers to play the media on the connected Cast device now, or to add it to the device's
     * queue. Does nothing when the session has gone by the time an entry is chosen.
     */
    public static void showQueuePopup(final Context context, View view, final MediaInfo mediaInfo) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenu().add(0, PLAY_NOW, 0, "Play Now");
        popup.getMenu().add(0, ADD_TO_QUEUE, 1, "Add to Queue");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The session is looked up at click time, not when the popup is built, so a
                // session that disconnected while the menu was open is caught here.
                CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                if (castSession == null || !castSession.isConnected()) {
                    // Returning false reports the click as unhandled, and nothing is sent to the
                    // receiver.
                    return false;
                }
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (item.getItemId() == PLAY_NOW) {
                    remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder().setAutoplay(true).build());
                } else {
                    remoteMediaClient.queueAppendItem(new MediaQueueItem.Builder(mediaInfo).build(), null);
                }
                return true;
            }
        });
        popup.show();
    }
}
