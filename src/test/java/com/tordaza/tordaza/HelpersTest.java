/*
 * Checks the static Helpers against the stub API: relative "About N units ago" dates, source
 * display names, catalog loading into Persistance with section names by id, excerpt and headline
 * fallbacks, and a refused sign-in. The date test fixes Joda's clock, and tearDown puts it back on
 * the system clock before stopping the host.
 */
package com.tordaza.tordaza;

import android.support.v7.widget.RecyclerView;

import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Models.NewsCategory;
import com.tordaza.tordaza.Models.TordaZaSection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubapi.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Restores the system clock so a fixed time cannot leak into later tests in the same
        // process.
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.stop();
    }

    private static String friendlyDateOf(long millisAgo) {
        // The offset is taken from Joda's current millis, so the fixed clock applies. The date is
        // passed as DateTime's ISO text.
        return Helpers.GetFriendlyDate(new DateTime(DateTimeUtils.currentTimeMillis() - millisAgo).toString());
    }

    @Test
    public void friendlyDateNamesTheLargestWholeUnitInSingularOrPlural() {
        // All cases below are measured from this fixed instant.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2018, 8, 30, 12, 0).getMillis());
        long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour;
        assertEquals("About 1 second ago", friendlyDateOf(second));
        assertEquals("About 59 seconds ago", friendlyDateOf(59 * second));
        // 119 seconds reads as 2 minutes, not the 1 a floor of 119 / 60 would give.
        assertEquals("About 2 minutes ago", friendlyDateOf(minute + 59 * second));
        assertEquals("About 5 minutes ago", friendlyDateOf(5 * minute));
        assertEquals("About 1 hour ago", friendlyDateOf(hour));
        assertEquals("About 23 hours ago", friendlyDateOf(23 * hour));
        assertEquals("About 1 day ago", friendlyDateOf(day));
        assertEquals("About 6 days ago", friendlyDateOf(6 * day));
        // 8 days already reads as 1 week, while 6 days stays in days.
        assertEquals("About 1 week ago", friendlyDateOf(8 * day));
        assertEquals("About 3 weeks ago", friendlyDateOf(21 * day));
    }

    @Test
    public void sourceNameMatchesInOrderSoYemenPressIsNotPressTv() {
        assertEquals("Yemen Press News Agency", Helpers.GetSourceSystemName("yemenpress"));
        assertEquals("Press TV", Helpers.GetSourceSystemName("PressTV"));
        assertEquals("Al Manar", Helpers.GetSourceSystemName("almanar"));
        assertEquals("Syrian Arab News Agency (SANA)", Helpers.GetSourceSystemName("syriasana"));
        // Any name that matches no known source falls back to Pure Wilayah.
        assertEquals("Pure Wilayah", Helpers.GetSourceSystemName("unknown source"));
    }

    @Test
    public void catalogSplitsIntoNewsAndVideoCategoriesAndNamesSections() {
        // Authenticate supplies the token for the catalog call. On success the news, video and
        // live-feed lists in Persistance are filled.
        assertTrue(Helpers.GetCategories("HelpersTest", Helpers.Authenticate()));
        assertEquals(names(Persistance.newsCategories), "[Latest News, Middle East, Analysis]");
        assertEquals(names(Persistance.videoCategories), "[Video Reports, Documentary Videos]");
        assertEquals(2, Persistance.liveVideoFeeds.size());

        assertEquals("Middle East", Helpers.GetActiveSectionNameById(2));
        assertEquals("Documentary Videos", Helpers.GetActiveSectionNameById(8));
        assertEquals("Notifications", Helpers.GetActiveSectionNameById(Constants.NotificationsSectionId));
        // An id that matches no section (999) falls back to Latest News.
        assertEquals("Latest News", Helpers.GetActiveSectionNameById(999));
    }

    /**
     * Joins category names into list text so a whole catalog can be compared in one assertion.
     */
    private static String names(List<NewsCategory> categories) {
        List<String> names = new ArrayList<>();
        for (NewsCategory category : categories) {
            names.add(category.name);
        }
        return names.toString();
    }

    @Test
    public void excerptAndHeadlineFallBackWhenEmptyAndAreTrimmed() {
        TordaZaSection story = new TordaZaSection();
        story.excerpt = "";
        story.headline = "";
        // Empty excerpt and headline each get their own fallback text; note the different
        // capitals.
        assertEquals("Excerpt unavailable", Helpers.GetExcerpt(story));
        assertEquals("Headline Unavailable", Helpers.GetHeadline(story));
        story.excerpt = "  An excerpt. ";
        story.headline = " A headline\n";
        // Values are trimmed of spaces and of the trailing newline.
        assertEquals("An excerpt.", Helpers.GetExcerpt(story));
        assertEquals("A headline", Helpers.GetHeadline(story));
    }

    @Test
    public void refusedSignInGivesNoTokenAndLoadsNothing() throws Exception {
        // The default host is replaced by one serving the same stub data with a different password
        // text, so sign-in is refused.
        AppHost.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs/stubapi/api-data.json")), StandardCharsets.UTF_8);
        Path refusing = Files.createTempFile("api-data", ".json");
        Files.write(refusing, data.replace("YOUR_API_PASSWORD", "another password").getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port. The system property then points the app at this server.
        AppHost.server = new StubApiServer(0, refusing);
        AppHost.server.start();
        System.setProperty("tordaza.api.url", AppHost.server.getBaseUrl());

        assertNull(Helpers.Authenticate());
        MainActivity activity = AppHost.launch();
        // With no token nothing loads. The test waits only for the loading dialog to close, then
        // finds the section and categories still null and the list empty.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(Persistance.activeSection);
        assertNull(Persistance.newsCategories);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_categories)).getAdapter().getItemCount());
    }
}
