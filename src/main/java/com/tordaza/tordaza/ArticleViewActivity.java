/*
 * Shows one article taken from the static fields of Persistance: it fills the header views and a
 * WebView, then offers a popup menu that reads the article aloud or shares its link, image or
 * video. The menu opens from a menu icon and, on API 23 and above, from a floating button. Playing
 * a video first turns a YouTube URL into a direct stream with YouTubeExtractor, then sends it to a
 * connected Cast session or starts LocalPlayerActivity. Each share path ends in
 * GetShortUrlAsyncTask, whose callback TaskCompletionResult builds the ACTION_SEND chooser. The
 * Cast fields are set only when the device is not a Kindle and Play services are not old, so every
 * Cast call repeats that same guard.
 */
package com.tordaza.tordaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.tordaza.tordaza.AsyncTasks.ArticleImageDownloaderAsyncTask;
import com.tordaza.tordaza.AsyncTasks.ArticleVideoDownloaderAsyncTask;
import com.tordaza.tordaza.AsyncTasks.GetShortUrlAsyncTask;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Common.Utils;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Delegates.ShortUrlHelperTaskDelegate;
import com.tordaza.tordaza.Enumerations.ShareType;
import com.tordaza.tordaza.HlsMerge.Crypto.PlaylistDownloader;
import com.tordaza.tordaza.Models.TordaZaSection;
import com.tordaza.tordaza.Models.YtFragmentedVideo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as the listener for both popup menus, the text-to-speech engine, the m3u8 playlist
 * download, the progress dialog's cancel event and the short-URL task. Each callback therefore
 * lands here and works with the shared fields below.
 */
public class ArticleViewActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, TextToSpeech.OnInitListener, PlaylistDownloader.DownloadListener, DialogInterface.OnCancelListener, ShortUrlHelperTaskDelegate {

    private static final String TAG = "ArticleViewActivity";
    private MenuItem mediaRouteMenuItem;
    private MenuItem mQueueMenuItem;
    private CastContext mCastContext;
    /**
     * Filled in onCreate and read again before each playback. onPrepareOptionsMenu reads it to
     * decide whether the queue item shows, and it stays null when the Cast guard fails.
     */
    private CastSession mCastSession;
    private SessionManager mSessionManager;

    /**
     * Created afresh for each m3u8 video share. onCancel uses it to stop a running download.
     */
    private PlaylistDownloader downloader;

    private TextView txtPostedDate, txtHeadline, txtSourceProvider;
    private ImageView ivSourceIcon, ivItemMenuImage, ivStoryImage;
    private ImageView ivPlayVideo;
    private WebView wvArticle;
    /**
     * Holds the menus that were shown last. onMenuItemClick renames the read item in whichever of
     * these two is non-null.
     */
    private PopupMenu popupMenu;
    private PopupMenu fabPopupMenu;

    /**
     * Built in onCreate with this activity as the init listener, and released in onDestroy.
     */
    private TextToSpeech textToSpeech;

    /**
     * One progress dialog shared by the video download and the share step that follows it. It is
     * replaced whenever it is not showing.
     */
    private ProgressDialog hud;

