/*
 * Builds a plain ListView in code and refills it from the Cast receiver's media status on every
 * resume. queueItems is kept in step with the adapter rows, so a tapped position maps to a queue
 * item id. Both the refill and a tap fetch the remote client afresh, and without a connected
 * session they do nothing.
 */
package com.tordaza.tordaza;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the media queued on the connected Cast device by title; tapping one plays it.
 */
public class QueueListViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    /**
     * Index-aligned with the adapter rows, this list is replaced on each resume rather than
     * appended to.
     */
    private List<MediaQueueItem> queueItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Queue");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops rows from doubling when the activity resumes again.
        adapter.clear();
        RemoteMediaClient remoteMediaClient = GetRemoteMediaClient();
        MediaStatus mediaStatus = remoteMediaClient == null ? null : remoteMediaClient.getMediaStatus();
        queueItems = mediaStatus == null ? new ArrayList<MediaQueueItem>() : mediaStatus.getQueueItems();
        for (MediaQueueItem queueItem : queueItems) {
            // The queue is read once here, so changes made on the receiver show only after the
            // next resume.
            adapter.add(queueItem.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteMediaClient remoteMediaClient = GetRemoteMediaClient();
        if (remoteMediaClient != null) {
            // Jumps by the item's queue id, not by its list position.
            remoteMediaClient.queueJumpToItem(queueItems.get(position).getItemId(), null);
        }
    }

    private RemoteMediaClient GetRemoteMediaClient() {
        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return castSession != null && castSession.isConnected() ? castSession.getRemoteMediaClient() : null;
    }
}
