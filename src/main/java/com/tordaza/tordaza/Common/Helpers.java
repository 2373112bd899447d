/*
 * Static helpers that fetch content from the news API with blocking Retrofit calls and write the
 * results into Persistance's static fields, plus formatting helpers that read those fields back. A
 * typical path is Authenticate for an AccessToken, then GetCategories, GetSection or
 * GetNotificationStories with that token. Each token-taking call builds a 'Type Token'
 * authorization header from it. GetActiveSectionName and GetArticleHtml depend on Persistance
 * fields being filled beforehand. The remaining methods map source strings to display names and
 * icons, turn ISO timestamps into relative text, group extracted YouTube formats, and register or
 * unregister devices for notifications.
 */
package com.tordaza.tordaza.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.YtFile;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Interface.TordaZaApi;
import com.tordaza.tordaza.Models.AccessToken;
import com.tordaza.tordaza.Models.AuthenticationRequest;
import com.tordaza.tordaza.Models.LiveVideoFeed;
import com.tordaza.tordaza.Models.NewsCategory;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;
import com.tordaza.tordaza.Models.NotificationRegistrationResult;
import com.tordaza.tordaza.Models.TordaZaCatalog;
import com.tordaza.tordaza.Models.TordaZaSection;
import com.tordaza.tordaza.Models.ShortUrlEntity;
import com.tordaza.tordaza.Models.YtFragmentedVideo;
import com.tordaza.tordaza.Persistance;
import com.tordaza.tordaza.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.Call;
import retrofit2.Response;

public class Helpers {
    private static final String TAG = "Helpers";