    private String youtubeVideoUrl;
    /**
     * Rebuilt from nothing on each YouTube extraction, so it only ever holds the formats from the
     * most recent video.
     */
    private List<YtFragmentedVideo> formatsToShowList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Cast objects are fetched before super.onCreate. Kindle devices and old Play services
        // skip this step, which leaves all three fields null.
        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
                mCastContext = CastContext.getSharedInstance(this);
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }
        }

        super.onCreate(savedInstanceState);

        // Kindle devices get their own layout. PrepareView still looks up the same view IDs in
        // both layouts.
        if (Helpers.isKindle()) {
            setContentView(R.layout.activity_article_view_kindle);
        } else {
            setContentView(R.layout.activity_article_view);
        }

        // The TextToSpeech constructor finishes in the background, and the language is set later
        // in onInit once the engine reports back.
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // PrepareView runs here and again in onResume. Each return to the foreground re-reads
        // Persistance.itemBeingViewed and binds all views and listeners again.
        PrepareView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrepareView();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Runs when the user cancels the progress dialog, for example with the back key.
     * ShowProgressHUDWithPercentageProgress registers this activity as the dialog's cancel
     * listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            downloader.cancelDownload();
            Toast.makeText(this, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            downloader.cancelDownload();
            Toast.makeText(this, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Expects Persistance.itemBeingViewed to be set before it runs, because every header field,
     * the HTML and the video button are taken from it.
     */
    public void PrepareView() {
        // The actions read Persistance.chosenItem, which MainActivity clears when it pauses while
        // reading aloud, so it is set back to the item on screen.
        Persistance.chosenItem = Persistance.itemBeingViewed;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The floating menu button is added once, and only on API 23 and above. Older devices have
        // only the menu icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && findViewById(R.id.floating_button) == null) {
            CoordinatorLayout coordinatorLayout = findViewById(R.id.article_coordinator_layout);
            FloatingActionButton floatingActionButton = (FloatingActionButton) LayoutInflater.from(this).inflate(R.layout.floating_button, coordinatorLayout, false);
            floatingActionButton.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_bars).actionBarSize().color(Color.WHITE));
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is built anew on each tap, so the title of the read item matches
                    // whether speech is playing at that moment.
                    fabPopupMenu = new PopupMenu(ArticleViewActivity.this, view);
                    fabPopupMenu.inflate(R.menu.article_popup_menu);

                    fabPopupMenu.setOnMenuItemClickListener(ArticleViewActivity.this);

                    MenuItem readArticle = fabPopupMenu.getMenu().findItem(R.id.popup_read_article);
                    // The open-article entry is dropped because the article is already on screen.
                    fabPopupMenu.getMenu().removeItem(R.id.popup_open_article);

                    // A menu item's title cannot be set on the menu in place here, so the item is
                    // removed and added back with the same group, ID and order. It keeps its
                    // position and gets the new title, for example "Stop Reading Article" while
                    // speech plays.
                    if (textToSpeech.isSpeaking()) {
                        fabPopupMenu.getMenu().removeItem(readArticle.getItemId());
                        readArticle.setTitle("Stop Reading Article");
                        fabPopupMenu.getMenu().add(readArticle.getGroupId(), readArticle.getItemId(), readArticle.getOrder(), readArticle.getTitle());
                    } else {
                        fabPopupMenu.getMenu().removeItem(readArticle.getItemId());
                        readArticle.setTitle("Read Article");
                        fabPopupMenu.getMenu().add(readArticle.getGroupId(), readArticle.getItemId(), readArticle.getOrder(), readArticle.getTitle());
                    }

                    // The share-video entry is removed when hdVideoUrl is null. The check that
                    // follows also removes it when the URL is empty.
                    if (Persistance.itemBeingViewed.hdVideoUrl == null) {
                        //Remove the option to share article video
                        fabPopupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                    }

                    try {
                        if (Persistance.itemBeingViewed.hdVideoUrl != null && Persistance.itemBeingViewed.hdVideoUrl.length() == 0) {
                            //Remove the option to share article video
                            fabPopupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                        }
                    } catch (Exception ex) {
                        //Video URL is malformed
                        fabPopupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                    }

                    fabPopupMenu.show();
                }
            });
            // The button is drawn at half opacity so it covers less of the article beneath it.
            floatingActionButton.setAlpha(0.5f);
            coordinatorLayout.addView(floatingActionButton);
        }

        ivSourceIcon = findViewById(R.id.ivSourceIcon);
        txtSourceProvider = findViewById(R.id.txtSourceProvider);
        txtPostedDate = findViewById(R.id.txtPostedDate);
        ivItemMenuImage = findViewById(R.id.ivItemMenuIcon);
        ivStoryImage = findViewById(R.id.ivStoryImage);
        txtHeadline = findViewById(R.id.txtHeadline);
        wvArticle = findViewById(R.id.wvArticle);
        ivPlayVideo = findViewById(R.id.ivPlayVideo);

        // The date, headline, source icon and source name all come from Helpers, using fields of
        // the item being viewed.
        txtPostedDate.setText(Helpers.GetFriendlyDate(Persistance.itemBeingViewed.actualDate));
        txtHeadline.setText(Helpers.GetHeadline(Persistance.itemBeingViewed));
        ivSourceIcon.setImageDrawable(Helpers.GetSourceSystemIcon(Persistance.itemBeingViewed.systemIcon, this));
        txtSourceProvider.setText(Helpers.GetSourceSystemName(Persistance.itemBeingViewed.systemIcon));

        if(Persistance.itemBeingViewed.imageUrl != null && Persistance.itemBeingViewed.imageUrl.startsWith("http")){
            Picasso.get()
                    .load(Persistance.itemBeingViewed.imageUrl)
                    .placeholder(R.drawable.purewilayahplaceholder)
                    .into(ivStoryImage);
        } else {
            if(Persistance.itemBeingViewed.imageUrl != null && Persistance.itemBeingViewed.imageUrl.length() > 0){
                String url = "http:" + Persistance.itemBeingViewed.imageUrl;
                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.purewilayahplaceholder)
                        .into(ivStoryImage);
            }
        }

        WebSettings settings = wvArticle.getSettings();
        // JavaScript is turned on so that scripts inside the article HTML can run.
        settings.setJavaScriptEnabled(true);

        // Sources whose systemIcon contains "aht" are loaded against Constants.AHT_BASE_URL so
        // their relative links and images resolve. All other HTML is loaded with no base URL.
        if (Persistance.itemBeingViewed.systemIcon.contains("aht")) {
            wvArticle.loadDataWithBaseURL(Constants.AHT_BASE_URL, Helpers.GetArticleHtml(), "text/html", "UTF-8", null);
        } else {
            wvArticle.loadData(Helpers.GetArticleHtml(), "text/html", "UTF-8");
        }

        //Determine if play video button should show or not
        if (Persistance.itemBeingViewed.hdVideoUrl != null) {
            // A null or empty hdVideoUrl hides the play button with INVISIBLE, which keeps its
            // space in the layout. Any other value shows the button and wires it to
            // InitializeVideoPlayer.
            if (Persistance.itemBeingViewed.hdVideoUrl.length() == 0) {
                //Do not show the video button
                ivPlayVideo.setVisibility(View.INVISIBLE);
            } else {
                ///Show the video button
                ivPlayVideo.setVisibility(View.VISIBLE);

                ivPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: WILL PLAY VIDEO");

                        InitializeVideoPlayer(Persistance.itemBeingViewed);
                    }
                });
            }
        } else {
            ivPlayVideo.setVisibility(View.INVISIBLE);
        }

        // The menu icon builds the same menu as the floating button, using the same rules for the
        // read and share-video entries.
        ivItemMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu = new PopupMenu(ArticleViewActivity.this, view);
                popupMenu.inflate(R.menu.article_popup_menu);

                popupMenu.setOnMenuItemClickListener(ArticleViewActivity.this);

                MenuItem readArticle = popupMenu.getMenu().findItem(R.id.popup_read_article);
                popupMenu.getMenu().removeItem(R.id.popup_open_article);

                if (textToSpeech.isSpeaking()) {
                    popupMenu.getMenu().removeItem(readArticle.getItemId());
                    readArticle.setTitle("Stop Reading Article");
                    popupMenu.getMenu().add(readArticle.getGroupId(), readArticle.getItemId(), readArticle.getOrder(), readArticle.getTitle());
                } else {
                    popupMenu.getMenu().removeItem(readArticle.getItemId());
                    readArticle.setTitle("Read Article");
                    popupMenu.getMenu().add(readArticle.getGroupId(), readArticle.getItemId(), readArticle.getOrder(), readArticle.getTitle());
                }

                if (Persistance.itemBeingViewed.hdVideoUrl == null) {
                    //Remove the option to share article video
                    popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                }

                try {
                    if (Persistance.itemBeingViewed.hdVideoUrl != null && Persistance.itemBeingViewed.hdVideoUrl.length() == 0) {
                        //Remove the option to share article video
                        popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                    }
                } catch (Exception ex) {
                    //Video URL is malformed
                    popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                }

                popupMenu.show();
            }
        });

        // Turns on the up arrow and shows the active section name as the toolbar title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Helpers.GetActiveSectionName());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * This PlaylistDownloader callback expects hud to exist already. The m3u8 branch of
     * onMenuItemClick shows the dialog before the download starts.
     */
    @Override
    public void onProgressUpdate(int progress) {
        Log.d(TAG, "onProgressUpdate: " + progress);
        hud.setProgress(progress);
        hud.setMessage("Fetching Article Video " + progress + "% ...");
    }

    /**
     * Shows the dialog again in case it was dismissed. An existing dialog that is still showing is
     * kept as it is.
     */
    @Override
    public void onStartDownload(String url) {
        Log.d(TAG, "onStartDownload: downloading from " + url);
        ShowProgressHUDWithPercentageProgress();
    }

    /**
     * Once the MP4 file is complete, it is turned into a content URI through FileProvider. The
     * authority string must match the provider declared for the app. A short link is then fetched,
     * and TaskCompletionResult dismisses hud and shares the file as video/mp4.
     */
    @Override
    public void onDownloadCompletedFully(String filePath) {
        Log.d(TAG, "onDownloadCompletedFully:  file is at " + filePath);
        hud.setMessage("Preparing ...");

        TordaZaSection item = Persistance.chosenItem;
        File file = new File(filePath);
        Context ctx = getApplicationContext();
        String providerName = "com.tordaza.tordaza";
        Uri videoUri = FileProvider.getUriForFile(ctx, providerName, file);
        GetShortUrlAsyncTask getShortUrlAsyncTask = new GetShortUrlAsyncTask(Persistance.chosenItem, videoUri, "video/mp4", "Share Video using", ShareType.Video, this);
        getShortUrlAsyncTask.execute(item.systemArticleId, item.itemUrl);
    }

    /**
     * Only logs. Dismissing the dialog and showing the toast happen in onCancel.
     */
    @Override
    public void onDownloadAborted() {
        Log.d(TAG, "onDownloadAborted: DOWNLOAD ABORTED BY USER");
    }

    /**
     * A dialog that is still showing is reused, so its progress is kept. Otherwise a new dialog
     * starts at 0%. It can be cancelled with the back key but not by touching outside it, and a
     * cancel goes to onCancel.
     */
    public void ShowProgressHUDWithPercentageProgress() {
        if (hud != null) {
            if (!hud.isShowing()) {
                hud = new ProgressDialog(ArticleViewActivity.this);
                hud.setMessage("Fetching Article Video 0% ...");
                hud.setIndeterminate(false);
                hud.setProgress(0);
                hud.setCancelable(true);
                hud.setOnCancelListener(this);
                hud.setCanceledOnTouchOutside(false);
                hud.show();
            } else {
                hud.show();
            }
        } else {
            hud = new ProgressDialog(ArticleViewActivity.this);
            hud.setMessage("Fetching Article Video 0% ...");
            hud.setIndeterminate(false);
            hud.setProgress(0);
            hud.setCancelable(true);
            hud.setOnCancelListener(this);
            hud.setCanceledOnTouchOutside(false);
            hud.show();
        }
    }

    /**
     * If dismissing throws, hud is cleared so that the next show call builds a fresh dialog.
     */
    public void HideProgressHUD() {
        try {
            if (hud != null) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            hud = null;
        }
    }

    private void InitializeVideoPlayer(final TordaZaSection itemToPlay) {
        String videoUrl = itemToPlay.hdVideoUrl;

        if (!videoUrl.startsWith("http")) {
            videoUrl = "http:" + videoUrl;
        }

        //Check if it is a YouTube video
        if (!videoUrl.contains("youtube")) {
            FinalPreparationForVideoPlayback(videoUrl, itemToPlay);
        } else {
            // Extraction runs in the background and reports back in onExtractionComplete. Nothing
            // plays until that callback picks a stream.
            String youTubeUrl = Helpers.FixYouTubeEmbeddedUrl(videoUrl);

            YouTubeExtractor ytEx = new YouTubeExtractor(getApplicationContext()) {
                @Override
                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    if (ytFiles != null) {
                        formatsToShowList = new ArrayList<>();

                        for (int i = 0, itag; i < ytFiles.size(); i++) {
                            itag = ytFiles.keyAt(i);
                            YtFile ytFile = ytFiles.get(itag);

                            // Keeps formats whose height is unknown (-1) or at least 360. For
                            // example, heights 240, 360, 720 and -1 keep 360, 720 and -1, and
                            // Helpers.AddFormatToList merges each one into the list.
                            if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                                formatsToShowList = Helpers.AddFormatToList(ytFile, ytFiles, formatsToShowList);
                            }
                        }

                        //Play the first format that has a known height
                        for (YtFragmentedVideo ytFragmentedVideo : formatsToShowList) {
                            // The first entry with a positive height is played and the loop stops,
                            // so a -1 entry is never chosen. If no entry qualifies, nothing plays
                            // and no message is shown.
                            if (ytFragmentedVideo.height > 0) {
                                youtubeVideoUrl = ytFragmentedVideo.videoFile.getUrl();
                                FinalPreparationForVideoPlayback(youtubeVideoUrl, itemToPlay);
                                break;
                            }
                        }
                    }
                }
            };

            ytEx.extract(youTubeUrl, false, false);
        }
    }

    /**
     * The Cast session is read again because the user may have connected or disconnected since
     * onCreate. A connected session sends the video to the receiver; otherwise LocalPlayerActivity
     * plays videoUrl.
     */
    public void FinalPreparationForVideoPlayback(String videoUrl, TordaZaSection itemToPlay) {
        Log.d(TAG, "InitializeVideoPlayer: " + videoUrl);

        if (!Helpers.isKindle() && !Helpers.isOldGooglePlayServices(this)) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

                if (mCastSession != null && mCastSession.isConnected()) {
                    Log.d(TAG, "FinalPreparationForVideoPlayback: WILL PLAY ON CAST URL " + videoUrl + " IMAGE " + itemToPlay.imageUrl);

                    final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                    // A connected session with no media client returns without playing anywhere.
                    if (remoteMediaClient == null) {
                        return;
                    }

                    // The first status update from the receiver opens ExpandedControlsActivity.
                    // The listener then removes itself so the activity opens only once per load.
                    remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                        @Override
                        public void onStatusUpdated() {
                            Intent intent = new Intent(ArticleViewActivity.this, ExpandedControlsActivity.class);
                            startActivity(intent);
                            remoteMediaClient.removeListener(this);
                        }

                        @Override
                        public void onMetadataUpdated() {}

                        @Override
                        public void onQueueStatusUpdated() {}

                        @Override
                        public void onPreloadStatusUpdated() {}

                        @Override
                        public void onSendingRemoteMediaRequest() {}

                        @Override
                        public void onAdBreakStatusUpdated() {}
                    });

                    if (mCastSession != null && mCastSession.isConnected()) {
                        // The queue popup is anchored to the menu icon and is handed the MediaInfo
                        // from BuildMediaInfo.
                        Utils.showQueuePopup(ArticleViewActivity.this, ivItemMenuImage, BuildMediaInfo(videoUrl));
                    }

                } else {
                    //Play on local player
                    // The local player receives three extras: isLiveVideo, which is always false
                    // here, the resolved URL and the headline as the title.
                    Intent intent = new Intent(this, LocalPlayerActivity.class);
                    intent.putExtra("isLiveVideo", false);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoTitle", itemToPlay.headline);
                    startActivity(intent);
                }
            }
            //Play on local player
            else {
                Intent intent = new Intent(this, LocalPlayerActivity.class);
                intent.putExtra("isLiveVideo", false);
                intent.putExtra("videoUrl", videoUrl);
                intent.putExtra("videoTitle", itemToPlay.headline);
                startActivity(intent);
            }
    }

    /**
     * Returns load options with every setting left at its default.
     */
    private MediaLoadOptions BuildMediaLoadOptions(){
        return new MediaLoadOptions.Builder().build();
    }

    /**
     * Builds a buffered entry whose content ID is the resolved video URL, typed as an HLS playlist
     * when it ends in .m3u8 and as MP4 otherwise.
     */
    private MediaInfo BuildMediaInfo(String videoUrl) {
        return new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(videoUrl.endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4")
                .setMetadata(BuildMetaData())
                .build();
    }

    private MediaMetadata BuildMetaData(){
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, Persistance.chosenItem.headline);
        // The subtitle is a fixed label, " | ", and the name of the active section looked up by
        // Persistance.activeSectionId.
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Sample News" + " | " + Helpers.GetActiveSectionNameById(Persistance.activeSectionId));
        // Attaches the article image, if it has one, so the Cast receiver can show artwork. The
        // log line below reports whether an image was attached.
        if (Persistance.chosenItem.imageUrl != null) {
            mediaMetadata.addImage(new WebImage(Uri.parse(Persistance.chosenItem.imageUrl)));
        }

        Log.d(TAG, "BuildMetaData: has images - " + mediaMetadata.hasImages());

        return mediaMetadata;
    }

    /**
     * The Cast button and the queue item are wired only under the same Kindle and Play services
     * guard used in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.article, menu);

        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
                mQueueMenuItem = menu.findItem(R.id.action_show_queue);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The queue item is visible only while the stored Cast session exists and is connected.
        menu.findItem(R.id.action_show_queue).setVisible(
                mCastSession != null && mCastSession.isConnected());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The live streams item and the queue item each open their own activity. Every other item
        // is passed to the superclass.
        if (id == R.id.action_livestreams) {
            Intent intent = new Intent(this, LiveStreamActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_show_queue) {
            Intent intent = new Intent(this, QueueListViewActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Serves both popup menus, because each one registers this activity as its click listener.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.popup_open_article) {
        } else if (item.getItemId() == R.id.popup_read_article) {
            Log.d(TAG, "onMenuItemClick: Would read article");

            // The check runs before ReadArticle toggles speech. While speaking, the item is
            // renamed "Stop Reading" and ReadArticle stops. When silent, it is renamed "Read
            // Article" and ReadArticle starts. Either way, the next time a menu opens its title is
            // set again from isSpeaking.
            if (textToSpeech.isSpeaking()) {
                if (popupMenu != null) {
                    popupMenu.getMenu().removeItem(item.getItemId());
                }

                if (fabPopupMenu != null) {
                    fabPopupMenu.getMenu().removeItem(item.getItemId());
                }

                item.setTitle("Stop Reading");

                if (popupMenu != null) {
                    popupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                }

                if (fabPopupMenu != null) {
                    fabPopupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                }
            } else {
                if (popupMenu != null) {
                    popupMenu.getMenu().removeItem(item.getItemId());
                }

                if (fabPopupMenu != null) {
                    fabPopupMenu.getMenu().removeItem(item.getItemId());
                }

                item.setTitle("Read Article");

                if (popupMenu != null) {
                    popupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                }

                if (fabPopupMenu != null) {
                    fabPopupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                }
            }

            ReadArticle();
        } else if (item.getItemId() == R.id.popup_share_article) {
            ShareArticle();
        } else if (item.getItemId() == R.id.popup_share_article_image) {
            // The image share task gets the image URL, this activity as context and as delegate,
            // and the item. Any exception thrown while building or starting the task is only
            // printed.
            try {
                ArticleImageDownloaderAsyncTask articleImageDownloaderAsyncTask = new ArticleImageDownloaderAsyncTask(Persistance.itemBeingViewed.imageUrl, this, Persistance.itemBeingViewed, this);
                articleImageDownloaderAsyncTask.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (item.getItemId() == R.id.popup_share_article_video) {
            // The URL is kept in a one-element array so the anonymous extractor callback below can
            // replace it. Java requires captured local variables to be effectively final.
            final String[] itemVideoUrlToDownload = {Persistance.itemBeingViewed.hdVideoUrl};

            //Check if it is a YouTube video
            if (itemVideoUrlToDownload[0].contains("youtube")) {
                // YouTube videos are first resolved to a direct stream, using the same height
                // filter as playback.
                itemVideoUrlToDownload[0] = Helpers.FixYouTubeEmbeddedUrl(itemVideoUrlToDownload[0]);

                YouTubeExtractor ytEx = new YouTubeExtractor(getApplicationContext()) {
                    @Override
                    public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                        if (ytFiles != null) {
                            formatsToShowList = new ArrayList<>();

                            for (int i = 0, itag; i < ytFiles.size(); i++) {
                                itag = ytFiles.keyAt(i);
                                YtFile ytFile = ytFiles.get(itag);

                                if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                                    formatsToShowList = Helpers.AddFormatToList(ytFile, ytFiles, formatsToShowList);
                                }
                            }

                            //Download the first format that has a known height
                            for (YtFragmentedVideo ytFragmentedVideo : formatsToShowList) {
                                // Only the first format with a positive height is downloaded. If
                                // none qualifies, nothing happens and no message is shown.
                                if (ytFragmentedVideo.height > 0) {
                                    itemVideoUrlToDownload[0] = ytFragmentedVideo.videoFile.getUrl();

                                    //Download the video using AsyncTask
                                    try {
                                        ArticleVideoDownloaderAsyncTask articleVideoDownloaderAsyncTask = new ArticleVideoDownloaderAsyncTask(itemVideoUrlToDownload[0], ArticleViewActivity.this, Persistance.itemBeingViewed, ArticleViewActivity.this);
                                        articleVideoDownloaderAsyncTask.execute();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    break;
                                }
                            }
                        }
                    }
                };

                ytEx.extract(itemVideoUrlToDownload[0], false, false);

                //Not a YouTube video
            } else {
                try {
                    // An analytics event with the headline and system is logged before the
                    // download starts.
                    Answers.getInstance().logCustom(new CustomEvent("Share Article With Video")
                            .putCustomAttribute("Media Type", "Article")
                            .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                            .putCustomAttribute("System", Persistance.chosenItem.systemIcon));

                    //Check if the video is an m3u8 file

                    if(Persistance.itemBeingViewed.hdVideoUrl.endsWith("m3u8")){
                        // HLS playlists ending in "m3u8" go through PlaylistDownloader into one
                        // fixed file in the app's files directory, so each share overwrites the
                        // previous one. The dialog is shown first so that progress callbacks have
                        // a dialog to update.
                        ShowProgressHUDWithPercentageProgress();

                        String fileName = getApplicationContext().getFilesDir() + "/tordaza-share-video.mp4";
                        Log.d(TAG, "onMenuItemClick: filename is" + fileName);
                        // The download must be enabled before download is called. Its progress and
                        // completion come back through the DownloadListener callbacks above.
                        downloader = new PlaylistDownloader(Persistance.chosenItem.hdVideoUrl, this);
                        downloader.enableDownload();
                        downloader.download(fileName);
                    } else {
                        //Download the video using AsyncTask
                        ArticleVideoDownloaderAsyncTask articleVideoDownloaderAsyncTask = new ArticleVideoDownloaderAsyncTask(Persistance.itemBeingViewed.hdVideoUrl, ArticleViewActivity.this, Persistance.itemBeingViewed, ArticleViewActivity.this);
                        // Any other URL is downloaded by the video task, which reports back
                        // through the same short-URL delegate.
                        articleVideoDownloaderAsyncTask.execute();
                    }
                } catch (Exception ex) {
                    // If starting the download throws, the dialog is closed so it does not stay on
                    // screen.
                    HideProgressHUD();

                    ex.printStackTrace();
                }
            }
        }

        // Returns false for every item, including the ones it handled.
        return false;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Sets UK English. If the language data is missing or not supported, this is only
            // logged and nothing else changes.
            int result = textToSpeech.setLanguage(Locale.UK);

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.v(TAG, "Language is not available.");
            }
        }
    }

    /**
     * Toggles speech: a second call while speaking stops it. Nothing happens when
     * Persistance.chosenItem is null, which onDestroy sets.
     */
    public void ReadArticle() {
        if (Persistance.chosenItem != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            } else {
                // Joda's parse expects an ISO-8601 string and throws on anything else, and nothing
                // here catches that. The pattern gives the short weekday, the day, the full month
                // name, the year, "at", the 12-hour time, AM or PM and the time zone.
                String postedDate = DateTime.parse(Persistance.chosenItem.actualDate).toString(DateTimeFormat.forPattern("E, d MMMM yyyy 'at' h:mm a z"));
                // The spoken text is the headline, then the formatted date, then the article body,
                // each after a line break.
                String articleText = Persistance.chosenItem.headline + ".\n " + postedDate + "\n " + Persistance.chosenItem.articleText;
                StartReadingArticle(articleText);
            }
        }
    }

    /**
     * Splits the text into sentences with the default-locale BreakIterator and queues each one
     * with QUEUE_ADD so they play in order. For example, "Rain fell. Roads closed." is queued as
     * "Rain fell." and then "Roads closed.".
     */
    public void StartReadingArticle(String fullArticleText) {
        HashMap<String, String> params = null;

        List<String> sentences = new ArrayList<>();
        BreakIterator breakIterator = BreakIterator.getSentenceInstance();
        breakIterator.setText(fullArticleText);
        int start = breakIterator.first();
        for (int end = breakIterator.next();
             end != BreakIterator.DONE;
             start = end, end = breakIterator.next()) {
            // Trimming removes the spaces and newlines left between sentences.
            sentences.add(fullArticleText.substring(start, end).trim());
        }

        //Start speaking
        for (String sentence : sentences) {
            params = new HashMap<String, String>();
            // Each sentence's text is used as its utterance ID, so two identical sentences share
            // the same ID.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, sentence);
            textToSpeech.speak(sentence, TextToSpeech.QUEUE_ADD, params);
        }
    }

    private void ShareArticle() {
        // A link share passes no file URI and no MIME type. TaskCompletionResult then sends plain
        // text.
        GetShortUrlAsyncTask getShortUrlAsyncTask = new GetShortUrlAsyncTask(Persistance.chosenItem, null, null, "Share article using:", ShareType.Link, this);
        getShortUrlAsyncTask.execute(Persistance.chosenItem.systemArticleId, Persistance.chosenItem.itemUrl);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: shutting down tts");

        // Don't forget to shutdown tts!
        if (textToSpeech != null) {
            // The engine is stopped and then shut down to release it. The shared speaking flag and
            // the chosen item are cleared after that.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        Persistance.isSpeaking = false;

        // After this, ReadArticle does nothing until Persistance.chosenItem is set again.
        Persistance.chosenItem = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");

        // Leaving the screen ends speech. Speaking empty text with QUEUE_FLUSH discards the queued
        // sentences, and then stop halts the current one. API 21 and above use the four-argument
        // speak.
        if (textToSpeech.isSpeaking()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(null, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }

            textToSpeech.stop();
            Log.d(TAG, "onPause: Speaking stopped");
            Persistance.isSpeaking = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

        // Repeats the same flush and stop as onPause for the case where speech is still playing
        // when the activity stops.
        if (textToSpeech.isSpeaking()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(null, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }

            textToSpeech.stop();
            Log.d(TAG, "onStop: Speaking stopped");
            Persistance.isSpeaking = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void TaskCompletionResult(String shortUrl, ShareType shareType, TordaZaSection item, Uri fileUri, String fileContentType, String chooserTitle) {
        HideProgressHUD();

        String finalText = item.headline + " " + shortUrl + " via @samplenews";
        String subject = item.headline;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, finalText);

        //Image and Video
        if (shareType == ShareType.Image || shareType == ShareType.Video) {
            // Image and video shares attach the content URI with a read grant, so the receiving
            // app can open the file, and use the MIME type passed in, for example "video/mp4".
            // Link shares are sent as text/plain.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setType(fileContentType);
        } else {
            share.setType("text/plain");
        }

        // Always shows the system chooser, titled with the text given by the caller.
        startActivity(Intent.createChooser(share, chooserTitle));
    }
}
