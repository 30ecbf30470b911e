/*
 * Runs the dashboard of the main activity over the three seeded sites (Google, Bing, Google DNS,
 * ids 1 to 3) and checks which cards it shows and what its card actions store. The cards helper
 * flattens the grid into header and site-name texts in display order. The show helper clicks a
 * menu item and then waits through Ui.idleUntil until that list equals the expected one, so it
 * serves as the assertion for filters, sorts and grouping. The longPress helper long-clicks a card
 * by its name and picks a contextual action. Database changes are made through Ui.db before the
 * activity starts, so the first load reads them.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.provider.CategoryInfo;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telmelio.servermonitorplus.Ui.db;
import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class MonitoringFragmentTest {

    /** The dashboard's group headers and card names, in the order shown. */
    public static List<String> cards(ServerMonitorPlusActivity main) {
        // Each grid child may carry a group header, a site card or both, so both ids are read from
        // every child.
        ViewGroup grid = main.findViewById(R.id.monitoring_griview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Adding headers before names keeps a header ahead of the cards of its group, as the
            // grouped test expects.
            shown.addAll(Ui.texts(child, R.id.tv_group_title));
            shown.addAll(Ui.texts(child, R.id.gridview_site_name));
        }
        return shown;
    }

    private static void show(ServerMonitorPlusActivity main, int menuItem, String... expected) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        // The card list fills asynchronously after the menu click, so it is polled with the looper
        // idled rather than read once.
        Ui.idleUntil(() -> cards(main).equals(Arrays.asList(expected)));
    }

    private static void longPress(ServerMonitorPlusActivity main, String site, int actionItem) {
        Ui.row(main.findViewById(R.id.monitoring_griview), R.id.gridview_site_name, site).performLongClick();
        Ui.actionItem(main, actionItem);
    }

    @Test
    public void cardActionsCopySetPriorityStopAndDelete() throws Exception {
        ServerMonitorPlusActivity main = Ui.startMain();
        // With no filter the cards come in id order.
        show(main, R.id.menu_monitoring_all, "Google", "Bing", "Google DNS");

        longPress(main, "Google", R.id.menu_copy);
        assertEquals("https://www.google.com",
                value("SELECT site_address FROM site WHERE site_name = ?", "Google " + main.getString(R.string.copy)));
        // The copy action also starts the main activity again.
        assertEquals(ServerMonitorPlusActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        longPress(main, "Bing", R.id.set_priority);
        // List item 0 is High, which is stored as priority_code 3.
        Ui.dialog().getListView().performItemClick(null, 0, 0); // High
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", value("SELECT priority_code FROM site WHERE _id = 2"));

        // The close action stops monitoring but keeps the row, unlike delete below.
        longPress(main, "Google DNS", R.id.menu_close);
        assertEquals("0", value("SELECT is_monitoring FROM site WHERE _id = 3"));

        longPress(main, "Bing", R.id.menu_delete);
        // The delete asks for confirmation first.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("SELECT _id FROM site WHERE _id = 2"));
    }

    @Test
    public void filterAndSortChooseTheCards() throws Exception {
        long now = System.currentTimeMillis();
        // Site 1 gets code "200" with a final 1 and site 2 gets "503" with a final 0, so the error
        // filter shows only Bing and the normal filter only Google. Google DNS, never updated,
        // shows in neither.
        db().updateSitesById(1, 120, now, "200", "", 1);
        db().updateSitesById(2, 90, now, "503", "", 0);
        ServerMonitorPlusActivity main = Ui.startMain();
        show(main, R.id.menu_monitoring_error, "Bing");
        show(main, R.id.menu_monitoring_normal, "Google");
        show(main, R.id.menu_monitoring_all, "Google", "Bing", "Google DNS");
        // In descending order "Google DNS" comes before "Google", because the longer name sorts
        // after its prefix.
        show(main, R.id.menu_sort_alphabetical_descend, "Google DNS", "Google", "Bing");
        show(main, R.id.menu_sort_by_id_ascend, "Google", "Bing", "Google DNS");
    }

    @Test
    public void groupedByCategory() throws Exception {
        CategoryInfo lab = new CategoryInfo();
        lab.setCategory_name("Lab");
        // The new category id returned by insertCategory is narrowed to int and given to site 2
        // only.
        db().changeCategoryById(2, (int) db().insertCategory(lab));
        ServerMonitorPlusActivity main = Ui.startMain();
        // The Lab group, headed by its name plus the category suffix, comes first with Bing, and
        // then the default group with the other two sites.
        show(main, R.id.menu_monitoring_group_category,
                "Lab" + main.getString(R.string.category_capital), "Bing",
                main.getString(R.string.default_category), "Google", "Google DNS");
    }
}
