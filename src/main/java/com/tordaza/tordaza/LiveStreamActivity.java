/*
 * Shows the shared list of live channels in a RecyclerView and, when a channel's name or logo is
 * tapped, plays that channel on a connected Cast device or in a local player activity. The chosen
 * feed is stored in Persistance.chosenLiveStream before playback starts, and BuildMediaInfo and
 * BuildMetaData read it from there, so it must be set first. Cast objects are fetched only on
 * devices that are not Kindle and have recent enough Play services, and every later Cast call
 * repeats that check. A session listener registered in onResume refreshes the options menu so that
 * the queue item follows the connection state.
 */
package com.tordaza.tordaza;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Common.Utils;
import com.tordaza.tordaza.Models.LiveVideoFeed;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * LiveStreamActivity
 */

public class LiveStreamActivity extends AppCompatActivity {

    private static final String TAG = "LiveStreamActivity";
    /**
     * A channel logo that is not a full URL is a path under this base, in the list and on Cast.
     */
    private static final String CHANNEL_LOGO_BASE_URL = "https://api.streams.example/";
    private  RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    private LiveStreamAdapter adapter;
    /**
     * Holds the list currently shown and the unfiltered list it is filtered from. The adapter
     * constructor and UpdateDataSet point both fields at the same list, and only the filter ever
     * makes streamList differ from streamListOriginal.
     */
    private ArrayList<LiveVideoFeed> streamList;
    private ArrayList<LiveVideoFeed> streamListOriginal;

    private MenuItem mQueueMenuItem;
    /**
     * Cached current Cast session, refreshed in onCreate, onResume, on each play request and by
     * the session listener. It stays null on Kindle, on old Play services or when no session
     * exists, and onPrepareOptionsMenu treats null as not connected.
     */
    private CastSession mCastSession;
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private MenuItem mediaRouteMenuItem;
    /**
     * A single listener instance is kept so that the same object is passed to
     * addSessionManagerListener on every resume.
     */
    private final SessionManagerListener mSessionManagerListener = new LiveStreamActivity.SessionManagerListenerImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Cast setup runs before super.onCreate and is skipped on Kindle or old Play services. In
        // that case mSessionManager and mCastContext stay null, which is why every later Cast use
        // repeats this same check.
        if (!Helpers.isKindle() && !Helpers.isOldGooglePlayServices(this)) {
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
            mCastContext = CastContext.getSharedInstance(this);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        }

        super.onCreate(savedInstanceState);

