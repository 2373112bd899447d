package com.tordaza.tordaza.Constants;

public class Constants {
    /**
     * A category whose lower-cased name contains this is a video category.
     */
    public static final String VIDEO_STRING = "video";
    /**
     * The section the API serves as the latest news.
     */
    public static final int defaultSectionId = 1;
    /**
     * Not a category id: it marks the list of notified stories.
     */
    public static final int NotificationsSectionId = -313;

    // Prefs keys
    public static final String TordaZaNotificationsToken = "TordaZaNotificationsToken";
    public static final String NEW_NOTIFICATION_STORYIDS = "NEW_NOTIFICATION_STORYIDS";
    public static final String NEW_NOTIFICATION_STOREDID = "NEW_NOTIFICATION_STOREDID";
    public static final String NEW_NOTIFICATIONS_COUNT = "NEW_NOTIFICATIONS_COUNT";

    public static final String TordaZaNotificationsChannelId = "tordaza_news_notifications";
    public static final String TordaZaNotificationChannel = "New Stories";

    public static final String TordaZaShareUrl = "https://www.newsapp.example/app";
    public static final String AHT_BASE_URL = "https://www.americanherald.example/";
    /**
     * The Cast SDK's default media receiver.
     */
    public static final String GoogleCastRecieveAppId = "CC1AD845";
}
