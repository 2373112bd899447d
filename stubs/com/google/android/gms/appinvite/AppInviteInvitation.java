// Stand-in for Play services' AppInviteInvitation (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    /** Builds a plain ACTION_SEND text intent instead of the App Invites screen. */
    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri customImage;
        private Uri deepLink;
        private CharSequence callToActionText;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setCustomImage(Uri customImage) {
            this.customImage = customImage;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            this.callToActionText = callToActionText;
            return this;
        }

        public Intent build() {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (deepLink != null) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                // The call-to-action text is used only as a label in front of the link, so without
                // a deep link it is dropped; for example, message Hi and text Open give Hi, a
                // newline, then "Open: " and the link.
                if (callToActionText != null) {
                    text.append(callToActionText).append(": ");
                }
                text.append(deepLink.toString());
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (customImage != null) {
                intent.putExtra(Intent.EXTRA_STREAM, customImage);
            }
            return intent;
        }
    }
}
