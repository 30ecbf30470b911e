/*
 * Drives the contacts screen of the main activity from the drawer through one add, edit and delete
 * sequence, and checks each step in three places: the toast text, the dialog and list views, and
 * the contact and site_contact tables read through Ui.value. The fill helper types into whichever
 * dialog Ui.dialog returns and presses OK. This lets the same add dialog be reused after refused
 * input and lets the edit dialog be filled the same way. The steps must run in order, because the
 * edit finds the row the add created and the delete expects the contact "Lucy" to be present
 * already.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class ContactsFragmentTest {

    /**
     * Looks the dialog up again on every call instead of taking one, so the same helper fills the
     * add dialog while it stays open after a refusal and later fills the edit dialog.
     */
    private static void fill(String name, String phone, String mail) {
        AlertDialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.dialog_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.dialog_email)).setText(mail);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() {
        ServerMonitorPlusActivity main = Ui.startMain();
        Ui.drawer(main, R.id.nav_contacts);
        RecyclerView list = main.findViewById(R.id.recycler);

        // Refused input keeps the dialog open with what was typed, and OK is tried again in it.
        shadowOf(main).clickMenuItem(R.id.menu_contact_add);
        AlertDialog add = Ui.dialog();
        // An empty phone number is the first refusal; the name typed before it must survive in the
        // still-open dialog, as checked two lines below.
        fill("Ops desk", "", "ops@example.test");
        assertEquals(main.getString(R.string.input_reminder), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertEquals("Ops desk", ((EditText) add.findViewById(R.id.dialog_name)).getText().toString());
        // With the phone filled, a mail address without "@" is the next refusal, and it shows its
        // own toast.
        fill("Ops desk", "555-0199", "ops at example");
        assertEquals(main.getString(R.string.input_email_error), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // Neither refused attempt may have written a row.
        assertNull(value("SELECT _id FROM contact WHERE contact_name = 'Ops desk'"));

        // The third attempt in the same dialog is valid, so it closes the dialog, stores the phone
        // and adds a list row.
        fill("Ops desk", "555-0199", "ops@example.test");
        assertFalse(add.isShowing());
        assertEquals("555-0199", value("SELECT contact_phone FROM contact WHERE contact_name = 'Ops desk'"));
        assertTrue(Ui.listed(list, R.id.contact_name, "Ops desk"));

        // Tapping the row selects it for the contextual action, and the edit dialog opens
        // prefilled from the stored contact.
        Ui.row(list, R.id.contact_name, "Ops desk").performClick();
        Ui.actionItem(main, R.id.menu_contact_context_edit);
        assertEquals("ops@example.test", ((EditText) Ui.dialog().findViewById(R.id.dialog_email)).getText().toString());
        fill("Ops team", "555-0200", "team@example.test");
        // The renamed row is found by its new name with the new mail.
        assertEquals("team@example.test", value("SELECT contact_mail FROM contact WHERE contact_name = 'Ops team'"));
        assertTrue(Ui.listed(list, R.id.contact_name, "Ops team"));

        Ui.row(list, R.id.contact_name, "Lucy").performClick();
        Ui.actionItem(main, R.id.menu_contact_context_delete);
        // The delete asks for confirmation, and OK removes the contact.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("SELECT _id FROM contact WHERE contact_name = 'Lucy'"));
        // Deleting Lucy must also remove her site links; the test takes her id to be 1.
        assertEquals("0", value("SELECT count(*) FROM site_contact WHERE contact_id = 1"));
        assertFalse(Ui.listed(list, R.id.contact_name, "Lucy"));
    }
}
