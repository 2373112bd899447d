// Stand-in for the Cast SDK's MediaLoadOptions (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private final boolean autoplay;

    MediaLoadOptions(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private boolean autoplay = true;

        public Builder() {
        }

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay);
        }
    }
}
