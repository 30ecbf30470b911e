/*
 * Drives the add-monitor screen under Robolectric with the job scheduler shadowed. A click on a
 * site row flips that row's checkbox and writes is_monitoring for the site. The add-server button
 * starts EditServerActivity with site id -1, and save finishes the screen and starts
 * ServerMonitorPlusActivity. Each check reads either the row's checkbox or the database through
 * Ui.value.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class AddMonitorActivityTest {

    @Test
    public void tappingASiteTogglesItsMonitoringAndAddOpensTheEditor() {
        AddMonitorActivity add = Robolectric.buildActivity(AddMonitorActivity.class).setup().get();
        Ui.idle();
        RecyclerView list = add.findViewById(R.id.add_monitor_recyclerView);
        // The row for site 2 starts out checked, so the first click must store 0 and the second
        // must store 1 again; this shows each click toggles the flag rather than setting a fixed
        // value.
        View bing = Ui.row(list, R.id.add_site_name, "Bing");
        assertTrue(((CheckBox) bing.findViewById(R.id.add_site_checkbox)).isChecked());
        bing.performClick();
        assertFalse(((CheckBox) bing.findViewById(R.id.add_site_checkbox)).isChecked());
        assertEquals("0", value("SELECT is_monitoring FROM site WHERE _id = 2"));
        bing.performClick();
        assertEquals("1", value("SELECT is_monitoring FROM site WHERE _id = 2"));

        add.findViewById(R.id.add_new_server).performClick();
        Intent server = shadowOf(add).getNextStartedActivity();
        assertEquals(EditServerActivity.class.getName(), server.getComponent().getClassName());
        // -1 is the id the editor is handed for a server that does not exist yet. The default of 0
        // in getLongExtra keeps a missing extra from passing this check.
        assertEquals(-1L, server.getLongExtra("intent_site_id", 0));

        add.findViewById(R.id.add_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(ServerMonitorPlusActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
