/*
 * Exercises the list of all sites reached from the navigation drawer: each row's monitoring
 * switch, the long-press action menu (status, edit, delete) and the add menu. Each test calls
 * openAllSites, which starts the main activity through Ui, picks the drawer entry and keeps the
 * RecyclerView. Rows are then found by site name with Ui.row. Results are checked in the site
 * table through Ui.value queries and in the intents the activity starts. The queries and extras
 * use the seeded ids: Google 1, Bing 2, Google DNS 3.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.activity.EditServerActivity;
import com.telmelio.servermonitorplus.activity.EditWebsiteActivity;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.StatusActivity;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class AllSitesFragmentTest {

    /**
     * Both fields are set by openAllSites, which every test must call first.
     */
    private ServerMonitorPlusActivity main;
    private RecyclerView list;

    private void openAllSites() {
        main = Ui.startMain();
        Ui.drawer(main, R.id.nav_all);
        list = main.findViewById(R.id.recycler_view);
    }

    @Test
    public void switchTurnsMonitoringOffAndOn() {
        openAllSites();
        // Rows are found by name, not position, so a delete that shifts rows does not change which
        // site is used.
        View monitoring = Ui.row(list, R.id.site_name, "Bing").findViewById(R.id.switch_start_monitoring);
        monitoring.setPressed(true); // a tap presses the switch while it toggles
        monitoring.performClick();
        // Ui.value returns the column as text, so is_monitoring compares as "0" or "1".
        assertEquals("0", value("SELECT is_monitoring FROM site WHERE _id = 2"));
        monitoring.performClick();
        assertEquals("1", value("SELECT is_monitoring FROM site WHERE _id = 2"));
    }

    /**
     * The first tap turns Bing off. Deleting Google then rebuilds the list, and the second tap on
     * the refound row must store 1, the state the switch now shows, not repeat the earlier off.
     */
    @Test
    public void switchStoresWhatItShowsAfterADelete() {
        openAllSites();
        View bing = Ui.row(list, R.id.site_name, "Bing").findViewById(R.id.switch_start_monitoring);
        bing.setPressed(true);
        bing.performClick();
        Ui.row(list, R.id.site_name, "Google").performLongClick();
        Ui.actionItem(main, R.id.menu_longpress_delete);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Looked up again because the delete redrew the list and the earlier view may no longer
        // belong to Bing.
        bing = Ui.row(list, R.id.site_name, "Bing").findViewById(R.id.switch_start_monitoring);
        bing.setPressed(true);
        bing.performClick();
        assertEquals("1", value("SELECT is_monitoring FROM site WHERE _id = 2"));
    }

    @Test
    public void longPressOpensStatusOrEditorOrDeletes() {
        openAllSites();
        Ui.row(list, R.id.site_name, "Google").performLongClick();
        Ui.actionItem(main, R.id.menu_site_longpress_status);
        Intent status = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        // The status screen gets the id as an int and the editor gets it as a long. Each assert
        // uses the getter for the type that was put, because a getter of another type returns its
        // default.
        assertEquals(1, status.getIntExtra("intent_site_id", -1));

        Ui.row(list, R.id.site_name, "Google DNS").performLongClick();
        Ui.actionItem(main, R.id.menu_longpress_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // Google DNS opens the server editor, while adding a website below opens the website
        // editor.
        assertEquals(EditServerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3L, edit.getLongExtra("intent_site_id", -1));

        Ui.row(list, R.id.site_name, "Bing").performLongClick();
        Ui.actionItem(main, R.id.menu_longpress_delete);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // A null value means the query found no row, so the site was removed from the table as
        // well as from the list.
        assertNull(value("SELECT _id FROM site WHERE _id = 2"));
        assertFalse(Ui.listed(list, R.id.site_name, "Bing"));
    }

    @Test
    public void addMenuOpensTheChosenEditor() {
        openAllSites();
        // Idling after the menu click lets the dialog show, and idling after the item click lets
        // the editor start.
        shadowOf(main).clickMenuItem(R.id.menu_all_site_add);
        Ui.idle();
        // Position 1 of the add dialog's list is the choice that opens the website editor.
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        Ui.idle();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditWebsiteActivity.class.getName(), add.getComponent().getClassName());
        // -1 marks a new site. The default of 0 makes a missing extra fail.
        assertEquals(-1L, add.getLongExtra("intent_site_id", 0));
    }
}
