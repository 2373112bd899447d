// Stand-in for the Cast SDK's NotificationOptions (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {

    private final List<String> actions;
    private final String targetActivityClassName;

    NotificationOptions(List<String> actions, String targetActivityClassName) {
        this.actions = actions;
        this.targetActivityClassName = targetActivityClassName;
    }

    public List<String> getActions() {
        return actions;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        private List<String> actions = new ArrayList<String>();
        private String targetActivityClassName;

        public Builder() {
        }

        /** The stand-in shows no notification, so the compact-view indices are not kept. */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = new ArrayList<String>(actions);
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, targetActivityClassName);
        }
    }
}
