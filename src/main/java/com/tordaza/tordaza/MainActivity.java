/*
 * MainActivity is the app's main screen: a scrolling list of stories for the active section, a
 * navigation drawer of news and video categories, search filtering, and a per-story popup for
 * opening, reading aloud and sharing. onCreate picks the layout and sets up text-to-speech, Cast
 * and the notification prompt. onStart and onRestart call PreparePageForDisplay, which starts a
 * background load and wires the toolbar, drawer and RecyclerView. When a load finishes,
 * GenerateSectionList copies Persistance.activeSection into TordaZaAdapter. Most state lives in
 * static Persistance fields such as chosenItem, activeSectionId, chosenSectionId and
 * notifiedStories, shared across the tasks, click handlers and callbacks.
 */
package com.tordaza.tordaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.AsyncTasks.ArticleImageDownloaderAsyncTask;
import com.tordaza.tordaza.AsyncTasks.ArticleVideoDownloaderAsyncTask;
import com.tordaza.tordaza.AsyncTasks.GetShortUrlAsyncTask;
import com.tordaza.tordaza.AsyncTasks.RegisterForNotificationsAsyncTask;
import com.tordaza.tordaza.AsyncTasks.UnRegisterForNotificationsAsync;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Common.TordaZaClient;
import com.tordaza.tordaza.Common.Utils;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Delegates.ShortUrlHelperTaskDelegate;
import com.tordaza.tordaza.Enumerations.ShareType;
import com.tordaza.tordaza.Enumerations.UserNotificationPreference;
import com.tordaza.tordaza.HlsMerge.Crypto.PlaylistDownloader;
import com.tordaza.tordaza.Interface.TordaZaApi;
import com.tordaza.tordaza.Models.AccessToken;
import com.tordaza.tordaza.Models.AuthenticationRequest;
import com.tordaza.tordaza.Models.NewsCategory;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;
import com.tordaza.tordaza.Models.TordaZaSection;
import com.tordaza.tordaza.Models.YtFragmentedVideo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The activity is the callback target for drawer item selection, text-to-speech start-up, playlist
 * download progress, cancelling the percentage progress dialog, and short-URL results from
 * GetShortUrlAsyncTask. All of these report back through the methods below rather than through
 * separate listener objects.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        TextToSpeech.OnInitListener,
        PlaylistDownloader.DownloadListener, DialogInterface.OnCancelListener, ShortUrlHelperTaskDelegate {
    private static final String TAG = "MainActivity";
    /**
     * top and index hold the saved scroll position: index is the adapter position of the first
     * visible row and top is that row's pixel offset below the list padding. -1 means nothing has
     * been saved, so no scroll is restored. They are static, so they outlive one activity instance
     * and carry over when the activity is recreated in the same process.
     */
    public static int top = -1;
    public static int index = -1;
    /**
     * Request code passed to startActivityForResult by onInviteClicked, so the invitation result
     * can be told apart from other activity results.
     */
    private static final int REQUEST_INVITE = 0;
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * One listener instance is created per activity. It is added in onResume and removed in
     * onDestroy, and it keeps mCastSession and the options menu in step with the Cast session.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener =
            new TordaZaSessionManagerListener();
    /**
     * dataList is the list the adapter actually binds, and search results replace it.
     * dataListOriginal is the unfiltered list that searches run against. The adapter constructor
     * and UpdateDataSet set both to the same list object.
     */
    private ArrayList<TordaZaSection> dataList;

    private boolean playWhenReady;

    private SimpleExoPlayer videoPlayer;
    private int currentWindow;
    private long playbackPosition;
    private boolean videoPlayerFullscreen;

    private FrameLayout fullScreenButton;
    private ImageView fullScreenIcon;
    private Dialog fullScreenDialog;

    private CastContext mCastContext;
    private CastSession mCastSession;
    private IntroductoryOverlay mIntroductoryOverlay;
    private SessionManager mSessionManager;
    private MenuItem mediaRouteMenuItem;
    private CastStateListener mCastStateListener;
    private MenuItem mQueueMenuItem;

    private TextToSpeech textToSpeech;

    private Toolbar toolbar;

    private ArrayList<TordaZaSection> dataListOriginal;
    /**
     * One ProgressDialog slot, shared by all the loading tasks and the video-share download. The
     * Show methods replace it with a new dialog whenever it is not showing, and HideProgressHUD
     * dismisses it.
     */
    private ProgressDialog hud;


    /**
     * Assigned in EnsureRecycleViewHasAdapter, where both orientation branches pick the same
     * LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private TordaZaAdapter adapter;
    private Toolbar mToolbar;
    private PopupMenu popupMenu;
    private LinearLayoutManager linearLayoutManager;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AuthenticationRequest authRequest;
    private TordaZaApi client;

    private static final int ITAG_FOR_AUDIO = 140;
    private List<YtFragmentedVideo> formatsToShowList;
    /**
     * Created anew for each HLS video share in onMenuItemClick. onCancel uses it to stop that
     * download when the user cancels the progress dialog.
     */
    private PlaylistDownloader downloader;
    private String youtubeVideoUrl;
    private GridLayoutManager gridLayoutManager;

    /**
     * These fields are filled at construction, before onCreate runs, so authRequest and client are
     * ready before any lifecycle method.
     */
    public MainActivity() {
        this.authRequest = TordaZaClient.GetAuthRequest();
        this.client = TordaZaClient.GetApiClient();
        playWhenReady = true;
        videoPlayerFullscreen = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // The isKindle check chooses between two layouts. Later findViewById calls for toolbar,
        // drawer_layout, nav_view, recycler_view_categories and swipe_refresh_layout need those
        // ids to exist in whichever layout is set here.
        if (Helpers.isKindle()) {
            setContentView(R.layout.activity_main_kindle);
        } else {
            setContentView(R.layout.activity_main);
        }

        // activeSectionId is static, so a section chosen earlier in the process is kept. Only a
        // null value falls back to the default section.
        if (Persistance.activeSectionId == null) {
            Persistance.activeSectionId = Constants.defaultSectionId;
        }
        linearLayoutManager = new LinearLayoutManager(this);
        // Passing the activity as the OnInitListener means onInit is called later, once the engine
        // is ready. onInit then calls ReadArticle, which does nothing while Persistance.chosenItem
        // is null.
        textToSpeech = new TextToSpeech(this, this);

        // Cast is set up only when isKindle is false and Play services are not old. Any exception
        // is logged and swallowed, so mSessionManager, mCastContext and mCastSession can stay
        // null. onResume, onDestroy and FinalPreparationForVideoPlayback check for that null
        // before using them.
        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                Log.d(TAG, "onCreate: Trying to initialize Cast - Google SDK seems ok");

                try {
                    mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
                    mCastContext = CastContext.getSharedInstance(this);
                    mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                } catch (Exception e) {
                    Log.w(TAG, "Hmm, cast unavailable, threw an exception " + e.getMessage());
                }

            }
        }

        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                // The notification check is gated the same way as Cast, so the prompt and the
                // Firebase calls are skipped entirely under the isKindle or old-Play-services
                // conditions.
                CheckForNotifications();
            } else {
                Log.d(TAG, "onCreate: Running old api services - no notifications or google services available.");
            }
        }

    }

    /**
     * The stored notification token decides the path. The exact value "DISABLE" means the user
     * declined. A value longer than 7 characters counts as already registered. Anything else,
     * including the empty default, counts as no opinion and shows the prompt. "DISABLE" is itself
     * 7 characters, so it could not pass the length test even if the equality check came second.
     */
    private void CheckForNotifications() {
        String tordaZaToken = Prefs.getString(Constants.TordaZaNotificationsToken, "");
        Log.e(TAG, "CheckForNotifications: " + tordaZaToken);

        UserNotificationPreference state = UserNotificationPreference.NO_OPINION_ON_NOTIFICATIONS;
        if (tordaZaToken.equals("DISABLE")) {
            Log.d(TAG, "CheckForNotifications: user doesn't want notifications so don't nag user");
            state = UserNotificationPreference.DISABLE_NOTIFICATIONS;
        } else {
            if (tordaZaToken.length() > 7) {
                Log.d(TAG, "CheckForNotifications: user has already registered for notifications, no need to nag them further");
                state = UserNotificationPreference.ENABLE_NOTIFICATIONS;
            } else {
                Log.d(TAG, "CheckForNotifications: user hasn't declared an opinion on notifications, so need to find out if they want notifications or not");
                state = UserNotificationPreference.NO_OPINION_ON_NOTIFICATIONS;
            }
        }

        // An already-registered user is registered again on every onCreate through
        // CheckNotificationsAreEnabled. A declined user gets no network call at all.
        switch (state) {
            case ENABLE_NOTIFICATIONS:
                CheckNotificationsAreEnabled();
                break;
            case NO_OPINION_ON_NOTIFICATIONS:
                GetUserPositionOnNotifications();
                break;
            case DISABLE_NOTIFICATIONS:
                break;
        }
    }

    /**
     * The single listener serves both buttons and tells them apart by the which argument. If the
     * dialog is dismissed without pressing either button, neither branch runs and nothing is
     * stored, so the question comes back on the next onCreate.
     */
    private void GetUserPositionOnNotifications() {
        Log.d(TAG, "GetUserPositionOnNotifications: ");

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        CheckNotificationsAreEnabled();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        CheckNotificationsAreDisabled();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Would you like to enable notifications?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    /**
     * Declining registers the current device token and, once its registration id is stored,
     * unregisters that id. This path relies on those tasks to record the declined state.
     */
    private void CheckNotificationsAreDisabled() {
        Log.d(TAG, "CheckNotificationsAreDisabled: ");
        // getInstanceId completes asynchronously. The success listener is added without an
        // executor, so it runs on the main thread, which is where AsyncTask.execute must be
        // called.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String deviceToken = instanceIdResult.getToken();
                        Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: FIREBASE TOKEN: " + deviceToken);
                        NotificationRegistrationRequest request = Helpers.CreateNotificationRegistrationRequestWithToken(deviceToken);
                        // The unregister task is started from this onPostExecute override, after
                        // super.onPostExecute, so it reads the token that the registration stored.
                        // Reading Prefs straight after execute() would still see the older value.
                        new RegisterForNotificationsAsyncTask(request, MainActivity.this) {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                String alreadyRegisteredToken = Prefs.getString(Constants.TordaZaNotificationsToken, "");
                                Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: GOT TOKEN: " + alreadyRegisteredToken);
                                new UnRegisterForNotificationsAsync(alreadyRegisteredToken, MainActivity.this).execute();
                            }
                        }.execute();
                        // These lines run right after the registration task is queued, so the
                        // logged Prefs value is the one from before either task has finished.
                        Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: REMOVED");
                        Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: ENSURING DISABLED");
                        Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: " + Prefs.getString(Constants.TordaZaNotificationsToken, ""));
                        Log.d(TAG, "CheckNotificationsAreDisabled: onSuccess: DONE and DONE - 7amdu lillah");
                    }
                });
    }

    private void CheckNotificationsAreEnabled() {
        Log.d(TAG, "CheckNotificationsAreEnabled: ");
        // Registers the current Firebase device token each time it is called, whether or not a
        // token is already stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String deviceToken = instanceIdResult.getToken();
                        Log.d(TAG, "onSuccess: FIREBASE TOKEN" + deviceToken);
                        NotificationRegistrationRequest request = Helpers.CreateNotificationRegistrationRequestWithToken(deviceToken);
                        new RegisterForNotificationsAsyncTask(request, MainActivity.this)
                                .execute();

                        // This read happens right after execute() queues the registration, so it
                        // logs the value stored before this registration completes.
                        String alreadyRegisteredToken = Prefs.getString(Constants.TordaZaNotificationsToken, "");
                        Log.d(TAG, "onSuccess: GOT TOKEN" + alreadyRegisteredToken);
                        Log.d(TAG, "onSuccess: DONE and DONE - 7amdu lillah");
                    }
                });

    }

    /**
     * Registration happens only when some value is already stored in the notifications token pref.
     * Any non-empty string passes this test, including "DISABLE". An empty pref only logs.
     */
    private void subscribeToPushService() {
        String tordaZaToken = Prefs.getString(Constants.TordaZaNotificationsToken, "");
        if (tordaZaToken.length() > 0) {
            Log.d(TAG, "subscribeToPushService: NEED TO REGISTER");
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String deviceToken = instanceIdResult.getToken();
                            NotificationRegistrationRequest request = Helpers.CreateNotificationRegistrationRequestWithToken(deviceToken);
                            new RegisterForNotificationsAsyncTask(request, MainActivity.this)
                                    .execute();
                        }
                    });
        } else {
            Log.d(TAG, "subscribeToPushService: ALREADY REGISTERED WITH TOKEN " + Prefs.getString(Constants.TordaZaNotificationsToken, ""));
        }
    }

    @Override
    public void onInit(int status) {
        // Initialisation failure skips reading entirely. A missing or unsupported UK English voice
        // is only logged, and reading is still attempted with whatever language the engine ends up
        // on.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.UK);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.v(TAG, "Language is not available.");
            }


            ReadArticle();
        }
    }

    /**
     * ReadArticle toggles: if the engine is speaking it stops, otherwise it reads
     * Persistance.chosenItem. The spoken text is the headline, then the date in the pattern
     * abbreviated weekday, day, full month name, year, the word "at", 12-hour time, AM/PM marker
     * and time zone, then the article text after Helpers.FixArticleText. actualDate must be in a
     * form that DateTime.parse accepts.
     */
    public void ReadArticle() {

        if (Persistance.chosenItem != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            } else {
                final String dateToReadOut = DateTime.parse(Persistance.chosenItem.actualDate).toString(DateTimeFormat.forPattern("E, d MMMM yyyy 'at' h:mm a z"));

                // The Answers custom event is logged before any speech is queued, so it records
                // the request even if speaking later fails.
                Answers.getInstance().logCustom(new CustomEvent("Read Article (TTS)")
                        .putCustomAttribute("Media Type", "Text to Speech")
                        .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                        .putCustomAttribute("System", Persistance.chosenItem.systemIcon));
                StartReadingArticle(Persistance.chosenItem.headline
                        + ".\n "
                        + dateToReadOut
                        + "\n "
                        + Helpers.FixArticleText(Persistance.chosenItem.articleText.trim()));
            }

        }
    }

    /**
     * StartReadingArticle splits the text at sentence boundaries and queues each piece with
     * QUEUE_ADD, so sentences are spoken in order after anything already queued. Each sentence
     * text also serves as its utterance id. For "Hi. Yo." the boundaries are 0, 4 and 7, which
     * give "Hi. " and "Yo."; after trimming, "Hi." and "Yo." are queued.
     */
    public void StartReadingArticle(String textToRead) {

        ArrayList<String> sentences = new ArrayList<>();
        BreakIterator iterator = BreakIterator.getSentenceInstance();
        iterator.setText(textToRead);
        int start = iterator.first();

        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()) {
            sentences.add(textToRead.substring(start, end).trim());
        }
        for (String utteranceId : sentences) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            textToSpeech.speak(utteranceId, TextToSpeech.QUEUE_ADD,
                    params);
        }
    }

    /**
     * Splits a comma-separated id string. "12,34" gives ["12", "34"]. "12," gives only ["12"],
     * because String.split drops trailing empty strings. ",12" keeps a leading empty string: ["",
     * "12"]. The caller passes only non-empty strings.
     */
    private ArrayList<String> GetListOfStoryIds(String notifiedStoryIds) {
        ArrayList<String> result;
        String[] items = notifiedStoryIds.split(",");
        result = new ArrayList<>(Arrays.asList(items));
        return result;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        // PreparePageForDisplay runs before super.onStart. After a restart, onRestart has already
        // called it, so it runs again here right after.
        PreparePageForDisplay();
        super.onStart();
    }

    /**
     * PreparePageForDisplay loads notified story ids from Prefs only when none are in memory. It
     * then takes one of three paths: notified stories present (load them), no cached section (full
     * load), or a cached section (redisplay only). A non-null but empty notifiedStories list skips
     * all of these, so no views are wired on that call. In every case it ends by restoring the
     * scroll position and clearing the chosen item.
     */
    private void PreparePageForDisplay() {
        if (Persistance.notifiedStories == null) {
            String preString = Prefs.getString(Constants.NEW_NOTIFICATION_STORYIDS, "");
            if (preString.length() > 0) {
                Persistance.notifiedStories = GetListOfStoryIds(preString);
            }
        }
        if (Persistance.notifiedStories != null) {
            if (Persistance.notifiedStories.size() > 0) {
                // The active section resets to the default before LoadNotificationDataAsyncTask
                // starts, since it switches it to the notifications section in the background.
                Persistance.activeSectionId = Constants.defaultSectionId;
                // Each load task is queued before the views are wired. That works because
                // onPostExecute runs later on the main thread, after this method has returned, by
                // which time EnsureRecycleViewHasAdapter has set recyclerView and adapter.
                // onPreExecute, however, runs right away inside execute(), so the HUD appears
                // first.
                LoadNotificationData();
                LoadUpMenu();
                EnsureRecycleViewHasAdapter();
                PrepareView();
                GenerateSectionList();
            }
        } else {
            if (Persistance.activeSection == null) {
                // With no cached section, LoadData fetches categories and the section. With a
                // cached section, the second branch redisplays Persistance.activeSection without a
                // network call.
                LoadData();
                LoadUpMenu();
                EnsureRecycleViewHasAdapter();
                PrepareView();
                GenerateSectionList();
            }else {
                LoadUpMenu();
                EnsureRecycleViewHasAdapter();
                PrepareView();
                GenerateSectionList();
            }
            // The notified-stories branch does not set the title here. GenerateSectionList and the
            // task's onPostExecute set it.
            getSupportActionBar().setTitle(Helpers.GetActiveSectionNameById(Persistance.activeSectionId));
        }
        // linearLayoutManager at this point is the new instance just created in
        // EnsureRecycleViewHasAdapter, so the saved offset is applied to the manager that is
        // attached to the list.
        if (index != -1) {
            // Restore previous state (including selected item index and scroll position)
            linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
        // Each time the page is shown, chosenItem and the speaking flag are reset, so a later
        // onInit or ReadArticle call will not read an item picked earlier.
        Persistance.isSpeaking = false;
        Persistance.chosenItem = null;
    }

    private void LoadNotificationData() {
        try {
            Log.d(TAG, "LoadNotificationData: ");
            // Only a failure to start the task is caught here. Errors inside the task are handled
            // by the task itself.
            new LoadNotificationDataAsyncTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart: ");
        // Restore previous state (including selected item index and scroll position)
        PreparePageForDisplay();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // The queue is flushed with an empty utterance and then stop() is called. The
        // four-argument speak exists only from API 21, hence the version split. The chosen item is
        // cleared only when speech was actually running.
        if (textToSpeech.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(null, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
            textToSpeech.stop();
            Log.d(TAG, "onStop: Speaking stopped");
            Persistance.isSpeaking = false;
            Persistance.chosenItem = null;
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();

        // save RecyclerView state
        index = linearLayoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) for an empty list,
        // which PreparePageForDisplay treats as nothing to restore. The offset subtracts the
        // list's top padding: a first child at top 40 with padding 16 is saved as 24, and
        // scrollToPositionWithOffset(index, 24) puts it back in the same place.
        View v = recyclerView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        Log.d(TAG, "onPause: ");
        // Same flush-then-stop sequence as onStop, so speech ends when the activity is only
        // paused, for example when ArticleViewActivity or a player is opened on top.
        if (textToSpeech.isSpeaking()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(null, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
            textToSpeech.stop();
            Log.d(TAG, "onPause: Speaking stopped");
            Persistance.isSpeaking = false;
            Persistance.chosenItem = null;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // mSessionManager is null when Cast set-up was skipped or failed, and then no listener is
        // registered.
        if (mSessionManager != null) {
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: shutting down tts");
        // shutdown() releases the speech engine. The instance must not be used again, and a new
        // activity creates its own in onCreate.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        Persistance.isSpeaking = false;
        Persistance.chosenItem = null;
        // Removal happens here, not in onPause, so session changes are still tracked while another
        // activity is in front.
        if (mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
        super.onDestroy();
    }

    public void PrepareView() {
        // Delegates with false. The boolean overload does not read its argument.
        PrepareView(false);
    }


    public void PrepareView(boolean wantSearchBar) {
        // setSupportActionBar must run before getSupportActionBar() is used for titles.
        // PrepareView is called on every PreparePageForDisplay, so the toolbar is re-bound each
        // time.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The scroll-to-top button is added once, and only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && findViewById(R.id.floating_button) == null) {
            // The button is inflated into the coordinator layout without attaching, then added
            // explicitly. Its click scrolls the list back to the first row. The findViewById check
            // relies on R.layout.floating_button giving the button the floating_button id.
            CoordinatorLayout coordinatorLayout = findViewById(R.id.main_coordinator_layout);
            FloatingActionButton button = (FloatingActionButton) LayoutInflater.from(this)
                    .inflate(R.layout.floating_button, coordinatorLayout, false);
            button.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_chevron_up)
                    .actionBarSize().color(Color.WHITE));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.scrollToPosition(0);
                }
            });
            button.setAlpha(.75f);
            coordinatorLayout.addView(button);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    public void RefreshData() {
        // Used by pull-to-refresh. It reloads only the current section, not the category lists.
        new RefreshDataAsyncTask().execute();
    }


    /**
     * Full reload: authenticate, fetch categories, then fetch the current section, with progress
     * shown in the HUD.
     */
    public void LoadData() {
        new LoadDataAsyncTask().execute();
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            downloader.cancelDownload();
            Toast.makeText(MainActivity.this, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            downloader.cancelDownload();
            Toast.makeText(MainActivity.this, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * If a dialog is already showing it is shown again unchanged, keeping whatever message it had.
     * Otherwise a fresh, non-cancelable "Loading ..." dialog replaces the old one, so back cannot
     * close it and it stays until HideProgressHUD.
     */
    public void ShowProgressHUD() {
        if (hud != null) {
            if (!hud.isShowing()) {
                hud = new ProgressDialog(this);
                hud.setMessage("Loading ...");
                hud.setCancelable(false);
                hud.show();
            } else {
                hud.show();
            }

        } else {
            hud = new ProgressDialog(this);
            hud.setMessage("Loading ...");
            hud.setCancelable(false);
            hud.show();

        }

    }

    /**
     * Same reuse rule as ShowProgressHUD. The fresh dialog can be cancelled with back but not by
     * touching outside, and cancelling calls onCancel, which stops the playlist download. Progress
     * is shown through the message text, which onProgressUpdate rewrites with each percentage.
     */
    public void ShowProgressHUDWithPercentageProgress() {
        if (hud != null) {
            if (!hud.isShowing()) {
                hud = new ProgressDialog(this);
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
            hud = new ProgressDialog(this);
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
     * If dismiss throws, for example because the dialog's window is gone, the reference is dropped
     * so the next Show call builds a new dialog.
     */
    public void HideProgressHUD() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hud = null;
        }
    }

    private void EnsureRecycleViewHasAdapter() {
        // Views are looked up again on every call, so the fields always point at the views of the
        // current layout.
        recyclerView = findViewById(R.id.recycler_view_categories);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::RefreshSectionData);

        // A new manager replaces the one made in onCreate. onPause and the scroll restore then
        // work on the manager attached to the list.
        linearLayoutManager = new LinearLayoutManager(this);


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display defaultDisplay = wm.getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();


        // Both rotation branches choose the same linear manager, so the list is a single column in
        // any orientation. For a rotation value outside the four constants, the previous
        // layoutManager is kept.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) // Is landscape
        {
            layoutManager = linearLayoutManager;
        } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) // is portrait
        {
            layoutManager = linearLayoutManager;
        }

        recyclerView.setLayoutManager(layoutManager);

        // The cast assumes Persistance.activeSection is an ArrayList. The adapter constructor also
        // sets this activity's dataList and dataListOriginal, so any earlier search filter is
        // dropped.
        if (Persistance.activeSection != null) {
            adapter = new TordaZaAdapter((ArrayList<TordaZaSection>) Persistance.activeSection);
        } else {
            adapter = new TordaZaAdapter(new ArrayList<TordaZaSection>());
        }
        recyclerView.setAdapter(adapter);

    }

    private void RefreshSectionData() {
        RefreshData();
    }


    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest. For example,
     * 16 dp on a display with density 2.0 gives 32 px.
     */
    public int dpToPx(int dp) {
        return Math.round(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getResources().getDisplayMetrics()));
    }


    /**
     * LoadUpMenu clears the drawer menu and rebuilds it. Group 0 holds About, Settings and Share,
     * all with item id 0, so onNavigationItemSelected tells them apart by title. News categories
     * go in group 1 and video categories in group 2, each with the category id as item id and the
     * list index as order. A submenu appears only once its category list has been loaded.
     */
    private void LoadUpMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        Menu menu = navigationView.getMenu();


        menu.clear();
        menu.add(0, 0, 0, "About").setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_info_circle).actionBarSize());
        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                menu.add(0, 0, 0, "Settings").setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_gears).actionBarSize());
            }
        }
        menu.add(0, 0, 0, "Share").setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_share_square).actionBarSize());

        if (Persistance.newsCategories != null) {
            // Access the SubMenu
            SubMenu subMenu = menu.addSubMenu("News");
            ArrayList<NewsCategory> list = Persistance.newsCategories;
            for (int i = 0; i < list.size(); i++) {
                NewsCategory item = list.get(i);
                MenuItem newItem = subMenu.add(1, item.id, i, item.name);
                newItem.setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_newspaper_o).actionBarSize());
            }
        }

        if (Persistance.videoCategories != null) {
            // Access the SubMenu
            SubMenu subMenu = menu.addSubMenu("Videos");
            ArrayList<NewsCategory> list = Persistance.videoCategories;
            for (int i = 0; i < list.size(); i++) {
                NewsCategory item = list.get(i);
                MenuItem newItem = subMenu.add(2, item.id, i, item.name);
                newItem.setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_video_camera).actionBarSize());
            }
            // 313 is used as both the id and the order of Live Channels. onNavigationItemSelected
            // checks for this id before treating an item as a section, so any category whose id is
            // 313 would also open the live streams screen.
            MenuItem introLiveStreamOption = subMenu.add(2, 313, 313, "Live Channels");
            introLiveStreamOption.setIcon(new IconDrawable(MainActivity.this, FontAwesomeIcons.fa_video_camera).actionBarSize());
        }
    }


    private void GenerateSectionList() {
        // GenerateSectionList does nothing until a section has been loaded. The title is set only
        // when both the action bar and the section name exist.
        if (Persistance.activeSection != null) {

            String sectionName = Helpers.GetActiveSectionName();
            if (getSupportActionBar() != null && sectionName != null) {
                getSupportActionBar().setTitle(sectionName);
            }

            // UpdateDataSet resets both the bound list and the search source, so an active search
            // filter is dropped when new data arrives.
            adapter.UpdateDataSet((ArrayList<TordaZaSection>) Persistance.activeSection);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it fall through to
        // the default back behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // The search view filters the adapter on every keystroke and on submit. Both callbacks
        // return false, so the SearchView's default handling also runs.
        // setMaxWidth(Integer.MAX_VALUE) lets the expanded search field take the full toolbar
        // width.
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //filter recycler view when query submitted
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                //filter recycler view when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });

        if (!Helpers.isKindle()) {
            if (!Helpers.isOldGooglePlayServices(this)) {
                // The Cast button and queue item are set up only under the same gating as Cast
                // set-up in onCreate. On the other path mQueueMenuItem stays null.
                mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                        menu, R.id.media_route_menu_item);
                mQueueMenuItem = menu.findItem(R.id.action_show_queue);
                showIntroductoryOverlay();
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, including those from the session listener, so the
        // queue entry is shown only while a connected Cast session exists. It assumes R.menu.main
        // contains action_show_queue.
        menu.findItem(R.id.action_show_queue).setVisible(mCastSession != null && mCastSession.isConnected());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any overlay still on screen is removed before a new one is built. Building is posted to the
     * main looper so it happens after the menu has been laid out and the Cast button view exists.
     * setSingleTime limits the overlay to a single showing.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            MainActivity.this, mediaRouteMenuItem)
                            .setTitleText(getString(R.string.introducing_cast))
                            .setOverlayColor(R.color.colorPrimary)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected: " + id);
        // Refresh reruns the full load, categories included, and consumes the event. The other ids
        // start their activities and then fall through to the superclass.
        if (id == R.id.action_refresh) {
            LoadData();
            return true;
        } else if (id == R.id.action_livestreams) {
            Intent myIntent = new Intent(this, LiveStreamActivity.class);
            this.startActivity(myIntent);
        } else if (id == R.id.action_show_queue) {
            Intent myIntent = new Intent(this, QueueListViewActivity.class);
            this.startActivity(myIntent);
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Fixed items are matched by title because all three share id 0, so changing a title
        // string in LoadUpMenu also needs a change here. A section item that is already active
        // causes no reload. Otherwise both the chosen and active ids are updated before the task
        // starts, because the task reads chosenSectionId.
        if (item.getGroupId() == 0) {
            if (item.getTitle().equals("About")) {
                Intent myIntent = new Intent(this, AboutActivity.class);
                this.startActivity(myIntent);
            }
            if (item.getTitle().equals("Settings")) {
                Intent myIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(myIntent);
            }
            if (item.getTitle().equals("Share")) {
                ShareApp();
            }
        } else {
            if (item.getItemId() == 313) {
                Intent myIntent = new Intent(this, LiveStreamActivity.class);
                this.startActivity(myIntent);
            } else {
                // activeSectionId is an Integer, so comparing it with the int item id unboxes it.
                if (!(Persistance.activeSectionId == item.getItemId())) {
                    Persistance.chosenSectionId = item.getItemId();
                    Persistance.activeSectionId = item.getItemId();

                    Answers.getInstance().logCustom(new CustomEvent("Loading New Section")
                            .putCustomAttribute("Media Type", "Section")
                            .putCustomAttribute("Section", Persistance.chosenSectionId.toString())
                    );


                    new LoadNewSectionDataAsync().execute();
                }
            }


        }

        // The drawer closes after every selection, including those that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void ShareApp() {
        // App sharing is a plain-text ACTION_SEND through a chooser, with the subject and body
        // also logged as an Answers custom event.
        String subjectText = "Pure Wilayah | Resistance Media in the Palm of Your Hand";
        String shareText = "The Pure Wilayah App - Resistance Media in the Palm of Your Hand " + Constants.TordaZaShareUrl + " via #tordaza";

        Answers.getInstance().logCustom(new CustomEvent("Share App")
                .putCustomAttribute("Media Type", "App")
                .putCustomAttribute("Subject", subjectText)
                .putCustomAttribute("Body", shareText)
        );


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(shareIntent, "Share this app using"));
    }

    private void onInviteClicked() {
        // Builds an app invitation intent from string resources plus a fixed deep link. Its result
        // comes back to onActivityResult under REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .setDeepLink(Uri.parse("https://www.newsapp.example/invite"))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();

        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The drawer menu is rebuilt whenever the requested orientation is changed through this
        // method.
        super.setRequestedOrientation(requestedOrientation);
        LoadUpMenu();
    }

    /**
     * ShowArticle assumes Persistance.chosenItem was set by the click that led here. The item is
     * copied to itemBeingViewed because chosenItem is cleared by PreparePageForDisplay and by the
     * speech-stop paths once this activity returns or pauses.
     */
    private void ShowArticle() {
        Answers.getInstance().logCustom(new CustomEvent("Show Article")
                .putCustomAttribute("Media Type", "Article")
                .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
        );


        Log.d(TAG, "ShowArticle: will show article saved in Persistance.chosenArticle, which has headline of '" + Persistance.chosenItem.headline + "'");
        Persistance.itemBeingViewed = Persistance.chosenItem;
        Intent articleViewerIntent = new Intent(this, ArticleViewActivity.class);
        startActivity(articleViewerIntent);
    }

    private void PlayVideo(TordaZaAdapter.SectionsViewHolder holder) {
        InitializeVideoPlayer(Persistance.chosenItem, holder);
    }

    private void InitializeVideoPlayer(final TordaZaSection section, TordaZaAdapter.SectionsViewHolder holder) {
        // A URL that lacks an http prefix gets "http:" prepended with no slashes, which suits URLs
        // that begin with two slashes. hdVideoUrl must not be null here. The play button that
        // leads here is shown only for URLs longer than 4 characters after trimming.
        String videoUrl = section.hdVideoUrl;
        // scheme-less urls get an http prefix
        final String finalVideoUrl = !videoUrl.startsWith("http") ? "http:" + videoUrl : videoUrl;
        FinalPreparationForVideoPlayback(finalVideoUrl, section, holder);
    }

    /**
     * Playback goes to Cast only when Cast is available and a connected session exists. In that
     * case a one-shot listener opens ExpandedControlsActivity on the first status update, and the
     * queue popup offers the media. In every other case LocalPlayerActivity is started, with
     * isLiveVideo set for URLs ending in .m3u8. If the Cast session has no RemoteMediaClient, the
     * method returns without playing anything.
     */
    public void FinalPreparationForVideoPlayback(String videoUrl, TordaZaSection section, TordaZaAdapter.SectionsViewHolder holder) {
        Log.d(TAG, "InitializeVideoPlayer: " + videoUrl);

        if (!Helpers.isKindle() && !Helpers.isOldGooglePlayServices(this) && mCastContext != null) {
                if (!Helpers.isOldGooglePlayServices(this)) {
                    // The session is re-read here instead of trusting the field, in case it
                    // changed without a listener callback.
                    mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                }
                if (mCastSession != null && mCastSession.isConnected()) {
                    Log.d(TAG, "FinalPreparationForVideoPlayback: WILL PLAY ON CAST URL " + videoUrl + " IMAGE " + section.imageUrl);
                    RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                    if (null == remoteMediaClient) {
                        return;
                    }
                    // The listener removes itself in its first onStatusUpdated, so the expanded
                    // controls open once per play request and not on every later status change.
                    remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                        @Override
                        public void onStatusUpdated() {
                            Intent intent = new Intent(MainActivity.this, ExpandedControlsActivity.class);
                            startActivity(intent);
                            remoteMediaClient.removeListener(this);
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
                    });
                    if (mCastSession != null && mCastSession.isConnected()) {

                        Answers.getInstance().logCustom(new CustomEvent("Play VOD Video (Cast)")
                                .putCustomAttribute("Media Type", "Article")
                                .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                                .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
                        );


                        // The popup is anchored to this row's menu icon and given a MediaInfo
                        // built from the prefixed URL. Loading or queueing on the receiver happens
                        // there.
                        Utils.showQueuePopup(this, holder.ivItemMenuDropDown, BuildMediaInfo(videoUrl));
                        return;
                    }
                } else {

                    Answers.getInstance().logCustom(new CustomEvent("Play VOD Video (Local)")
                            .putCustomAttribute("Media Type", "Article")
                            .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                            .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
                    );
                    Intent intent = new Intent(MainActivity.this, LocalPlayerActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("videoTitle", section.headline);
                    if (videoUrl.endsWith(".m3u8")) {
                        Log.d(TAG, "FinalPreparationForVideoPlayback: m3u8 PLAYING FILE " + videoUrl);
                        intent.putExtra("isLiveVideo", true);
                    } else {
                        Log.d(TAG, "FinalPreparationForVideoPlayback: mp4 PLAYING FILE " + videoUrl);
                        intent.putExtra("isLiveVideo", false);
                    }
                    startActivity(intent);
                }
        }
        else {

            Answers.getInstance().logCustom(new CustomEvent("Play VOD Video (Local)")
                    .putCustomAttribute("Media Type", "Article")
                    .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                    .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
            );
            Intent intent = new Intent(MainActivity.this, LocalPlayerActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("videoTitle", section.headline);
            if (videoUrl.endsWith(".m3u8")) {
                intent.putExtra("isLiveVideo", true);
            } else {
                intent.putExtra("isLiveVideo", false);
            }
            startActivity(intent);
        }

    }

    private MediaLoadOptions BuildMediaLoadOptions() {
        // Default load options, with no autoplay or start-position settings of its own.
        return new MediaLoadOptions.Builder().build();
    }

    /**
     * Cast loads the prefixed video URL as buffered content, typed as an HLS playlist when it ends
     * in .m3u8 and as mp4 otherwise.
     */
    private MediaInfo BuildMediaInfo(String videoUrl) {
        return new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(videoUrl.endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4")
                .setMetadata(BuildMetaData())
                .build();
    }

    private MediaMetadata BuildMetaData() {
        // Metadata comes from Persistance.chosenItem, not from the section passed in, so it relies
        // on the two being the same item. The subtitle pairs a fixed app label with the active
        // section's name. An image is attached only when imageUrl is non-null, so the receiver may
        // show no artwork.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, Persistance.chosenItem.headline);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Pure Wilayah" + " | " + Helpers.GetActiveSectionNameById(Persistance.activeSectionId));
        if (Persistance.chosenItem.imageUrl != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(Persistance.chosenItem.imageUrl)));
        }
        Log.d(TAG, "BuildMetaData: has images - " + movieMetadata.hasImages());

        return movieMetadata;
    }

    @Override
    public void TaskCompletionResult(String shortUrl, final ShareType shareType, TordaZaSection item, Uri fileUri, String fileContentType, String chooserTitle) {
        HideProgressHUD();

        String shareBody = item.headline + " " + shortUrl + " via @newsapp";
        String title = item.headline;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        if (shareType == ShareType.Image || shareType == ShareType.Video) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            sendIntent.setType(fileContentType);
        } else {
            sendIntent.setType("text/plain");
        }
        startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

// progress update

    @Override
    public void onProgressUpdate(int percent) {
        Log.d(TAG, "onProgressUpdate: " + percent);
        hud.setProgress(percent);
        hud.setMessage("Fetching Article Video " + percent + "% ...");
    }

    @Override
    public void onStartDownload(String url) {
        Log.d(TAG, "onStartDownload: downloading from " + url);
    }

    @Override
    public void onDownloadCompletedFully(String path) {
        Log.d(TAG, "onDownloadCompletedFully:  file is at " + path);
        hud.setMessage("Preparing ...");

        final TordaZaSection section = Persistance.chosenItem;
        Uri realVideoUri = FileProvider.getUriForFile(getApplicationContext(), "com.tordaza.tordaza", new File(path));

        new GetShortUrlAsyncTask(section, realVideoUri, "video/mp4", "Share Video using", ShareType.Video, this).execute(section.systemArticleId, section.itemUrl);
    }

    @Override
    public void onDownloadAborted() {
        Log.d(TAG, "onDownloadAborted: DOWNLOAD ABORTED BY USER");
    }


    /**
     * TordaZaAdapter binds the activity's dataList. It is also the popup menu's click listener and
     * provides the search Filter, and it reads and writes the outer activity's fields directly
     * rather than keeping lists of its own.
     */
    public class TordaZaAdapter extends RecyclerView.Adapter<TordaZaAdapter.SectionsViewHolder> implements PopupMenu.OnMenuItemClickListener, Filterable {


        public TordaZaAdapter(ArrayList<TordaZaSection> dataList) {
            MainActivity.this.dataList = dataList;
            dataListOriginal = dataList;
        }


        public void UpdateDataSet(ArrayList<TordaZaSection> dataList) {
            MainActivity.this.dataList = dataList;
            dataListOriginal = dataList;

        }

        /**
         * Every action works on Persistance.chosenItem, which the row's menu-icon click set before
         * showing the popup. Returning false leaves the event unconsumed, though each branch has
         * already acted.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() == R.id.popup_open_article) {
                ShowArticle();
            } else if (item.getItemId() == R.id.popup_read_article) {
                Log.d(TAG, "onMenuItemClick: Would read article");
                // The read item is removed and re-added with a new title, which keeps its group,
                // id and order. ReadArticle then toggles speech for the chosen item.
                if (textToSpeech.isSpeaking()) {
                    popupMenu.getMenu().removeItem(item.getItemId());
                    item.setTitle("Stop Reading");
                    popupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                } else {
                    popupMenu.getMenu().removeItem(item.getItemId());
                    item.setTitle("Read Article");
                    popupMenu.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
                }
                ReadArticle();
            } else if (item.getItemId() == R.id.popup_share_article) {
                ShareArticle();
            } else if (item.getItemId() == R.id.popup_share_article_image) {
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Share Article With Image")
                            .putCustomAttribute("Media Type", "Article")
                            .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                            .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
                    );

                    // The image task downloads imageUrl and reports through this activity as
                    // ShortUrlHelperTaskDelegate, ending in TaskCompletionResult.
                    ArticleImageDownloaderAsyncTask task = new ArticleImageDownloaderAsyncTask(Persistance.chosenItem.imageUrl, MainActivity.this, Persistance.chosenItem, MainActivity.this);
                    task.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getItemId() == R.id.popup_share_article_video) {
                Answers.getInstance().logCustom(new CustomEvent("Share Article With Video")
                        .putCustomAttribute("Media Type", "Article")
                        .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                        .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
                );

                String url = Persistance.chosenItem.hdVideoUrl;
                try {
                    // HLS playlists, tested with a plain "m3u8" suffix, are merged by
                    // PlaylistDownloader into one mp4 in the app's files directory. That file is
                    // deleted first so nothing left from an earlier share remains. Other URLs go
                    // through ArticleVideoDownloaderAsyncTask. Any exception hides the HUD shown
                    // for the HLS path.
                    if (Persistance.chosenItem.hdVideoUrl.endsWith("m3u8")) {
                        ShowProgressHUDWithPercentageProgress();

                        if (new File(getApplicationContext().getFilesDir(), "tordaza-share-video.mp4").getAbsoluteFile().exists()) {
                            new File(getApplicationContext().getFilesDir(), "tordaza-share-video.mp4").getAbsoluteFile().delete();
                        }
                        String filename = getApplicationContext().getFilesDir() + "/tordaza-share-video.mp4";
                        Log.d(TAG, "onMenuItemClick: filename is" + filename);
                        downloader = new PlaylistDownloader(Persistance.chosenItem.hdVideoUrl, MainActivity.this);
                        downloader.enableDownload();
                        downloader.download(filename);
                    } else {
                        ArticleVideoDownloaderAsyncTask task = new ArticleVideoDownloaderAsyncTask(Persistance.chosenItem.hdVideoUrl, MainActivity.this, Persistance.chosenItem, MainActivity.this);
                        task.execute();
                    }
                } catch (Exception e) {
                    HideProgressHUD();
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Link shares skip any file download. The short URL task calls TaskCompletionResult, which
         * builds the chooser.
         */
        private void ShareArticle() {
            Answers.getInstance().logCustom(new CustomEvent("Share Article")
                    .putCustomAttribute("Media Type", "Article")
                    .putCustomAttribute("Headline", Persistance.chosenItem.headline)
                    .putCustomAttribute("System", Persistance.chosenItem.systemIcon)
            );

            new GetShortUrlAsyncTask(Persistance.chosenItem, null, null, "Share article using:", ShareType.Link, MainActivity.this).execute(Persistance.chosenItem.systemArticleId, Persistance.chosenItem.itemUrl);
        }

        @Override
        public SectionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_stories_item, parent, false);
            return new SectionsViewHolder(v);
        }

        /**
         * Each listener reads holder.getAdapterPosition() at click time instead of using the bound
         * position, so it picks the item now in that row even after the list has been filtered or
         * changed. Every tap target sets Persistance.chosenItem first, because ShowArticle,
         * PlayVideo and the popup all read it.
         */
        @Override
        public void onBindViewHolder(final SectionsViewHolder holder, int position) {


            final TordaZaSection piece = dataList.get(position);
            String headline = Helpers.GetHeadline(piece);
            String excerpt = Helpers.GetExcerpt(piece);

            holder.txtHeadline.setText(headline);
            holder.txtHeadline.setOnClickListener(new View.OnClickListener() {
                                                      public void onClick(View v) {

                                                          final int position = holder.getAdapterPosition();
                                                          Persistance.chosenItem = dataList.get(position);
                                                          ShowArticle();
                                                      }
                                                  }
            );
            holder.txtDatePublished.setText(Helpers.GetFriendlyDate(piece.actualDate));
            holder.txtExcerpt.setText(excerpt);
            holder.txtExcerpt.setOnClickListener(new View.OnClickListener() {
                                                     public void onClick(View v) {
                                                         final int position = holder.getAdapterPosition();
                                                         Persistance.chosenItem = dataList.get(position);
                                                         ShowArticle();
                                                     }
                                                 }
            );
            holder.txtSourceProvider.setText(Helpers.GetSourceSystemName(piece.systemIcon));
            holder.ivSourceIcon.setImageDrawable(Helpers.GetSourceSystemIcon(piece.systemIcon, MainActivity.this));
            // URLs that already start with http load as they are. Other non-empty values get an
            // "http:" prefix. A null or empty imageUrl makes no Picasso call for this bind.
            if (piece.imageUrl != null && piece.imageUrl.startsWith("http")) {
                Picasso.get().load(piece.imageUrl).placeholder(R.drawable.purewilayahplaceholder).into(holder.ivStoryImage);
            } else {
                if (piece.imageUrl != null && piece.imageUrl.length() > 0) {
                    String theMainPhotoUrl = "http:" + piece.imageUrl;
                    Picasso.get().load(theMainPhotoUrl).placeholder(R.drawable.purewilayahplaceholder).into(holder.ivStoryImage);
                }
            }
            holder.ivStoryImage.setOnClickListener(new View.OnClickListener() {
                                                       public void onClick(View v) {
                                                           final int position = holder.getAdapterPosition();
                                                           Persistance.chosenItem = dataList.get(position);
                                                           ShowArticle();
                                                       }
                                                   }
            );
            // The play button is visible only for a video URL longer than 4 characters after
            // trimming. For example, "  abc " trims to 3 characters and hides it. INVISIBLE keeps
            // the button's space in the row.
            if (piece.hdVideoUrl != null) {
                if (piece.hdVideoUrl.trim().length() > 4) {
                    holder.ivPlayVideo.setVisibility(View.VISIBLE);
                    holder.ivPlayVideo.setOnClickListener(new View.OnClickListener() {
                                                              public void onClick(View v) {
                                                                  final int position = holder.getAdapterPosition();
                                                                  Persistance.chosenItem = dataList.get(position);
                                                                  PlayVideo(holder);
                                                              }
                                                          }
                    );
                } else {
                    holder.ivPlayVideo.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ivPlayVideo.setVisibility(View.INVISIBLE);
            }

            holder.ivItemMenuDropDown.setOnClickListener(new View.OnClickListener() {
                                                             public void onClick(View v) {
                                                                 final int position = holder.getAdapterPosition();
                                                                 Persistance.chosenItem = dataList.get(position);
                                                                 // A new PopupMenu is built on each tap. The read
                                                                 // item's title reflects whether speech is running,
                                                                 // and the share-video entry is removed when the item
                                                                 // has no video URL, whether null or empty.
                                                                 popupMenu = new PopupMenu(MainActivity.this, v);
                                                                 popupMenu.setOnMenuItemClickListener(TordaZaAdapter.this);
                                                                 popupMenu.inflate(R.menu.article_popup_menu);

                                                                 MenuItem readItem = popupMenu.getMenu().findItem(R.id.popup_read_article);


                                                                 if (textToSpeech.isSpeaking()) {
                                                                     popupMenu.getMenu().removeItem(readItem.getItemId());
                                                                     readItem.setTitle("Stop Reading Article");
                                                                     popupMenu.getMenu().add(readItem.getGroupId(), readItem.getItemId(), readItem.getOrder(), readItem.getTitle());
                                                                 } else {
                                                                     popupMenu.getMenu().removeItem(readItem.getItemId());
                                                                     readItem.setTitle("Read Article");
                                                                     popupMenu.getMenu().add(readItem.getGroupId(), readItem.getItemId(), readItem.getOrder(), readItem.getTitle());
                                                                 }

                                                                 if (Persistance.chosenItem.hdVideoUrl == null) {
                                                                     popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                                                                 }

                                                                 try {
                                                                     if (Persistance.chosenItem.hdVideoUrl != null && Persistance.chosenItem.hdVideoUrl.length() == 0) {
                                                                         popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                                                                     }

                                                                 } catch (Exception ex) {
                                                                     popupMenu.getMenu().removeItem(R.id.popup_share_article_video);
                                                                 }

                                                                 popupMenu.show();
                                                             }
                                                         }
            );
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return (null != dataList ? dataList.size() : 0);
        }

        @Override
        public Filter getFilter() {
            // Headline and excerpt are compared in lower case. systemIcon is compared as stored,
            // against the lowercased query, so it matches only where its own text is already lower
            // case. For example, the query "War" becomes "war" and matches "war" in any of the
            // three fields.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // Runs on a background thread, so only the result carries the list;
                    // publishResults swaps it in on the main thread. An empty query restores the
                    // full list rather than filtering, which is what clearing the search box
                    // relies on.
                    FilterResults filterResults = new FilterResults();
                    if (charString.isEmpty()) {
                        filterResults.values = dataListOriginal;
                    } else {
                        ArrayList<TordaZaSection> filteredList = new ArrayList<>();
                        for (TordaZaSection section : dataListOriginal) {

                            // match on headline, excerpt or source system
                            if (section.headline.toLowerCase().contains(charString.toLowerCase()) ||
                                    section.excerpt.toLowerCase().contains(charString.toLowerCase()) ||
                                    section.systemIcon.contains(charString.toLowerCase())) {
                                filteredList.add(section);
                            }
                        }

                        filterResults.values = filteredList;
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Only the bound list is replaced. dataListOriginal keeps the full list, so
                    // each new query filters the whole set rather than the previous results.
                    dataList = (ArrayList<TordaZaSection>) filterResults.values;

                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the row's views, looked up once per inflated row so binding does not repeat
         * findViewById.
         */
        class SectionsViewHolder extends RecyclerView.ViewHolder {
            TextView txtHeadline;
            TextView txtDatePublished;
            TextView txtExcerpt;
            TextView txtSourceProvider;
            ImageView ivSourceIcon;
            ImageView ivItemMenuDropDown;
            ImageView ivStoryImage;
            ImageView ivPlayVideo;

            SectionsViewHolder(View view) {
                super(view);

                this.txtHeadline = view.findViewById(R.id.txtHeadline);
                this.txtDatePublished = view.findViewById(R.id.txtPostedDate);
                this.txtExcerpt = view.findViewById(R.id.txtExcerpt);
                this.txtSourceProvider = view.findViewById(R.id.txtSourceProvider);
                this.ivSourceIcon = view.findViewById(R.id.ivSourceIcon);
                this.ivItemMenuDropDown = view.findViewById(R.id.ivItemMenuIcon);
                this.ivStoryImage = view.findViewById(R.id.ivStoryImage);
                this.ivPlayVideo = view.findViewById(R.id.ivPlayVideo);

            }
        }
    }


    /**
     * Pull-to-refresh task. It fetches the chosen section, or the default when none is chosen, and
     * shows no HUD. The swipe indicator is stopped in onPostExecute, and the list is regenerated
     * from Persistance.activeSection even if authentication failed.
     */
    private class RefreshDataAsyncTask extends AsyncTask<Void, Void, Void> {
        private Boolean isNotificationPage = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            GenerateSectionList();
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.scrollToPosition(0);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {


            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // isNotificationPage starts false, so this path authenticates and loads the section. A
            // null token leaves the cached data in place.
            if (!isNotificationPage) {
                AccessToken accessToken = Helpers.Authenticate();
                if (accessToken != null) {

                    Integer thisSectionId = Constants.defaultSectionId;
                    if (Persistance.chosenSectionId != null) {
                        thisSectionId = Persistance.chosenSectionId;
                    }

                    Helpers.GetSection(thisSectionId, accessToken);
                }
            }
            return null;
        }
    }

    /**
     * LoadNewSectionDataAsync loads one section after a drawer selection, with progress text in
     * the HUD. doInBackground stores its results through Helpers.GetSection, and onPostExecute
     * rebuilds the list from Persistance.activeSection and scrolls to the top.
     */
    private class LoadNewSectionDataAsync extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            ShowProgressHUD();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            publishProgress("Finishing ...");
            // The list is rebuilt only while the HUD is still showing. In both cases the HUD is
            // then dismissed.
            if (hud.isShowing()) {
                GenerateSectionList();
                recyclerView.scrollToPosition(0);
            }
            HideProgressHUD();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Messages arrive on the main thread, where the dialog can be updated. values[0] is
            // always the single string passed to publishProgress.
            hud.setMessage(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {

            publishProgress("Authenticating ...");
            AccessToken accessToken = Helpers.Authenticate();
            publishProgress("Authenticated ...");
            if (accessToken != null) {
                Log.d(TAG, "doInBackground: (Section) chosenSectionId " + Persistance.chosenSectionId);
                Integer thisSectionId = Constants.defaultSectionId;
                if (Persistance.chosenSectionId != null) {
                    thisSectionId = Persistance.chosenSectionId;
                }
                String thisSectionString = Helpers.GetActiveSectionNameById(thisSectionId);
                Log.d(TAG, "doInBackground: thisSectionString == " + thisSectionString);
                publishProgress("Loading '" + thisSectionString + "' ...");
                Boolean thisResult = Helpers.GetSection(thisSectionId, accessToken);
                publishProgress("Processing '" + Helpers.GetActiveSectionNameById(thisSectionId) + "' ...");
                if (thisResult) {
                    publishProgress("Completed '" + Helpers.GetActiveSectionNameById(thisSectionId) + "' ...");
                }
            }
            return null;
        }
    }

    /**
     * LoadDataAsyncTask does a full load: authenticate, fetch categories, then fetch the section
     * only if the categories succeeded. onPostExecute rebuilds the drawer as well as the list,
     * since the category submenus depend on the fetched lists.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, String, Void> {
        private Boolean isNotificationPage = false;

        @Override
        protected void onPreExecute() {
            try {
                // Failure to show the HUD is swallowed so the load still runs.
                ShowProgressHUD();
            } catch (Exception e) {
                e.printStackTrace();

            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            hud.setMessage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            publishProgress("Finishing ...");
            if (hud.isShowing()) {
                LoadUpMenu();
                GenerateSectionList();
                recyclerView.scrollToPosition(0);
            }
            HideProgressHUD();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "doInBackground: " + isNotificationPage);
            if (!isNotificationPage) {
                publishProgress("Authenticating ...");
                AccessToken accessToken = Helpers.Authenticate();
                publishProgress("Authenticated ...");
                if (accessToken != null) {
                    publishProgress("Getting categories ...");
                    Boolean categoryResult = Helpers.GetCategories("MainActivity", accessToken);
                    publishProgress("Got categories ...");
                    if (categoryResult) {
                        Integer thisSectionId = Constants.defaultSectionId;
                        if (Persistance.chosenSectionId != null) {
                            thisSectionId = Persistance.chosenSectionId;
                        }
                        publishProgress("Loading '" + Helpers.GetActiveSectionNameById(thisSectionId) + "' ...");
                        Boolean thisResult = Helpers.GetSection(thisSectionId, accessToken);
                        publishProgress("Loaded '" + Helpers.GetActiveSectionNameById(thisSectionId) + "' ...");
                        if (thisResult) {
                            publishProgress("Completed '" + Helpers.GetActiveSectionNameById(thisSectionId) + "' ...");
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * LoadNotificationDataAsyncTask loads categories and then the notified stories. On success it
     * switches activeSectionId to the notifications section from the background thread, and on
     * authentication failure it clears notifiedStories. Its onPreExecute shows the HUD inside
     * execute(), before PreparePageForDisplay wires the views.
     */
    private class LoadNotificationDataAsyncTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            ShowProgressHUD();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // hud is checked here because HideProgressHUD may have set it to null after a
                // failed dismiss.
                if (hud != null) {
                    hud.setMessage(values[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            publishProgress("Finishing ...");
            if (hud.isShowing()) {
                // Clearing the in-memory list stops the next PreparePageForDisplay from reloading
                // from memory. It will still rebuild the list from Prefs if the stored ids are
                // still there.
                Persistance.notifiedStories = null;
                LoadUpMenu();
                GenerateSectionList();
                recyclerView.scrollToPosition(0);
            }
            HideProgressHUD();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            publishProgress("Authenticating ...");
            AccessToken accessToken = Helpers.Authenticate();
            publishProgress("Authenticated ...");
            if (accessToken != null) {
                publishProgress("Getting categories ...");
                Helpers.GetCategories("MainActivity", accessToken);
                publishProgress("Got categories ...");
                publishProgress("Loading Notified Stories ...");
                // The stored notification id and the id list are passed as they are, and
                // GetNotificationStories is expected to fill Persistance.activeSection for
                // GenerateSectionList.
                Helpers.GetNotificationStories(Persistance.notificationStoredId, Persistance.notifiedStories, accessToken);
                publishProgress("Loaded Notified Stories ...");
                Persistance.activeSectionId = Constants.NotificationsSectionId;
            } else {
                Persistance.notifiedStories = null;
            }
            return null;
        }
    }


    /**
     * TordaZaSessionManagerListener keeps mCastSession equal to the active Cast session and calls
     * invalidateOptionsMenu on start, resume and end. That makes onPrepareOptionsMenu show or hide
     * the queue item. The other callbacks are left empty.
     */
    private class TordaZaSessionManagerListener implements SessionManagerListener<CastSession> {


        @Override
        public void onSessionEnded(CastSession session, int error) {
            // The field is cleared only when the ending session is the one being tracked, so an
            // end event for some other session leaves the current one in place.
            if (session == mCastSession) {
                mCastSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mCastSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }


        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mCastSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }


}