        // Kindle devices get a separate layout. Both layouts must contain the toolbar and the
        // recycler view with the ids looked up in this class.
        if (Helpers.isKindle()) {
            setContentView(R.layout.activity_live_stream_kindle);
        } else{
            setContentView(R.layout.activity_live_stream);
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.livestream, menu);
        // The Cast route button and queue item are wired only when Cast is available; otherwise
        // mediaRouteMenuItem and mQueueMenuItem stay null.
        if (!Helpers.isKindle() && !Helpers.isOldGooglePlayServices(this)) {
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            mQueueMenuItem = menu.findItem(R.id.action_show_queue);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Show 'VIEW QUEUE' menu item only when connected to a remote media player.
        final MenuItem queueMenuItem = menu.findItem(R.id.action_show_queue);
        // The item is hidden whenever mCastSession is null, and it is always null on Kindle or old
        // Play services because it is never assigned there.
        queueMenuItem.setVisible(mCastSession != null && mCastSession.isConnected());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The queue item opens the queue list. Every item, including this one, still falls through
        // to the superclass handler, which handles the Up arrow.
        if (item.getItemId() == R.id.action_show_queue) {
            Intent intent = new Intent(this, QueueListViewActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs on every start, so the recycler view gets a new layout manager and adapter each
        // time the activity becomes visible and picks up the shared feed list as it is at that
        // moment.
        EnsureRecycleViewHasAdapter();
        getSupportActionBar().setTitle("Live Channels");
    }

    /**
     * Builds a new layout manager and adapter every time rather than reusing existing ones.
     */
    private void EnsureRecycleViewHasAdapter() {

        recyclerView = findViewById(R.id.recycler_view_livechannels);
        linearLayoutManager = new LinearLayoutManager(this);
        layoutManager = linearLayoutManager;
        final WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        final int orientation = window.getDefaultDisplay().getRotation();

        // Every rotation, including the default ROTATION_0, selects the same linear manager, so
        // the list is always vertical and the switch does not change the outcome.
        switch (orientation) {

            case Surface.ROTATION_90:
                layoutManager = linearLayoutManager;
                break;

            case Surface.ROTATION_180:
                layoutManager = linearLayoutManager;
                break;

            case Surface.ROTATION_270:
                layoutManager = linearLayoutManager;
                break;

            default:
                layoutManager = linearLayoutManager;
                break;
        }
        recyclerView.setLayoutManager(layoutManager);
        // When Persistance.videoCategories is set, the adapter takes Persistance.liveVideoFeeds by
        // reference, cast to ArrayList. Otherwise it starts with an empty list, so getItemCount
        // returns zero.
        if (Persistance.videoCategories != null){
            adapter = new LiveStreamAdapter((ArrayList<LiveVideoFeed>) Persistance.liveVideoFeeds);
        } else{
            adapter = new LiveStreamAdapter(new ArrayList<LiveVideoFeed>());
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume: RESUME");

        if (!Helpers.isKindle() &&
                !Helpers.isOldGooglePlayServices(this)) {
            // Re-reads the current session because one may have started or ended while the
            // activity was paused, then registers the listener so that session resumes refresh the
            // menu.
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        Log.d(TAG, "onPause: PAUSE");
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The listener added in onResume holds this activity, so it goes with it.
        if (mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
        super.onDestroy();
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen, rounding to the
     * nearest value. For example, 8 dp at density 2.0 gives 16 px, and 5 dp at density 1.5 gives
     * 7.5, which rounds to 8 px.
     */
    public int dpToPx(int dp) {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the name text and logo image of one row inflated from lv_livestream_item. Both views
     * are click targets that start playback.
     */
    private class LiveStreamsHolder extends RecyclerView.ViewHolder {

        TextView txtChannelName;
        ImageView ivChannelLogo;

        LiveStreamsHolder(View itemView) {

            super(itemView);

            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            ivChannelLogo = itemView.findViewById(R.id.ivChannelIcon);
        }
    }

    public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamActivity.LiveStreamsHolder> implements Filterable{

        /**
         * Stores the given list as both streamList and streamListOriginal. These fields belong to
         * the activity rather than the adapter, so every adapter instance reads and writes the
         * same pair.
         */
        public LiveStreamAdapter(ArrayList<LiveVideoFeed> streamList) {

            LiveStreamActivity.this.streamList = streamList;
            LiveStreamActivity.this.streamListOriginal = streamList;
        }

        /**
         * Only swaps the list references and does not call notifyDataSetChanged, so callers must
         * notify the adapter for the view to change.
         */
        public void UpdateDataSet(ArrayList<LiveVideoFeed> dataSet){

            LiveStreamActivity.this.streamList = dataSet;
            LiveStreamActivity.this.streamListOriginal = dataSet;

        }

        @Override
        public LiveStreamActivity.LiveStreamsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View childLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_livestream_item, parent, false);
            return new LiveStreamActivity.LiveStreamsHolder(childLayoutView);
        }

        @Override
        public void onBindViewHolder(final LiveStreamActivity.LiveStreamsHolder holder, int position) {

            // Reads the row from Persistance.liveVideoFeeds by position, while getItemCount
            // decides how many positions get bound.
            LiveVideoFeed currentItem = Persistance.liveVideoFeeds.get(position);
            String channelName = Helpers.GetChannelName(currentItem);

            holder.txtChannelName.setText(channelName);
            holder.txtChannelName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Uses the holder's adapter position at click time instead of the position
                    // captured at bind time, so a recycled or moved row plays the feed at its
                    // current position.
                    int chosenIndex = holder.getAdapterPosition();
                    final LiveVideoFeed chosenLiveStream = Persistance.liveVideoFeeds.get(chosenIndex);

                    PlayLiveVideoStream(chosenLiveStream, holder);
                }
            });

            // Values starting with "http" are used as full URLs. Any other value is treated as a
            // relative path and appended to the API base URL, so a value of logos/a.png becomes
            // the base followed by logos/a.png.
            if (currentItem.channelLogoImage.startsWith("http")){

                // Use original Image URL
                Picasso.get()
                        .load(currentItem.channelLogoImage)
                        .placeholder(R.drawable.purewilayahplaceholder)
                        .into(holder.ivChannelLogo);
                // The logo gets the same play action as the name, so tapping either one plays the
                // feed.
                holder.ivChannelLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int chosenIndex = holder.getAdapterPosition();
                        final LiveVideoFeed chosenLiveStream = Persistance.liveVideoFeeds.get(chosenIndex);

                        PlayLiveVideoStream(chosenLiveStream, holder);
                    }
                });
            } else{

                // Use API base URL
                final String channelLogoImageUrl = CHANNEL_LOGO_BASE_URL + currentItem.channelLogoImage;
                // Picasso loads the image asynchronously and shows the placeholder until the
                // download completes.
                Picasso.get()
                        .load(channelLogoImageUrl)
                        .placeholder(R.drawable.purewilayahplaceholder)
                        .into(holder.ivChannelLogo);
                // Same play action as the name and the absolute-URL branch.
                holder.ivChannelLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int chosenIndex = holder.getAdapterPosition();
                        final LiveVideoFeed chosenLiveStream = Persistance.liveVideoFeeds.get(chosenIndex);

                        PlayLiveVideoStream(chosenLiveStream, holder);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {

            // A null list counts as zero rows.
            if (LiveStreamActivity.this.streamList != null) {

                return LiveStreamActivity.this.streamList.size();
            }
            return 0;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // An empty query restores the unfiltered list. Otherwise a feed matches when
                    // its trimmed channel name contains the query, with both lowercased; for
                    // example, the query "news" matches "World News".
                    String charString = charSequence.toString();
                    if (charString.isEmpty()) {

                        LiveStreamActivity.this.streamList = LiveStreamActivity.this.streamListOriginal;
                    } else {

                        ArrayList<LiveVideoFeed> filteredList = new ArrayList<>();
                        for (LiveVideoFeed liveVideoFeed : LiveStreamActivity.this.streamListOriginal) {

                            if (liveVideoFeed.channelName.toLowerCase().trim().contains(charString.toLowerCase())) {

                                filteredList.add(liveVideoFeed);
                            }
                        }
                        LiveStreamActivity.this.streamList = filteredList;
                    }


                    // The result carries the same list object that was just assigned to
                    // streamList.
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = LiveStreamActivity.this.streamList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                    // Stores the result and redraws, so the row count becomes the size of the
                    // filtered list.
                    LiveStreamActivity.this.streamList = (ArrayList<LiveVideoFeed>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Stores the chosen feed globally first, because BuildMediaInfo and BuildMetaData read it from
     * Persistance rather than from this parameter.
     */
    private void PlayLiveVideoStream(final LiveVideoFeed chosenLiveStream, final LiveStreamActivity.LiveStreamsHolder holder) {

        // Set current chosen live stream
        Persistance.chosenLiveStream = chosenLiveStream;

        // Determine whether to Play Locally or via Cast
        if (!Helpers.isKindle() && !Helpers.isOldGooglePlayServices(this)) {

                // Re-reads the session at tap time, so a connection made after onResume is also
                // used.
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                if (mCastSession != null && mCastSession.isConnected()) {

                    Log.d(TAG, "PlayLiveVideoStream: WOULD PLAY ON CAST URL " + Persistance.chosenLiveStream.channelLiveUrl + " WITH IMAGE URL OF " + Persistance.chosenLiveStream.channelLogoImage);

                    final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                    // Without a remote media client the tap does nothing beyond storing the chosen
                    // feed.
                    if (remoteMediaClient == null) {

                        return;
                    }
                    // One-shot listener: on the first status update it opens the expanded controls
                    // and then removes itself, so later updates do not open them again. The other
                    // callbacks only log.
                    remoteMediaClient.addListener(new RemoteMediaClient.Listener() {

                        @Override
                        public void onStatusUpdated() {

                            Intent intent = new Intent(LiveStreamActivity.this, ExpandedControlsActivity.class);
                            startActivity(intent);
                            remoteMediaClient.removeListener(this);
                        }

                        @Override
                        public void onMetadataUpdated() {

                            Log.d(TAG, "onMetadataUpdated: ");
                        }

                        @Override
                        public void onQueueStatusUpdated() {

                            Log.d(TAG, "onQueueStatusUpdated: ");
                        }

                        @Override
                        public void onPreloadStatusUpdated() {

                            Log.d(TAG, "onPreloadStatusUpdated: ");
                        }

                        @Override
                        public void onSendingRemoteMediaRequest() {

                            Log.d(TAG, "onSendingRemoteMediaRequest: ");
                        }

                        @Override
                        public void onAdBreakStatusUpdated() {

                            Log.d(TAG, "onAdBreakStatusUpdated: ");
                        }
                    });

                    // Repeats the connection check after the listener is added. The load itself is
                    // left to Utils.showQueuePopup, which receives the logo view and the MediaInfo
                    // built from the stored feed.
                    if (mCastSession != null && mCastSession.isConnected()) {

                        Answers.getInstance().logCustom(new CustomEvent("Played Live Stream On Cast").putCustomAttribute("Media Type", "Video").putCustomAttribute("Provider", chosenLiveStream.channelName + " (" + chosenLiveStream.originalChannelName + ")"));
                        Utils.showQueuePopup(this, holder.ivChannelLogo, BuildMediaInfo());
                    }
                } else{

                    Answers.getInstance().logCustom(new CustomEvent("Played Live Stream Locally").putCustomAttribute("Media Type", "Video").putCustomAttribute("Provider", chosenLiveStream.channelName + " (" + chosenLiveStream.originalChannelName + ")"));
                    Log.d(TAG, "onClick: " + chosenLiveStream.channelName + " with original name of " + chosenLiveStream.originalChannelName + " and url of " + chosenLiveStream.channelLiveUrl);
                    // Local playback passes the stream URL and title as extras and flags the
                    // content as live.
                    Intent videoPlayerActivity = new Intent(LiveStreamActivity.this, LocalPlayerActivity.class);
                    videoPlayerActivity.putExtra("isLiveVideo", true);
                    videoPlayerActivity.putExtra("videoUrl", chosenLiveStream.channelLiveUrl);
                    videoPlayerActivity.putExtra("videoTitle", chosenLiveStream.channelName);
                    startActivity(videoPlayerActivity);
                }
        } else{

            // Kindle devices and old Play services always play locally, with the same analytics
            // event and extras as the non-Cast branch above.
            Answers.getInstance().logCustom(new CustomEvent("Played Live Stream Locally").putCustomAttribute("Media Type", "Video").putCustomAttribute("Provider", chosenLiveStream.channelName + " (" + chosenLiveStream.originalChannelName + ")"));
            Log.d(TAG, "onClick: " + chosenLiveStream.channelName + " with original name of " + chosenLiveStream.originalChannelName + " and url of " + chosenLiveStream.channelLiveUrl);
            Intent videoPlayerActivity = new Intent(LiveStreamActivity.this, LocalPlayerActivity.class);
            videoPlayerActivity.putExtra("isLiveVideo", true);
            videoPlayerActivity.putExtra("videoUrl", chosenLiveStream.channelLiveUrl);
            videoPlayerActivity.putExtra("videoTitle", chosenLiveStream.channelName);
            startActivity(videoPlayerActivity);
        }
    }

    private MediaLoadOptions BuildMediaLoadOptions() {

        return new MediaLoadOptions.Builder().build();
    }

    private MediaInfo BuildMediaInfo() {

        // Describes the stored feed as a live stream with the x-mpegurl (HLS playlist) content
        // type, using its live URL as the content id and attaching the metadata built below.
        return new MediaInfo.Builder(Persistance.chosenLiveStream.channelLiveUrl).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("application/x-mpegurl").setMetadata(BuildMetaData()).build();
    }

    private MediaMetadata BuildMetaData() {

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        // The title combines both names: a feed named News with an original name of Channel 1
        // gives "News (Channel 1)".
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, Persistance.chosenLiveStream.channelName + " (" + Persistance.chosenLiveStream.originalChannelName + ")");
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "TordaZa");
        // The logo is added twice, so the metadata carries two entries of the same image. A
        // relative logo path is appended to the API base URL, as in the list.
        String logo = Persistance.chosenLiveStream.channelLogoImage.startsWith("http") ? Persistance.chosenLiveStream.channelLogoImage : CHANNEL_LOGO_BASE_URL + Persistance.chosenLiveStream.channelLogoImage;
        mediaMetadata.addImage(new WebImage(Uri.parse(logo)));
        mediaMetadata.addImage(new WebImage(Uri.parse(logo)));
        Log.d(TAG, "BuildMetaData: has images - " + mediaMetadata.hasImages());

        return mediaMetadata;
    }

    /**
     * CAST LISTENERS
     */

    private class SessionManagerListenerImpl implements SessionManagerListener{

        /**
         * onSessionStarted, onSessionResumed and onSessionEnded keep mCastSession and invalidate
         * the menu so that onPrepareOptionsMenu re-checks the queue item. The other callbacks
         * only log or do nothing.
         */
        @Override
        public void onSessionStarting(Session session) {

            Log.d(TAG, "onSessionStarting: " + session.getSessionId());
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {

            Log.d(TAG, "onSessionStarted: " + session.getSessionId());
            mCastSession = (CastSession) session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

            Log.d(TAG, "onSessionStartFailed: " + session.getSessionId() + " error == " + error);
        }

        @Override
        public void onSessionEnding(Session session) {

            Log.d(TAG, "onSessionEnding: " + session.getSessionId());
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

            mCastSession = (CastSession) session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionSuspended(Session session, int reason) {

        }

        @Override
        public void onSessionEnded(Session session, int error) {

            Log.d(TAG, "onSessionEnded: WOUILD FINISH");
            mCastSession = null;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {

        }
    }

}
