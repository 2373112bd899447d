package com.tordaza.tordaza;

import com.tordaza.tordaza.Models.LiveVideoFeed;
import com.tordaza.tordaza.Models.NewsCategory;
import com.tordaza.tordaza.Models.TordaZaSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The state every screen shares for the life of the process: the catalog, the section on show,
 * the chosen story or channel, and what the last notification brought.
 */
public class Persistance {
    public static List<LiveVideoFeed> liveVideoFeeds;
    public static ArrayList<NewsCategory> newsCategories;
    public static ArrayList<NewsCategory> videoCategories;

    public static List<String> notifiedStories;
    public static String notificationStoredId;
    public static String notificationsCount;

    public static List<TordaZaSection> activeSection;
    public static Integer activeSectionId;
    public static Integer chosenSectionId;

    public static TordaZaSection chosenItem;
    public static TordaZaSection itemBeingViewed;
    public static LiveVideoFeed chosenLiveStream;
    public static Boolean isSpeaking = false;

    public static String currentShortUrl;
    public static Boolean waitingForShortUrl = false;
}
