// Stand-in for the Cast SDK's MediaStatus (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaStatus {

    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;

    /** Stand-in constructor: RemoteMediaClient builds a snapshot of its queue with it. */
    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId) {
        this.queueItems = new ArrayList<MediaQueueItem>(queueItems);
        this.currentItemId = currentItemId;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        for (MediaQueueItem item : queueItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }
}
