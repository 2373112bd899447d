/*
 * Builds an informational screen around a page generated by the AboutPage library. onCreate picks
 * a layout with a device check, sets up the toolbar, forces day mode, and then chains headings,
 * contact links and four text Elements into one view that it adds to the coordinator layout. Each
 * helper method assembles a multi-line string and returns it as the title of a new Element with
 * left or centred gravity. No fields are kept, so the helpers share no state. The night-mode
 * helper changes the static AppCompat default, not just this activity.
 */
package com.tordaza.tordaza;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.tordaza.tordaza.Common.Helpers;

import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

/**
 * Activity with no fields; each helper returns a freshly built Element, so rebuilding the page on
 * recreation starts from scratch.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        super.onCreate(savedInstanceState);

        // Set the content layout based on the device type.
        if (Helpers.isKindle())
            setContentView(R.layout.activity_about_view_kindle);
        else
            setContentView(R.layout.activity_about_view);

        // Add the toolbar to the view.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Both layout variants must contain R.id.toolbar and R.id.about_coordinator_layout,
        // because the code below dereferences these views without a null check.
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was just given
        // the toolbar; the title set further down relies on the same instance.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Find the Coordinator Layout.
        CoordinatorLayout coordinatorLayout = findViewById(R.id.about_coordinator_layout);

        // Set the Activity title.
        getSupportActionBar().setTitle("About Resistance News");

        // Force day mode for this view.
        simulateDayNight(0);

        // Display the view to the user.
        View aboutPage = new AboutPage(this)
                .setDescription("Resistance News | Clear Horizon  puts the Resistance Media, that is providing a viable alternative to the mainstream media in the palm of your hands.  We have worked hard, and continue to do so to ensure that the content your receive is accurate and truthful.")
                .isRTL(false)
                .setImage(R.drawable.splashscreenartwork)
                .addGroup("Version 1.24 ('Gaza.0')")
                .addItem(getChangeLogElement())
                .addGroup("Content Providers")
                .addItem(getNewsProvidersAvailableElement())
                .addGroup("Libraries Used")
                .addItem(getLibrariesUsedElement())
                .addGroup("Contact Clear Horizon")
                .addEmail("info@clearhorizon.example")
                .addTwitter("clearhorizon")
                .addFacebook("clearhorizon")
                .addPlayStore("YOUR_PLAY_STORE_APP_ID",
                        GetStringForAppStoreBasedOnDevice())
                .addWebsite("https://www.clearhorizon.example/", "Web App")
                .addWebsite("https://info.clearhorizon.example/", "Information Site")
                .addWebsite("https://www.clearhorizon.example/providers", "Our Providers")
                .addWebsite("https://www.clearhorizon.example/about", "About Clear Horizon")
                .addWebsite("https://www.clearhorizon.example/privacy", "Privacy Policy")
                .addWebsite("https://www.clearhorizon.example/terms-of-use", "Terms of Use")
                .addWebsite("https://chat.whatsapp.com/YOUR_INVITE_CODE", "WhatsApp Group")
                .addWebsite("https://paypal.me/examplesupport", "Support Us")
                .addItem(getCopyrightElement())
                .create();

        // Add the about page to the coordinator view.
        coordinatorLayout.addView(aboutPage);
    }

    /**
     * Chooses the label for the rating link with the same Helpers.isKindle() check that picks the
     * layout, so the label matches the device's store.
     */
    private String GetStringForAppStoreBasedOnDevice()
    {
        // True gives the AppStore wording; any other device gets the PlayStore wording.
        return Helpers.isKindle() ? "Rate us on the Amazon AppStore" : "Rate us on the Google PlayStore";
    }

    /**
     * Returns the release history as one Element whose title holds every entry; the text is fixed,
     * not read from build metadata.
     */
    private Element getChangeLogElement()
    {
        Element changeLogElement = new Element();

        // Entries are appended newest first, and each release block ends with an extra newline, so
        // blocks are separated by a blank line.
        StringBuilder versionDetails = new StringBuilder();

        // A month heading is written only before the first release of that month; later releases
        // in the same month follow it without a new heading.
        versionDetails.append("August 2018\n\n");
        versionDetails.append(" - Version 1.24 (Codename 'Gaza.0'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("   Fixes to sharing an article.").append("\n");
        versionDetails.append("   Fixes to notification warnings.").append("\n");
        versionDetails.append("\n");

        versionDetails.append("July 2018\n\n");
        versionDetails.append(" - Version 1.23 (Codename 'Hudaida.3'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.22 (Codename 'Hudaida.2'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("   Enabling of new providers and preparation for even more.").append("\n");
        versionDetails.append("   Rebranding of from Clear Horizon to 'Resistance News | Clear Horizon'").append("\n");
        versionDetails.append("   Change in the way notified stories are fetched, making the process more efficient.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.21 (Codename 'Hudaida.1'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("   Added support for Android 4.1 (API 16 Jellybean).").append("\n");
        versionDetails.append("Fixed an issue affecting Android 5.1 (API 22 Lollipop) and earlier.").append("\n");
        versionDetails.append("   Fixes to video sharing.").append("\n");
        versionDetails.append("   Enhancements to video sharing.").append("\n");
        versionDetails.append("   Enhancements to image sharing.").append("\n");
        versionDetails.append("\n");

        versionDetails.append("June 2018\n\n");
        versionDetails.append(" - Version 1.20 (Codename 'Hudaida.0'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("   Video playback enhancements").append("\n");
        versionDetails.append("   Issues where date time would be inaccurate").append("\n");
        versionDetails.append("   Issues where full screen video not work").append("\n");
        versionDetails.append("\n");

        versionDetails.append("May 2018\n\n");
        versionDetails.append(" - Version 1.19 (Codename 'Wadi Hujair.1'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.18 (Codename 'Wadi Hujair.0'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append("March 2018\n\n");
        versionDetails.append(" - Version 1.17 (Codename 'Bint Jbeil.3'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.16 (Codename 'Bint Jbeil.2'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.15 (Codename 'Bint Jbeil.1'):").append("\n");
        versionDetails.append("   Minor updates and bug fixes.").append("\n");
        versionDetails.append("\n");

        versionDetails.append(" - Version 1.14 (Codename 'Bint Jbeil.0'):").append("\n");
        versionDetails.append("   The initial release of the Clear Horizon App.").append("\n");
        versionDetails.append("\n");

        // The whole log becomes the Element title, so it renders as one text item rather than one
        // row per release.
        changeLogElement.setTitle(versionDetails.toString());
        changeLogElement.setGravity(Gravity.LEFT);

        return changeLogElement;
    }

    /**
     * Builds the footer line from the year on the device clock when the page is created, so the
     * year shown follows the device date.
     */
    private Element getCopyrightElement()
    {
        Element copyRightElement = new Element();
        // %1$d refers to the first argument, the int returned by Calendar.get(Calendar.YEAR); the
        // result is the text followed by a single space and the year digits.
        final String copyrightString = String.format("Clear Horizon %1$d", Calendar.getInstance().get(Calendar.YEAR));
        copyRightElement.setTitle(copyrightString);
        copyRightElement.setGravity(Gravity.CENTER);

        return copyRightElement;
    }

    /**
     * Lists content sources as one left-aligned text Element, followed by two contact paragraphs.
     */
    private Element getNewsProvidersAvailableElement()
    {
        Element newsProviderElement = new Element();

        StringBuilder newsProviderDetails = new StringBuilder();

        // The heading ends with two newlines, so a blank line separates it from the first bullet.
        newsProviderDetails.append("Available News Providers:\n\n");

        newsProviderDetails.append(" - American Herald Tribune").append("\n");
        newsProviderDetails.append(" - khamenei.ir (Official)").append("\n");
        newsProviderDetails.append(" - U-News").append("\n");
        newsProviderDetails.append(" - YemenPress(.org)").append("\n");
        newsProviderDetails.append(" - Al-Masirah Network (Yemen)").append("\n");
        newsProviderDetails.append(" - Lebanese Communications Group").append("\n");
        newsProviderDetails.append(" - LuaLua (Pearl) News Network (Bahrain)").append("\n");

        newsProviderDetails.append(" - Islamic Republic of Iran Broadcasting (IRIB)").append("\n");
        newsProviderDetails.append(" - Fars News Agency").append("\n");
        newsProviderDetails.append(" - Tasnim News Agency").append("\n");
        newsProviderDetails.append(" - Mehr News Agency").append("\n");

        newsProviderDetails.append(" - Followers of the Pure").append("\n");
        newsProviderDetails.append(" - Pure Stream Media").append("\n");
        newsProviderDetails.append(" - Islamic Pulse").append("\n");
        newsProviderDetails.append(" - Qom TV").append("\n");
        newsProviderDetails.append(" - Shia TV").append("\n");

        newsProviderDetails.append(" - General Organisation of TV and Radio, Syria (ORTAS)").append("\n");
        newsProviderDetails.append(" - Syrian Arab News Agency (SANA)").append("\n");
        newsProviderDetails.append(" - Al-Ahed News (Lebanon)").append("\n");

        newsProviderDetails.append(" - Yemen Press Agency (Yemen)").append("\n");

        // This paragraph and the next start with a newline, which leaves a blank line after the
        // preceding text.
        newsProviderDetails.append("\nIf you represent an organisation that would like us to carry your content, ")
                .append("then please get in touch with our team of dedicated account managers and we will work with you to have your content appear on this app (and its related assets).").append("\n");

        newsProviderDetails.append("\nIf you are a developer and wish to use our Api within your apps, ")
                .append("please contact us and our technical team will be happy to work with you").append("\n");

        // As with the other text elements, the full list goes into the title, so it appears as a
        // single item under its group heading.
        newsProviderElement.setTitle(newsProviderDetails.toString());
        newsProviderElement.setGravity(Gravity.LEFT);

        return newsProviderElement;
    }

    /**
     * Returns the third-party library credits and their licences as one left-aligned text Element.
     */
    private Element getLibrariesUsedElement()
    {
        Element thirdPartyLibrariesElement = new Element();

        StringBuilder thirdPartyDetails = new StringBuilder();

        // Every bullet line ends with a newline, so the final title string ends with a trailing
        // newline after the last entry.
        thirdPartyDetails.append("Third-party Libraries Used:\n\n");

        thirdPartyDetails.append(" - Retrofit2 (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - OkHttp3 (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Gson  (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Android Iconify (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Picasso (Apache 2.0 License)").append("\n");

        thirdPartyDetails.append(" - JodaTime (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Apache Commons Lang (Apache 2.0 License)").append("\n");

        thirdPartyDetails.append(" - Android Youtube Extractor (MIT License)").append("\n");
        thirdPartyDetails.append(" - Android About Page (MIT License)").append("\n");

        thirdPartyDetails.append(" - Intuit SDP (MIT License)").append("\n");
        thirdPartyDetails.append(" - Intuit SSP (MIT License)").append("\n");

        thirdPartyDetails.append(" - Android Query (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - EasyPrefs (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Google Exoplayer Framework (Apache 2.0 License)").append("\n");
        thirdPartyDetails.append(" - Google Cast SDK 3 (Google & Apache2)").append("\n");
        thirdPartyDetails.append(" - Google Firebase Cloud Messaging (Google & Apache2)").append("\n");
        thirdPartyDetails.append(" - Google Crashlytics/Answers (Google and Apache2)").append("\n");

        // The string is finished before setTitle is called; later appends to the builder would not
        // reach the Element.
        thirdPartyLibrariesElement.setTitle(thirdPartyDetails.toString());
        thirdPartyLibrariesElement.setGravity(Gravity.LEFT);

        return thirdPartyLibrariesElement;
    }

    // Switch the default night mode to the requested setting if the current mode differs.
    private void simulateDayNight(int currentSetting)
    {
        // These are local codes for the currentSetting parameter, not AppCompatDelegate constants;
        // the value 2 matches no branch, so it changes nothing.
        final int DAY = 0;
        final int NIGHT = 1;
        final int FOLLOW_SYSTEM = 3;
        // Masking uiMode keeps only the night bits, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        final int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // With currentSetting 0, the default is changed only when the current mode is not already
        // NIGHT_NO; for example, a device in night mode (YES) or UNDEFINED gets MODE_NIGHT_NO,
        // while one already in day mode is left alone.
        if (currentSetting == DAY && currentNightMode != Configuration.UI_MODE_NIGHT_NO)
        {
            // setDefaultNightMode is static, so this default also applies to other AppCompat
            // activities started afterwards, not only to this screen.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        else if (currentSetting == NIGHT && currentNightMode != Configuration.UI_MODE_NIGHT_YES)
        {
            // Mirrors the day branch: it sets MODE_NIGHT_YES only when the night bits are not
            // already UI_MODE_NIGHT_YES.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else if (currentSetting == FOLLOW_SYSTEM)
        {
            // Unlike the other branches, the follow-system branch does not compare against the
            // current configuration and sets the default every time it is called.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
