/*
 * Tests the main activity under Robolectric. The first test reads the names of the sites the
 * dashboard should show from the database, starts the activity, and gathers every TextView text in
 * the window until all those names appear. The second test maps each navigation drawer item to
 * what it must open and selects each item in turn. The expected targets are a fragment in
 * fragment_container, a started activity, a dialog, or a view intent to a store page, with Dialog
 * and Uri used as marker classes for the last two.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.fragment.AllSitesFragment;
import com.telmelio.servermonitorplus.fragment.ContactsFragment;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.fragment.MultiStatusFragment;
import com.telmelio.servermonitorplus.fragment.NsLookupFragment;
import com.telmelio.servermonitorplus.provider.SiteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerMonitorPlusActivityTest {

    @Test
    public void startShowsTheSeededMonitoredSitesOnTheDashboard() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        List<String> monitored = new ArrayList<>();
        // This cursor yields the rows the dashboard is expected to show; SiteInfo reads the name
        // from the current row, and the cursor is closed once read.
        Cursor cursor = app.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
        while (cursor.moveToNext()) {
            monitored.add(new SiteInfo(cursor).getSite_name());
        }
        cursor.close();
        // An empty list would make the later containsAll pass without checking anything.
        assertFalse(monitored.isEmpty());

        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        // idleFor advances the main looper clock by 3 seconds, running delayed posts as well as
        // immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // The cards are filled from a worker thread, which a busy machine can leave behind.
        List<String> shown = new ArrayList<>();
        // The lambda runs again on each poll, so shown is cleared first to hold only the current
        // tree's texts.
        Ui.idleUntil(() -> {
            shown.clear();
            collectTexts(activity.getWindow().getDecorView(), shown);
            return shown.containsAll(monitored);
        });
        for (String name : monitored) {
            assertTrue(name + " not on the dashboard: " + shown, shown.contains(name));
        }
    }

    /**
     * Depth-first walk that adds a view's own text before its children's. Subclasses of TextView,
     * such as buttons, are included.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.nav_home, MonitoringFragment.class);
        screens.put(R.id.nav_all_chart, MultiStatusFragment.class);
        screens.put(R.id.nav_all, AllSitesFragment.class);
        screens.put(R.id.nav_contacts, ContactsFragment.class);
        screens.put(R.id.nav_nslookup, NsLookupFragment.class);
        screens.put(R.id.nav_ping, JumpActivity.class);
        screens.put(R.id.nav_remoting, RemoteAddActivity.class);
        screens.put(R.id.nav_backup_restore, BackUpAndRestoreSetting.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        // Dialog and Uri are markers for the version dialog and the store link, not screens the
        // entry opens.
        screens.put(R.id.nav_version, Dialog.class);
        screens.put(R.id.nav_upgrade, Uri.class);

        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Equal sizes catch an entry added to the menu without an expected target, which would
        // otherwise leave screen null below.
        assertEquals(screens.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Class<?> screen = screens.get(item.getItemId());
            // performIdentifierAction fires the item's selection as a tap would; the idle then
            // runs any fragment transaction or dialog show it posts.
            menu.performIdentifierAction(item.getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The title is passed as the assertion message, so a failure names the drawer entry.
            String entry = item.getTitle().toString();
            if (screen == Dialog.class) {
                TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
                assertEquals(entry, activity.getString(R.string.thank), content.getText().toString());
            } else if (screen == Uri.class) {
                Intent store = shadowOf(activity).getNextStartedActivity();
                assertEquals(entry, Intent.ACTION_VIEW, store.getAction());
                // The store intent's data carries the app's own package name in its "id" query
                // parameter.
                assertEquals(entry, activity.getPackageName(), store.getData().getQueryParameter("id"));
            } else if (androidx.fragment.app.Fragment.class.isAssignableFrom(screen)) {
                assertEquals(entry, screen, activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container).getClass());
            } else {
                // An activity entry must start an intent naming the class, and resolveActivity
                // being non-null shows that class is declared in the manifest.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(entry, screen.getName(), started.getComponent().getClassName());
                assertNotNull(entry, activity.getPackageManager().resolveActivity(started, 0));
            }
        }
    }
}
