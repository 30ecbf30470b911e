/*
 * Tests that dragging a card on the manual sort screen is saved and then used by the dashboard,
 * with ShadowSimpleJobSchedule standing in for the job scheduler. The test opens the dashboard on
 * all monitored sites, long-presses the Google card, and picks manual sort from the action items.
 * It drags Google onto Google DNS with synthetic touch events, leaves with Home, and checks the
 * sort_by preference and the card order of the dashboard that opens next.
 */
package com.telmelio.servermonitorplus.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.fragment.MonitoringFragmentTest;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class ServerSortByManualActivityTest {

    /**
     * Sends one touch event at the centre of over. getLeft and getTop are relative to the parent,
     * so the point is in grid coordinates. The event comes from the MotionEvent pool and is
     * recycled after dispatch.
     */
    private static void touch(View grid, int action, View over) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                over.getLeft() + over.getWidth() / 2f, over.getTop() + over.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void manualOrderIsSavedAndUsedByTheDashboard() throws Exception {
        ServerMonitorPlusActivity main = Ui.startMain();
        shadowOf(main).clickMenuItem(R.id.menu_monitoring_all);
        // The dashboard starts in the order Google, Bing, Google DNS, which the drag below
        // changes.
        Ui.idleUntil(() -> MonitoringFragmentTest.cards(main).equals(Arrays.asList("Google", "Bing", "Google DNS")));
        Ui.row(main.findViewById(R.id.monitoring_griview), R.id.gridview_site_name, "Google").performLongClick();
        Ui.actionItem(main, R.id.menu_manual_sort);
        ServerSortByManualActivity sort = Ui.next(main, ServerSortByManualActivity.class);

        DynamicGridView grid = sort.findViewById(R.id.drag_sort_grid_view);
        View google = Ui.row(grid, R.id.gridview_site_name, "Google");
        View googleDns = Ui.row(grid, R.id.gridview_site_name, "Google DNS");
        // Down on Google, a move onto Google DNS and an up there move Google to the end: Bing,
        // Google DNS, Google.
        touch(grid, MotionEvent.ACTION_DOWN, google);
        touch(grid, MotionEvent.ACTION_MOVE, googleDns);
        touch(grid, MotionEvent.ACTION_UP, googleDns);
        Ui.idle();
        assertEquals(Arrays.asList("Bing", "Google DNS", "Google"), Ui.texts(grid, R.id.gridview_site_name));

        // Leaving with Home stores the manual order and sets sort_by to 4, which the reopened
        // dashboard follows.
        shadowOf(sort).clickMenuItem(android.R.id.home);
        assertEquals(4, RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingsActivity.PREFS_NAME, 0).getInt("sort_by", 0));
        ServerMonitorPlusActivity again = Ui.next(sort, ServerMonitorPlusActivity.class);
        Ui.idleUntil(() -> MonitoringFragmentTest.cards(again).equals(Arrays.asList("Bing", "Google DNS", "Google")));
    }
}
