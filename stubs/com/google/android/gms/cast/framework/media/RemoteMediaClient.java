// Stand-in for the Cast SDK's RemoteMediaClient (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stands for the media player of the stand-in Cast device: it keeps the queue and the current item. */
public class RemoteMediaClient {

    private final List<MediaQueueItem> queue = new ArrayList<MediaQueueItem>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    /** 0 when no item is current. */
    private int currentItemId;

    /** Stand-in constructor: each CastSession makes its own client. */
    public RemoteMediaClient() {
    }

    /** Replaces the queue with this one item and makes it current. */
    public void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions) {
        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).build();
        queue.clear();
        queue.add(item);
        currentItemId = item.getItemId();
        notifyStatusUpdated();
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        queue.add(item);
        if (currentItemId == 0) {
            currentItemId = item.getItemId();
        }
        notifyStatusUpdated();
    }

    /** Makes the item with that id current; ids not in the queue are ignored. */
    public void queueJumpToItem(int itemId, JSONObject customData) {
        if (findItem(itemId) == null) {
            return;
        }
        currentItemId = itemId;
        notifyStatusUpdated();
    }

    public MediaInfo getMediaInfo() {
        MediaQueueItem current = findItem(currentItemId);
        return current == null ? null : current.getMedia();
    }

    public MediaStatus getMediaStatus() {
        if (queue.isEmpty()) {
            return null;
        }
        return new MediaStatus(queue, currentItemId);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private MediaQueueItem findItem(int itemId) {
        for (MediaQueueItem item : queue) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    private void notifyStatusUpdated() {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
