// Stand-in for the Cast SDK's ExpandedControllerActivity (the real SDK is not served here): keeps what the app builds.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Plain full-screen controller: a TextView saying what plays on the current Cast session. */
public class ExpandedControllerActivity extends AppCompatActivity {

    private TextView nowPlayingView;
    private RemoteMediaClient remoteMediaClient;

    private final RemoteMediaClient.Listener mediaListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            showNowPlaying();
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the Cast SDK's expanded controller, with its seek bar, playback buttons and
        // artwork, this stub offers no controls, so playback cannot be changed from this screen.
        nowPlayingView = new TextView(this);
        setContentView(nowPlayingView);
        remoteMediaClient = currentRemoteMediaClient();
        showNowPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteMediaClient = currentRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(mediaListener);
        }
        showNowPlaying();
    }

    @Override
    protected void onPause() {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(mediaListener);
        }
        super.onPause();
    }

    private RemoteMediaClient currentRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private void showNowPlaying() {
        MediaInfo mediaInfo = remoteMediaClient == null ? null : remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            nowPlayingView.setText("Nothing is playing");
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
        String subtitle = metadata == null ? null : metadata.getString(MediaMetadata.KEY_SUBTITLE);
        String text = title != null ? title : mediaInfo.getContentId();
        if (subtitle != null) {
            text = text + "\n" + subtitle;
        }
        nowPlayingView.setText(text);
    }
}
