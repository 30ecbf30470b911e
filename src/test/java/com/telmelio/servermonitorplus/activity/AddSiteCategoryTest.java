/*
 * Walks the category picker that EditWebsiteActivity opens: two categories are added, one is
 * renamed, one is deleted after confirmation, and the renamed one is chosen and saved with a new
 * website. While the picker runs, the editor is paused and stopped, and afterwards it is
 * restarted, as happens when one activity covers another. Only after that return does the editor
 * show the chosen category. Every outcome is checked against the category and site tables.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class AddSiteCategoryTest {

    /**
     * Fills the name field of the dialog now showing and presses the given button. Callers pass
     * the button that commits, which is the negative one for adding and the positive one for
     * renaming.
     */
    private static void name(String text, int button) {
        ((EditText) Ui.dialog().findViewById(R.id.dialog_name)).setText(text);
        Ui.press(button);
    }

    private static void tap(ListView list, String category) {
        View row = Ui.row(list, R.id.category_name, category);
        // performItemClick needs the row's adapter position and id, not just the view, so both are
        // looked up from the row found by its label. Idling lets the selection take effect before
        // a button acts on it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Ui.idle();
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndChosen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWebsiteActivity.class)
                .putExtra("intent_site_id", -1L);
        ActivityController<EditWebsiteActivity> controller =
                Robolectric.buildActivity(EditWebsiteActivity.class, intent).setup();
        EditWebsiteActivity edit = controller.get();
        edit.findViewById(R.id.ibtn_website_category).performClick();
        controller.pause().stop();
        AddSiteCategory pick = Ui.next(edit, AddSiteCategory.class);
        ListView list = pick.getListView();

        pick.findViewById(R.id.category_add).performClick();
        name("Lab", DialogInterface.BUTTON_NEGATIVE); // this dialog's OK is its negative button
        pick.findViewById(R.id.category_add).performClick();
        name("Office", DialogInterface.BUTTON_NEGATIVE);
        // The id is taken before the rename, so later checks can prove that the same row was
        // renamed and then linked to the site, rather than a new row being created.
        String lab = value("SELECT _id FROM category WHERE category_name = 'Lab'");

        tap(list, "Lab");
        pick.findViewById(R.id.category_context_edit).performClick();
        name("Lab rack", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lab rack", value("SELECT category_name FROM category WHERE _id = ?", lab));

        tap(list, "Office");
        pick.findViewById(R.id.category_delete).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("SELECT _id FROM category WHERE category_name = 'Office'"));
        assertFalse(Ui.listed(list, R.id.category_name, "Office"));

        tap(list, "Lab rack");
        pick.findViewById(R.id.category_ok).performClick();
        controller.restart().start().resume();
        Ui.idle();
        assertEquals("Lab rack", ((TextView) edit.findViewById(R.id.category_website_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_website)).setText("127.0.0.1:8080");
        edit.findViewById(R.id.edit_ok).performClick();
        assertEquals(lab, value("SELECT category_code FROM site WHERE site_address = 'http://127.0.0.1:8080'"));
    }
}
