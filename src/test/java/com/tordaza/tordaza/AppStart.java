/*
 * A single test starts the stub server and launches the launcher activity, then waits until the
 * story list has rows. It prints the action bar title, any open dialogs, the visible drawer menu
 * and each story row to standard out. It fails only if waiting times out or a step throws.
 */
package com.tordaza.tordaza;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as a phone would, against the stub API server, and prints what the main
 * screen shows. Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.start();
        final AppCompatActivity activity = AppHost.launch();
        // Waits for both the shared section data and a populated adapter, since these two arrive
        // separately.
        AppHost.waitFor(() -> Persistance.activeSection != null && activity.findViewById(R.id.recycler_view_categories) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view_categories)).getAdapter().getItemCount() > 0);

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        // Only dialogs still showing are printed, because the shadow's list also keeps dismissed
        // ones.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[dialog] " + String.join(" | ", AppHost.texts(dialog.getWindow().getDecorView())));
            }
        }
        System.out.println("Drawer:");
        printMenu(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "  ");
        System.out.println("Stories:");
        RecyclerView list = activity.findViewById(R.id.recycler_view_categories);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound into a fresh holder of view type 0 instead of being read from the
            // screen, so off-screen rows print too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            // A visible play icon marks a video story, which is printed with a [play] suffix.
            boolean video = holder.itemView.findViewById(R.id.ivPlayVideo).getVisibility() == android.view.View.VISIBLE;
            System.out.println("  " + (i + 1) + ". " + String.join(" | ", AppHost.texts(holder.itemView)) + (video ? " [play]" : ""));
        }
        AppHost.stop();
    }

    private static void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items and their submenus are skipped, and each submenu level is indented two
            // more spaces.
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle());
                if (item.hasSubMenu()) {
                    printMenu(item.getSubMenu(), indent + "  ");
                }
            }
        }
    }
}
