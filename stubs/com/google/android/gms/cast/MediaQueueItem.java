// Stand-in for the Cast SDK's MediaQueueItem (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast;

public class MediaQueueItem {

    private static int nextItemId = 1;

    private final MediaInfo media;
    private final int itemId;

    MediaQueueItem(MediaInfo media, int itemId) {
        this.media = media;
        this.itemId = itemId;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        /** Each built item gets the next id, starting at 1. */
        public MediaQueueItem build() {
            synchronized (MediaQueueItem.class) {
                return new MediaQueueItem(media, nextItemId++);
            }
        }
    }
}
