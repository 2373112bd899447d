/*
 * Checks the main list screen: its title, drawer entries, default section rows and play buttons,
 * switching sections, toolbar refresh and pull-to-refresh, search filtering, the About and Share
 * entries, and Kindle layouts. Each test starts the stub host, and launch() waits until rows and a
 * toolbar title have appeared. Rows are read by binding a fresh view holder, not through layout.
 * Drawer items are found by title through submenus and invoked directly.
 */
package com.tordaza.tordaza;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filterable;

import com.tordaza.tordaza.Constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private void launch() throws Exception {
        activity = AppHost.launch();
        // Both the rows and the title come from asynchronous loads, so the wait covers both.
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() > 0 && !activity.getSupportActionBar().getTitle().toString().isEmpty());
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.recycler_view_categories);
    }

    /**
     * Binding a new holder of view type 0 reads any position without scrolling. The result is the
     * row's texts in view order.
     */
    private List<String> row(int position) {
        RecyclerView.ViewHolder holder = rows().getAdapter().createViewHolder(rows(), 0);
        rows().getAdapter().bindViewHolder(holder, position);
        return AppHost.texts(holder.itemView);
    }

    /**
     * Depth-first search by title that also looks inside submenus; returns null when no item
     * matches. The other screen tests use it for drawer entries.
     */
    static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(title)) {
                return item;
            }
            if (item.hasSubMenu() && find(item.getSubMenu(), title) != null) {
                return find(item.getSubMenu(), title);
            }
        }
        return null;
    }

    /**
     * MenuItemImpl.invoke runs the item's click handling as a tap would, without opening the
     * drawer.
     */
    private void chooseInDrawer(String title) throws Exception {
        MenuItem item = find(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), title);
        ((MenuItemImpl) item).invoke();
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void startShowsTitleDrawerAndDefaultSection() throws Exception {
        launch();
        assertEquals("Latest News", activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // "News", "Videos" and "Live Channels" are group entries; "Middle East" and "Video
        // Reports" come from the loaded catalog.
        for (String entry : new String[]{"About", "Settings", "Share", "News", "Videos", "Middle East", "Video Reports", "Live Channels"}) {
            assertNotNull(entry, find(drawer, entry));
        }
        assertEquals(5, rows().getAdapter().getItemCount());
        List<String> first = row(0);
        assertTrue(first.toString(), first.contains("Press TV"));
        // The second text of a row is its friendly date, such as "About 2 hours ago".
        assertTrue(first.toString(), first.get(1).startsWith("About "));
        // s108, the fifth story of section 1, has an mp4: its row shows the play button.
        RecyclerView.ViewHolder holder = rows().getAdapter().createViewHolder(rows(), 0);
        // Binding row 4 and then row 0 into the same holder shows the play icon is set back to
        // INVISIBLE on rebinding.
        rows().getAdapter().bindViewHolder(holder, 4);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivPlayVideo).getVisibility());
        rows().getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.ivPlayVideo).getVisibility());
    }

    @Test
    public void choosingNewsAndVideoSectionsLoadsThem() throws Exception {
        launch();
        chooseInDrawer("Middle East");
        AppHost.waitFor(() -> "Middle East".equals(activity.getSupportActionBar().getTitle()));
        // Middle East has three stories and Documentary Videos two in the stub data.
        assertEquals(3, rows().getAdapter().getItemCount());
        chooseInDrawer("Documentary Videos");
        AppHost.waitFor(() -> "Documentary Videos".equals(activity.getSupportActionBar().getTitle()));
        assertEquals(2, rows().getAdapter().getItemCount());
    }

    @Test
    public void refreshReloadsCatalogAndPullReloadsSection() throws Exception {
        launch();
        Persistance.newsCategories = null;
        Persistance.activeSection = new ArrayList<>();
        // The toolbar refresh reloads the whole catalog as well as the section, so both cleared
        // values come back.
        activity.onOptionsItemSelected(toolbarMenu().findItem(R.id.action_refresh));
        AppHost.waitFor(() -> Persistance.newsCategories != null && rows().getAdapter().getItemCount() == 5);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Persistance.activeSection = new ArrayList<>();
        swipe.setRefreshing(true);
        // Calling the layout's private listener runs the same reload a pull would; the refreshing
        // flag is cleared once it is done.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppHost.waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, rows().getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByHeadlineExcerptOrSourceAndClearingRestores() throws Exception {
        launch();
        SearchView search = (SearchView) toolbarMenu().findItem(R.id.action_search).getActionView();
        // The third text of row 2 is its headline. Its first word, in capitals, must still match,
        // so the search ignores case.
        String headline = row(2).get(2);
        // Filtering runs off the main thread on a phone (inline under Robolectric), so it leaves
        // the list shown alone; only publishing its result changes it.
        ReflectionHelpers.callInstanceMethod(((Filterable) rows().getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "farsnews"));
        // Filtering by itself left the five shown rows alone.
        assertEquals(5, rows().getAdapter().getItemCount());
        search.setQuery(headline.split(" ")[0].toUpperCase(), false);
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() < 5);
        assertTrue(rows().getAdapter().getItemCount() >= 1);
        search.setQuery("farsnews", false);
        // "farsnews" matches one story through its source, not its headline or excerpt.
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() == 1);
        search.setQuery("no story says this", false);
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() == 0);
        search.setQuery("", false);
        // An empty query restores all five stories.
        AppHost.waitFor(() -> rows().getAdapter().getItemCount() == 5);
    }

    @Test
    public void aboutOpensTheAboutPage() throws Exception {
        launch();
        chooseInDrawer("About");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The About screen shows its own title and a "Content Providers" text.
        assertEquals("About Resistance News", about.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(about.findViewById(R.id.about_coordinator_layout)).contains("Content Providers"));
    }

    @Test
    public void shareOpensAChooserWithTheAppsShareText() throws Exception {
        launch();
        chooseInDrawer("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text contains the app's share URL from Constants.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.TordaZaShareUrl));
    }

    @Test
    public void kindleShowsKindleLayoutsWithoutCastOrSettings() throws Exception {
        // The "amazon" manufacturer selects the Kindle layouts, marked by the "kindle" tag, which
        // have no Settings entry and a hidden Cast item.
        ShadowBuild.setManufacturer("amazon");
        launch();
        assertEquals("kindle", activity.findViewById(R.id.drawer_layout).getTag());
        assertNull(find(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "Settings"));
        assertFalse(toolbarMenu().findItem(R.id.media_route_menu_item).isVisible());

        // The article screen is built here without an intent, so the story it shows is set in
        // Persistance first.
        Persistance.itemBeingViewed = Persistance.activeSection.get(0);
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class).setup().get();
        assertEquals("kindle", article.findViewById(R.id.article_coordinator_layout).getTag());
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        assertEquals("kindle", ((View) live.findViewById(R.id.toolbar).getParent()).getTag());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("kindle", ((View) about.findViewById(R.id.toolbar).getParent()).getTag());
    }
}