    /**
     * Format key looked up in ytFiles by AddFormatToList to pair a DASH video-only stream with a
     * separate audio stream.
     */
    private static final int ITAG_FOR_AUDIO = 140;
    /**
     * Turns the gap between two epoch-millisecond times into "About N unit ago", rounded to the
     * nearest unit, so 119000 ms gives "2 minutes".
     */
    @SuppressLint("DefaultLocale")
    private static String convertLongDateToAgoString(Long previous, Long current) {
        String agoStatement = "0 seconds";
        Long dateDifference = current - previous;
        DateTime prevDate = new DateTime(previous);

        Long oneMinuteAgoMilliseconds = Long.valueOf(1 * 60 * 1000);
        Long oneHourAgoMilliseconds = Long.valueOf(1 * 60 * 60 * 1000);
        Long oneDayAgoMilliseconds =  Long.valueOf(1 * 60 * 60* 24 * 1000);
        Long oneWeekAgoMilliseconds =  Long.valueOf(1 * 60 * 60* 24 * 7 * 1000);

        // Thresholds are checked from the smallest unit upward, so the first bound the gap falls
        // under picks the unit. Each branch divides down to that unit and rounds to the nearest
        // whole, e.g. 5,400,000 ms is 1.5 hours, which Math.round turns into 2, giving '2 hours'.
        if (dateDifference < oneMinuteAgoMilliseconds){
            double roundedDate = Math.round((double) dateDifference / 1000);
            // The singular word is used only when the rounded value is exactly 1, so 0 and 2 both
            // take the plural, e.g. 400 ms rounds to 0 and reads '0 seconds'.
            String improvedAgoStatement = roundedDate == 1 ? " second" : " seconds";
            // Math.round returns a long that is widened to double here, so %.0f prints it with no
            // decimal part.
            agoStatement = String.format("%.0f", roundedDate) + improvedAgoStatement;
        }
        else if (dateDifference < oneHourAgoMilliseconds){
            double roundedDate = Math.round((double) dateDifference / 1000 / 60);
            String improvedAgoStatement = roundedDate == 1 ? " minute" : " minutes";
            agoStatement = String.format("%.0f", roundedDate) +  improvedAgoStatement;
        }
        else if (dateDifference < oneDayAgoMilliseconds){
            double roundedDate = Math.round((double) dateDifference / 1000 / 60 / 60);
            String improvedAgoStatement = roundedDate == 1 ? " hour" : " hours";
            agoStatement = String.format("%.0f", roundedDate) +  improvedAgoStatement;
        }
        else if (dateDifference < oneWeekAgoMilliseconds){
            double roundedDate =Math.round((double) dateDifference / 1000 / 60 / 60 / 24);
            String improvedAgoStatement = roundedDate == 1 ? " day" : " days";
            agoStatement = String.format("%.0f", roundedDate) +  improvedAgoStatement;
        }
        else if (dateDifference >= oneWeekAgoMilliseconds){
            // Eight days gives 1 week, and eleven days gives 2 weeks.
            double roundedDate =  Math.round((double) dateDifference / 1000 / 60 / 60 / 24 / 7);
            String improvedAgoStatement = roundedDate == 1 ? " week" : " weeks";
            agoStatement = String.format("%.0f", roundedDate ) + improvedAgoStatement;
        }

        return "About " + agoStatement + " ago";
    }
    /**
     * Exchanges the credentials from TordaZaClient for an AccessToken through a blocking execute,
     * so it must run off the Android main thread. A network failure returns null. A non-2xx reply
     * also yields null, because Retrofit's body() is null for unsuccessful responses, so callers
     * must check before reading token.Type or token.Token.
     */
    public static AccessToken Authenticate(){
        AuthenticationRequest request = TordaZaClient.GetAuthRequest();


        Call<AccessToken> getAccessToken = TordaZaClient.GetApiClient().Authenticate(request);

        try {
            Response<AccessToken> response = getAccessToken.execute();
            return response.body();
        }
        catch (IOException ex){
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Fetches the whole catalog and returns OrganiseCatalogs' result. The token must be non-null,
     * since its fields form the authorization header before any request is made.
     */
    public static Boolean GetCategories(String tag, AccessToken token){
        Call<TordaZaCatalog> sectionsCall = TordaZaClient.GetApiClient().GetCompleteCatalog(token.Type + " " + token.Token);
        try{
            Response<TordaZaCatalog> sectionsResponse = sectionsCall.execute();
            // An unsuccessful response gives a null body, which OrganiseCatalogs turns into false.
            return OrganiseCatalogs(tag, sectionsResponse.body());
        }
        catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Splits catalog categories into Persistance.videoCategories and Persistance.newsCategories
     * and copies the live feeds across. A null catalog returns false and leaves Persistance
     * untouched.
     */
    private static Boolean OrganiseCatalogs(String tag, TordaZaCatalog catalog){
        Log.d(tag, "OrganiseCatalogs: Starting to organise catalogs");
        Boolean success = false;
        if(catalog != null){
            try {
                // The three shared lists are replaced before the loop, so any exception after this
                // point leaves them empty or partly filled while the method reports false.
                Persistance.liveVideoFeeds = new ArrayList<LiveVideoFeed>();
                Persistance.newsCategories = new ArrayList<NewsCategory>();
                Persistance.videoCategories = new ArrayList<NewsCategory>();

                for(int i =  0; i < catalog.newsCategories.size(); i++){
                    // Each category goes to exactly one list. The lowercased name is tested for
                    // containing VIDEO_STRING, so a name containing it anywhere counts as video.
                    if(catalog.newsCategories.get(i).name.toLowerCase().contains(Constants.VIDEO_STRING)){
                        Persistance.videoCategories.add(catalog.newsCategories.get(i));
                    }
                    else {
                        Persistance.newsCategories.add(catalog.newsCategories.get(i));
                    }
                }
                // This replaces the empty list assigned above with a reference to the catalog's
                // own list object.
                Persistance.liveVideoFeeds = catalog.liveVideoFeeds;
                success = true;

            }
            catch (Exception ex){
                ex.printStackTrace();
                success = false;
            }
        }
        return success;

    }
    /**
     * Loads the stories behind a notification into Persistance.activeSection and reports whether
     * that worked. A null storyIds returns false at once, with no analytics event or request, even
     * when a notificationId is given.
     */
    public static Boolean GetNotificationStories(String notificationId, List<String> storyIds, AccessToken token){
        Boolean success = false;
        if(storyIds != null){
            Answers.getInstance().logCustom(new CustomEvent("Fetch Notification Stories")
                    .putCustomAttribute("Media Type", "SectionList")
                    .putCustomAttribute("StoryCount", storyIds.size()));

            TordaZaApi api = TordaZaClient.GetApiClient();
            String bearer = token.Type + " " + token.Token;
            Call<List<TordaZaSection>> sectionCall ;

            // A non-empty notificationId selects the by-id request, and storyIds is then not sent.
            // Otherwise the explicit id list is sent.
            if(notificationId != null && !notificationId.isEmpty()){
                Log.d(TAG, "GetNotificationStories: USING NEW PATHWAY - MUCH BETTER");
                sectionCall  = api.GetNotifiedStoriesByNotificationId(bearer,notificationId);
            }
            else {
                Log.d(TAG, "GetNotificationStories: USING OLD PATHWAY - UNRELIABLE");

                if(storyIds == null){
                    if(Persistance.notifiedStories != null){
                        storyIds = Persistance.notifiedStories;
                    }
                    else{
                        storyIds = new ArrayList<>();
                    }
                }
                sectionCall = api.GetNotifiedStories(bearer, storyIds);
            }

            try {
                Response<List<TordaZaSection>> sectionResponse = sectionCall.execute();
                // Only a successful response overwrites activeSection. On an error status or
                // IOException the previous section content stays in place.
                if(sectionResponse.isSuccessful()){
                    List<TordaZaSection> stories = sectionResponse.body();
                    Log.d(TAG, "GetNotificationStories: got " + stories.size() + " stories from notifications");
                    Persistance.activeSection = stories;
                    Log.d(TAG, "GetNotificationStories: saved " + Persistance.activeSection.size() + " stories into activesection");
                    success = true;
                }
                else{
                    success = false;
                }
            }
            catch (IOException ex){
                ex.printStackTrace();
                success = false;
            }
        }
        return success;

    }
    /**
     * Replaces Persistance.activeSection with the content of one section. On an error status or
     * network failure it returns false and keeps the earlier content, so after a false result
     * activeSection need not match sectionId.
     */
    public static Boolean GetSection(Integer sectionId, AccessToken token){
        Boolean success = false;
        Call<List<TordaZaSection>> sectionsCall = TordaZaClient.GetApiClient().GetSectionContent(token.Type + " " + token.Token, sectionId);
        try{
            Response<List<TordaZaSection>> sectionsResponse = sectionsCall.execute();
            if(sectionsResponse.isSuccessful()){
                Persistance.activeSection  = sectionsResponse.body();
                success = true;

            }
            else{
                success = false;
            }
        }
        catch(IOException ex){
            ex.printStackTrace();
            success = false;
        }
        return success;
    }
    /**
     * Asks the API for a short code for one story and prepends a fixed base address to it. It
     * returns null on an error status or IOException, so callers must handle a missing link.
     */
    public static String ProcessShortUrlForStory(AccessToken token, String storyId){
        String shortUrl = null;

        Call<ShortUrlEntity> shortUrlCall = TordaZaClient.GetApiClient().FetchShortUrl(token.Type + " " + token.Token, storyId);
        try {
            Response<ShortUrlEntity> shortUrlResponse = shortUrlCall.execute();
            if(shortUrlResponse.isSuccessful()){
                shortUrl = "https://short.example/l/" + shortUrlResponse.body().shortUrl;
                Log.d(TAG, "ProcessShortUrlsForSection: Got shortURL for " + storyId + " - " + shortUrl);
            }
            else {
                shortUrl = null;
            }
        }
        catch (IOException ex){
            Log.e(TAG, "ProcessShortUrlForStory: Error fetching shorturl for id " + storyId);
            shortUrl = null;
        }

        return shortUrl;
    }
    /**
     * Trims and returns the excerpt when it has any characters. Only a zero-length excerpt gets
     * the placeholder, so one made only of spaces comes back as an empty string.
     */
    public static String GetExcerpt(TordaZaSection sectionStory){
        String excerptString = "Excerpt unavailable";
        if(sectionStory.excerpt.length() > 0){
            excerptString = sectionStory.excerpt.trim();
        }
        return excerptString;
    }
    /**
     * Same rule as GetExcerpt, applied to the headline: '  Title ' becomes 'Title', while ''
     * becomes the placeholder.
     */
    public static String GetHeadline(TordaZaSection sectionStory){
        String headLine = "Headline Unavailable";
        if(sectionStory.headline.length() > 0){
            headLine = sectionStory.headline.trim();
        }
        return headLine;
    }
    /**
     * Maps a source identifier to a display name by case-insensitive substring tests, taking the
     * first branch that matches and falling back to a default name. Order matters: a source
     * containing both 'yemen' and 'press' takes the 'yemen' branch because it is tested first.
     * Keep this chain in the same order as GetSourceSystemIcon so names and icons agree.
     */
    public static String GetSourceSystemName(String source){
        if(source.toLowerCase().contains("manar")){
            return "Al Manar";
        }
        else if(source.toLowerCase().contains("yemen")){
            return "Yemen Press News Agency";
        }
        else if(source.toLowerCase().contains("press")){
            return "Press TV";
        }
        else if(source.toLowerCase().contains("khamenei")){
            return "khamenei.ir (Official)";
        }
        else if(source.toLowerCase().contains("alalam")){
            return "Al Alam";
        }
        else if(source.toLowerCase().contains("islamicpulse")){
            return "Islamic Pulse";
        }
        else if(source.toLowerCase().contains("purestream")){
            return "Pure Stream";
        }
        else if(source.toLowerCase().contains("qomtv")){
            return "Qom TV";
        }
        else if(source.toLowerCase().contains("followersofthepure")){
            return"Followers of the Pure";
        }
        else if(source.toLowerCase().contains("lualua")){
            return "LuaLua TV";
        }
        else if(source.toLowerCase().contains("irna")){
            return "Islamic Republic News Agency";
        }
        else if(source.toLowerCase().contains("fars")){
            return "Fars News Agency";
        }
        else if(source.toLowerCase().contains("mehr")){
            return "Mehr News Agency";
        }
        else if(source.toLowerCase().contains("unews")){
            return "U-News Agency";
        }
        else if(source.toLowerCase().contains("tasnim")){
            return "Tasnim News Agency";
        }
        else if(source.toLowerCase().contains("aht")){
            return "American Herald Tribune";
        }
        else if(source.toLowerCase().contains("sana")){
            return "Syrian Arab News Agency (SANA)";
        }
        else if(source.toLowerCase().contains("ahed")){
            return "Al Ahed News";
        }
        else {
            return "Pure Wilayah";
        }

    }
    /**
     * Parses an ISO 8601 timestamp and describes its age relative to now, e.g. a time 90 minutes
     * ago gives 'About 2 hours ago'. Both instants reduce to epoch milliseconds, so the default
     * zone used for now does not change the difference. A string the Joda parser cannot read
     * throws IllegalArgumentException.
     */
    public static String GetFriendlyDate(String dateString){
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

        DateTime prevDate = parser.parseDateTime(dateString);
        DateTime nowDate = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        Long pDate = prevDate.getMillis();
        Long cDate = nowDate.getMillis();

        return convertLongDateToAgoString(pDate,cDate);
    }
    /**
     * Returns the icon matching the same substring chain as GetSourceSystemName, with a default
     * icon when nothing matches. The context only supplies the resources.
     */
    public static Drawable GetSourceSystemIcon(String source, Context activity){
        if(source.toLowerCase().contains("manar")){
            return activity.getResources().getDrawable(R.mipmap.system_almanar);
        }
        else if(source.toLowerCase().contains("yemen")){
            return activity.getResources().getDrawable(R.mipmap.system_yemenpress);
        }
        else if(source.toLowerCase().contains("press")){
            return activity.getResources().getDrawable(R.mipmap.system_presstv);
        }
        else if(source.toLowerCase().contains("khamenei")){
            return activity.getResources().getDrawable(R.mipmap.system_khamenei);
        }
        else if(source.toLowerCase().contains("alalam")){
            return activity.getResources().getDrawable(R.mipmap.system_alalam);
        }
        else if(source.toLowerCase().contains("islamicpulse")){
            return activity.getResources().getDrawable(R.mipmap.system_islamicpulse);
        }
        else if(source.toLowerCase().contains("purestream")){
            return activity.getResources().getDrawable(R.mipmap.system_purestream);
        }
        else if(source.toLowerCase().contains("qomtv")){
            return activity.getResources().getDrawable(R.mipmap.system_qomtv);
        }
        else if(source.toLowerCase().contains("followersofthepure")){
            return activity.getResources().getDrawable(R.mipmap.system_followersofthepure);
        }
        else if(source.toLowerCase().contains("lualua")){
            return activity.getResources().getDrawable(R.mipmap.system_lualuatv);
        }
        else if(source.toLowerCase().contains("irna")){
            return activity.getResources().getDrawable(R.mipmap.system_irna);
        }
        else if(source.toLowerCase().contains("fars")){

            return activity.getResources().getDrawable(R.mipmap.system_farsnews);
        }
        else if(source.toLowerCase().contains("mehr")){

            return activity.getResources().getDrawable(R.mipmap.system_mehrnews);
        }
        else if(source.toLowerCase().contains("unews")){

            return activity.getResources().getDrawable(R.mipmap.system_unews);
        }
        else if(source.toLowerCase().contains("tasnim")){

            return activity.getResources().getDrawable(R.mipmap.system_tasnim);
        }
        else if(source.toLowerCase().contains("aht")){

            return activity.getResources().getDrawable(R.mipmap.system_aht);
        }
        else if(source.toLowerCase().contains("sana")){

            return activity.getResources().getDrawable(R.mipmap.system_syriasana);
        }
        else if(source.toLowerCase().contains("ahed")){

            return activity.getResources().getDrawable(R.mipmap.system_alahed);
        }
        else{
            return activity.getResources().getDrawable(R.mipmap.system_tordaza);
        }
    }
    /**
     * Reads Persistance.activeSectionId, so the name follows whichever section was last stored
     * there.
     */
    public static String GetActiveSectionName(){
        return GetActiveSectionNameById(Persistance.activeSectionId);
    }
    /**
     * Resolves a section id to a display name. The notifications id gives a fixed label; otherwise
     * newsCategories is searched first, and videoCategories only if no news category matched. An
     * id found in neither list, or a call made while newsCategories is null, returns 'Latest
     * News'.
     */
    public static String GetActiveSectionNameById(Integer activeSection){
        String result = "Latest News";
        Boolean sectionNameFound = false;

        if(activeSection == Constants.NotificationsSectionId){
            result = "Notifications";
        }
        else{
            if(Persistance.newsCategories != null){
                for(NewsCategory category : Persistance.newsCategories){
                    // Both sides are unboxed to int, so equal ids match even when the Integer
                    // objects are different instances.
                    if(category.id.intValue() == activeSection){
                        result = category.name;
                        sectionNameFound = true;
                        break;
                    }
                }
                if(!sectionNameFound){
                    for(NewsCategory category : Persistance.videoCategories){
                        if(category.id.intValue() == activeSection){
                            result = category.name;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds a full HTML page for Persistance.itemBeingViewed, which must be set beforehand. The
     * trimmed article body, with two promotional phrases removed, is wrapped in a style block that
     * zeroes margins, spaces paragraphs and scales images to full width, followed by an empty
     * paragraph.
     */
    public static String GetArticleHtml(){

        String tordaZaBaseString = "<html><head><style>* {margin:0;padding:0;}p {\n" +
                "    padding-top: 2mm;\n" +
                "}img {\n" +
                "    width: 100%;\n" +
                "    height: auto;\n" +
                "}figcaption { font-style: italic; }</style></\n" +
                "head><body><p>";

        String articleBody = FixArticleString(Persistance.itemBeingViewed.articleHtml.trim());
        tordaZaBaseString = tordaZaBaseString + articleBody + "</p><p><br/></p>";
        return  tordaZaBaseString + "</body></html>";
    }

    /**
     * The removal is exact and case-sensitive, so other spellings stay in the text. FixArticleText
     * applies the same replacements for plain text.
     */
    private static String FixArticleString(String articleString) {

        articleString = articleString.replace("Following us on twitter @irnaenglish", "");
        articleString = articleString.replace("Follow us on Twitter IrnaEnglish", "");

        return articleString;
    }

    /**
     * Keeps only the last path segment of the given address as the video id and builds a watch
     * address from it. A path ending in /embed/abc123 gives v=abc123, and any query string is
     * dropped.
     */
    public static String FixYouTubeEmbeddedUrl(String suspectUrl){
        Uri url_parts = Uri.parse(suspectUrl);

        String videoId = url_parts.getLastPathSegment();
        String youTubeUrl = "http://youtube.com/watch?v=";

        return youTubeUrl + videoId;

    }

    /**
     * Adds one YtFragmentedVideo for ytFile to result and returns the same list, unless an entry
     * of that height already covers it. A known height is skipped when an existing entry of equal
     * height has no video file or the same frame rate. For example, 720p at 30 fps is added, a
     * later 720p at 60 fps is added too, and another 720p at 30 fps is skipped. Entries with
     * height -1 are never skipped.
     */
    public static List<YtFragmentedVideo> AddFormatToList(YtFile ytFile, SparseArray<YtFile> ytFiles, List<YtFragmentedVideo> result){
        int height = ytFile.getFormat().getHeight();

        if(height != -1) {

            for(YtFragmentedVideo lFormat : result) {

                if(lFormat.height != height) continue;

                if( lFormat.videoFile == null ||
                        lFormat.videoFile.getFormat().getFps() == ytFile.getFormat().getFps()) return result;
            }
        }

        YtFragmentedVideo frVideo = new YtFragmentedVideo();
        frVideo.height = height;

        // DASH files carry one track. A positive height means video, so the file at ITAG_FOR_AUDIO
        // is attached as audio, which is null if ytFiles lacks that key; otherwise the file is
        // stored as audio only. Non-DASH files are stored as videoFile with no separate audio.
        if(ytFile.getFormat().isDashContainer()){

            if(height > 0){
                frVideo.videoFile = ytFile;
                frVideo.audioFile = ytFiles.get(ITAG_FOR_AUDIO);
            }
            else{
                frVideo.audioFile = ytFile;
            }

        } else {
            frVideo.videoFile = ytFile;
        }

        result.add(frVideo);
        return result;
    }

    public static String GetChannelName(LiveVideoFeed video){
        return video.channelName + " (" + video.originalChannelName + ")";
    }
    public static String FixArticleText(String text){
        String result = text.replace("Following us on twitter @irnaenglish", "");
        result = result.replace("Follow us on Twitter IrnaEnglish", "");
        return result;
    }

    /**
     * Compares the device manufacturer string with a fixed value, ignoring case.
     */
    public static boolean isKindle() {
        return Build.MANUFACTURER.equalsIgnoreCase("amazon");
    }

    /**
     * Returns true for any result other than SUCCESS, so a missing, disabled or invalid Play
     * services install is reported the same as an outdated one.
     */
    public static boolean isOldGooglePlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Log.d(TAG, "isOldGooglePlayServices: resultCode == " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Fills a registration request with the push token and device build details. BASE_OS is read
     * only on API 23 and later, where that field exists. If anything throws, a request carrying
     * only the token is returned, so registration can still proceed.
     */
    public static NotificationRegistrationRequest CreateNotificationRegistrationRequestWithToken(String token){

        try{
            NotificationRegistrationRequest request = new NotificationRegistrationRequest();
            request.DeviceToken = token;
            request.Device = Build.DEVICE;
            request.DeviceBoard =  Build.BOARD;
            request.DeviceBootloader = Build.BOOTLOADER;
            request.DeviceHardware = Build.HARDWARE;
            request.DeviceManufacturer = Build.MANUFACTURER;
            request.DeviceProduct = Build.PRODUCT;
            request.DeviceType = Build.TYPE;
            request.DeviceAndroidCodeName = Build.VERSION.CODENAME;
            request.DeviceAndroidSDK = Build.VERSION.SDK_INT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                request.DeviceAndroidBaseOS =Build.VERSION.BASE_OS;
            }

            return request;
        }
        catch (Exception ex){
            NotificationRegistrationRequest request = new NotificationRegistrationRequest();
            request.DeviceToken = token;
            return request;
        }


    }
    /**
     * Sends the registration. A non-2xx reply is turned into an IOException so network and status
     * failures share one catch, which returns a result with IsError true and the exception message
     * in Result.
     */
    public static NotificationRegistrationResult RegisterForNotifications(AccessToken token, NotificationRegistrationRequest request){
        NotificationRegistrationResult result = new NotificationRegistrationResult();

        TordaZaApi api = TordaZaClient.GetApiClient();
        Call<NotificationRegistrationResult> regCall = api.RegisterForNotifications(token.Type + " " + token.Token, request);

        try{
            Response<NotificationRegistrationResult> response = regCall.execute();
            if(response.isSuccessful()){
                return response.body();
            }
            else{
                throw new IOException("Error registering for notifications");
            }
        }
        catch (IOException ex){
            result.IsError = true;
            result.Result = ex.getMessage();
            return result;
        }
    }
    /**
     * Works like RegisterForNotifications but removes a device token, with the same error
     * handling. The error body is logged before the status failure is converted.
     */
    public static NotificationRegistrationResult UnRegisterForNotifications(AccessToken token, String deviceToken){
        NotificationRegistrationResult result = new NotificationRegistrationResult();

        TordaZaApi api = TordaZaClient.GetApiClient();
        Call<NotificationRegistrationResult> regCall = api.UnRegisterForNotifications(token.Type + " " + token.Token, deviceToken);

        try{
            Response<NotificationRegistrationResult> response = regCall.execute();
            if(response.isSuccessful()){
                return response.body();
            }
            else{
                Log.d(TAG, "UnRegisterForNotifications: " + response.errorBody());
                throw new IOException("Error unregistering for notifications");
            }
        }
        catch (IOException ex){
            result.IsError = true;
            result.Result = ex.getMessage();
            return result;
        }
    }


    /**
     * Only builds and returns the explanatory text for the notification settings screen; no state
     * is read or changed.
     */
    public static String SetNotificationInformation() {

        StringBuilder sb = new StringBuilder();
        sb.append("The app (and you) will recieve notifications when our providers either release new stories or update existing ones.  This can vary from day to day, and indeed hour to hour.\n\n");
        sb.append("We will send you a single notification - per news cycle - if there is one or more new story, the notification will indicate the number of new stories.  You can then click the notification to view the new stories.\n\n");
        sb.append("This settings screen will allow you to enable or disable push notifications.\n\n");
        sb.append("If your notifications have gone a little out of sync and don't seem to be clearing out, you can use the button below to clear notifications.\n\n");
        sb.append("Thank you.\n\n");
        return sb.toString();
    }

}
