package com.telmelio.servermonitorplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;

import static com.telmelio.servermonitorplus.Ui.db;
import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric with ShadowSimpleJobSchedule installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class EditWebsiteActivityTest {

    /**
     * Builds the editor from an intent whose intent_site_id extra is -1 for a blank new site, or
     * the id of a stored site to edit it. setup takes the activity through create, start and
     * resume, and Ui.idle runs before the controller is handed back.
     */
    private static ActivityController<EditWebsiteActivity> open(long siteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWebsiteActivity.class)
                .putExtra("intent_site_id", siteId);
        ActivityController<EditWebsiteActivity> controller =
                Robolectric.buildActivity(EditWebsiteActivity.class, intent).setup();
        Ui.idle();
        return controller;
    }

    /**
     * Replaces the whole text of the field. An empty or space-only string is how the tests clear
     * an address.
     */
    private static void type(EditWebsiteActivity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    /** Taps the editor's contact button and starts the contact picker that it asks for. */
    private static ActivityController<AddSiteContact> openContactPicker(ActivityController<EditWebsiteActivity> controller) {
        // Pausing and stopping the editor mirrors the picker covering it. Tests can later bring
        // the editor back with restart, start and resume.
        controller.get().findViewById(R.id.Ibtn_website_contact).performClick();
        controller.pause().stop();
        return Ui.nextController(controller.get(), AddSiteContact.class);
    }

    /** Adds a contact through the picker's menu, which redraws its list. */
    private static void addContact(AddSiteContact pickContact, String name) {
        shadowOf(pickContact).clickMenuItem(R.id.menu_contact_add);
        AlertDialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.dialog_phone)).setText("555");
        ((EditText) dialog.findViewById(R.id.dialog_email)).setText(name + "@example.com");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Finds the checkbox in the picker row that shows the given name. Tests call this again after
     * the list is redrawn rather than keep an older row's view.
     */
    private static CheckBox box(AddSiteContact pickContact, String name) {
        return Ui.row(pickContact.findViewById(R.id.recycler), R.id.contact_name, name)
                .findViewById(R.id.checkbox_contacts);
    }

    @Test
    public void newWebsiteIsSavedAndListed() {
        EditWebsiteActivity edit = open(-1).get();
        type(edit, R.id.edit_website_name, "Local page");
        Ui.pick(edit.findViewById(R.id.spinner_editwebsite), "https://");
        type(edit, R.id.edit_website, "127.0.0.1:8443/health");
        type(edit, R.id.http_check_content, "alive");
        Ui.pick(edit.findViewById(R.id.spinner_editwebsite_priority), edit.getString(R.string.high_priority));
        edit.findViewById(R.id.edit_ok).performClick();

        // The new row is looked up by its name, so no other site may be called Local page.
        String id = value("SELECT _id FROM site WHERE site_name = ?", "Local page");
        assertEquals("https://127.0.0.1:8443/health", value("SELECT site_address FROM site WHERE _id = ?", id));
        assertEquals("HTTPS", value("SELECT port_type FROM site WHERE _id = ?", id));
        assertEquals("200", value("SELECT status_codes FROM site WHERE _id = ?", id));
        assertEquals("alive", value("SELECT protocol_content FROM site WHERE _id = ?", id));
        // High priority is stored as priority_code 3, and a new site starts with monitoring on.
        assertEquals("3", value("SELECT priority_code FROM site WHERE _id = ?", id));
        assertEquals("1", value("SELECT is_monitoring FROM site WHERE _id = ?", id));

        // After the save, the test expects the main screen next; its All sites list shows the row
        // with the full address.
        ServerMonitorPlusActivity main = Ui.next(edit, ServerMonitorPlusActivity.class);
        Ui.drawer(main, R.id.nav_all);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals("https://127.0.0.1:8443/health",
                Ui.texts(Ui.row(list, R.id.site_name, "Local page"), R.id.site_iddress).get(0));
    }

    @Test
    public void testButtonShowsTheStatusFromTheServer() throws Exception {
        // Port 0 lets NanoHTTPD take any free port, which is then typed into the address. Every
        // request gets status 200 with the body server is up.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse("server is up");
            }
        };
        // The second argument starts the server as a daemon. The finally block stops it even when
        // an assertion fails.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            EditWebsiteActivity edit = open(-1).get();
            type(edit, R.id.edit_website, "127.0.0.1:" + server.getListeningPort() + "/");
            // The expected content is down, which the body lacks, so the result must report code
            // 200 and then the content error.
            type(edit, R.id.http_check_content, "down");
            // The result shows up later than the click, so the test counts the dialogs already
            // shown and idles until one more appears.
            int before = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
            edit.findViewById(R.id.btn_website_test).performClick();
            Ui.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > before);

            String shown = ((TextView) Ui.dialog().findViewById(android.R.id.message)).getText().toString();
            // The message includes a timing whose value varies, so only its start and end are
            // checked.
            assertTrue(shown, shown.startsWith("Status code 200 in "));
            assertTrue(shown, shown.endsWith(edit.getString(R.string.check_content_error)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyAddressIsRefused() {
        // Covers three refusals, none of which may change the site count: an empty address on a
        // new site, a space-only address on site 2, and a new site whose status-code fields are
        // all empty.
        String sites = value("SELECT count(*) FROM site");
        EditWebsiteActivity add = open(-1).get();
        type(add, R.id.edit_website_name, "No address");
        add.findViewById(R.id.edit_ok).performClick();
        assertEquals(add.getString(R.string.edit_remind), ShadowToast.getTextOfLatestToast());
        assertEquals(sites, value("SELECT count(*) FROM site"));
        // The new-site editor closes even though nothing was saved, whereas the editor for site 2
        // below stays open.
        assertTrue(add.isFinishing());

        EditWebsiteActivity edit = open(2).get();
        // A single space counts as no address, so site 2 keeps the name Bing.
        type(edit, R.id.edit_website, " ");
        type(edit, R.id.edit_website_name, "Renamed");
        edit.findViewById(R.id.edit_ok).performClick();
        assertEquals(edit.getString(R.string.edit_remind), ShadowToast.getTextOfLatestToast());
        assertEquals("Bing", value("SELECT site_name FROM site WHERE _id = 2"));
        assertFalse(edit.isFinishing());

        EditWebsiteActivity noCodes = open(-1).get();
        type(noCodes, R.id.edit_website, "127.0.0.1/health");
        // Each row of status_listview holds one code field. Clearing all of them leaves no code,
        // which brings input_reminder rather than edit_remind.
        ListView codes = noCodes.findViewById(R.id.status_listview);
        for (int i = 0; i < codes.getChildCount(); i++) {
            ((EditText) codes.getChildAt(i).findViewById(R.id.statuscodes_edit)).setText("");
        }
        noCodes.findViewById(R.id.edit_ok).performClick();
        assertEquals(noCodes.getString(R.string.input_reminder), ShadowToast.getTextOfLatestToast());
        assertEquals(sites, value("SELECT count(*) FROM site"));
        assertFalse(noCodes.isFinishing());
    }

    @Test
    public void editedAndDeletedFromTheAllSitesList() {
        StatusActivity.sStatusActivity = null; // no status screen open, as after a fresh start
        ServerMonitorPlusActivity main = Ui.startMain();
        Ui.drawer(main, R.id.nav_all);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Tapping Bing in All sites opens the editor on site 2 with that site's stored address.
        Ui.row(list, R.id.site_name, "Bing").performClick();
        EditWebsiteActivity edit = Ui.next(main, EditWebsiteActivity.class);
        assertEquals("www.bing.com", ((EditText) edit.findViewById(R.id.edit_website)).getText().toString());
        type(edit, R.id.edit_website_name, "Bing search");
        type(edit, R.id.edit_website, "127.0.0.1:8080");
        edit.findViewById(R.id.edit_ok).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Bing search", value("SELECT site_name FROM site WHERE _id = 2"));
        assertEquals("https://127.0.0.1:8080", value("SELECT site_address FROM site WHERE _id = 2"));

        edit = open(2).get();
        // Delete asks for confirmation. The positive button removes row 2, closes the editor and
        // starts the main screen.
        edit.findViewById(R.id.edit_delete).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("SELECT _id FROM site WHERE _id = 2"));
        assertTrue(edit.isFinishing());
        assertEquals(ServerMonitorPlusActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactTickedAgainStaysLinked() {
        // The three clicks tick, untick and tick again. Site 2 must end with exactly one link to
        // contact 2, not a second row from the repeated tick.
        ActivityController<EditWebsiteActivity> controller = open(2);
        View lily = box(openContactPicker(controller).get(), "Lily");
        lily.performClick();
        lily.performClick();
        lily.performClick();
        assertEquals("1", value("SELECT count(*) FROM site_contact WHERE site_id = 2 AND contact_id = 2"));
    }

    @Test
    public void contactTickedBeforeARedrawIsLinkedOnce() {
        // Lily is ticked, then adding Ann redraws the list. The fresh box is clicked twice, untick
        // then tick, and there must still be one link. If the box came back unticked, the first
        // click would insert a second row.
        ActivityController<EditWebsiteActivity> controller = open(2);
        AddSiteContact pickContact = openContactPicker(controller).get();
        box(pickContact, "Lily").performClick();
        addContact(pickContact, "Ann");
        View lily = box(pickContact, "Lily");
        lily.performClick();
        lily.performClick();
        assertEquals("1", value("SELECT count(*) FROM site_contact WHERE site_id = 2 AND contact_id = 2"));
    }

    @Test
    public void linkedContactKeepsItsBoxOverAStopAndAnUntick() {
        // The tick must survive the picker stopping and restarting. Unticking removes the link,
        // and the redraw that follows adding Ann must not bring the tick back.
        ActivityController<AddSiteContact> picker = openContactPicker(open(2));
        box(picker.get(), "Lily").performClick();
        picker.pause().stop().restart().start().resume();
        Ui.idle();
        assertTrue(box(picker.get(), "Lily").isChecked());
        box(picker.get(), "Lily").performClick();
        assertEquals("0", value("SELECT count(*) FROM site_contact WHERE site_id = 2 AND contact_id = 2"));
        addContact(picker.get(), "Ann");
        assertFalse(box(picker.get(), "Lily").isChecked());
    }

    @Test
    public void contactWithAnIdPastTwentyIsLinked() {
        // Seventeen contacts are inserted, so Contact 20 gets id 20 only if three contacts exist
        // already and ids are given in order. Deleting 4 to 19 then leaves Contact 20 as the only
        // added row.
        for (int contact = 4; contact <= 20; contact++) {
            Ui.db().insertContact(new ContactInfo(0, "Contact " + contact, "555-0100", "", 0, 0, "", 0));
        }
        for (int contact = 4; contact < 20; contact++) {
            Ui.db().deleteContactById(contact);
        }
        ActivityController<AddSiteContact> picker = openContactPicker(open(2));
        box(picker.get(), "Contact 20").performClick();
        assertEquals("1", value("SELECT count(*) FROM site_contact WHERE site_id = 2 AND contact_id = 20"));
    }

    @Test
    public void contactPickedForANewSiteIsLinkedToIt() {
        // Lily is picked while the site has no id yet. After OK the picker closes, and the editor,
        // when brought back, lists Lily.
        ActivityController<EditWebsiteActivity> controller = open(-1);
        EditWebsiteActivity edit = controller.get();
        AddSiteContact pickContact = openContactPicker(controller).get();
        box(pickContact, "Lily").performClick();
        pickContact.findViewById(R.id.contacts_ok).performClick();
        Ui.idle();
        assertTrue(pickContact.isFinishing());
        controller.restart().start().resume();
        Ui.idle();
        assertEquals("Lily: ", Ui.texts(edit.findViewById(R.id.website_listview), R.id.contact_website_name).get(0));

        // recreate destroys and rebuilds the editor, and the picked contact must still be listed
        // in the new instance.
        edit = controller.recreate().get();
        Ui.idle();
        assertEquals(List.of("Lily: "), Ui.texts(edit.findViewById(R.id.website_listview), R.id.contact_website_name));
        type(edit, R.id.edit_website, "127.0.0.1:8080");
        edit.findViewById(R.id.edit_ok).performClick();
        String siteId = value("SELECT _id FROM site WHERE site_address = ?", "http://127.0.0.1:8080");
        assertEquals("2", value("SELECT contact_id FROM site_contact WHERE site_id = ?", siteId));
        assertEquals("0", value("SELECT count(*) FROM site_contact WHERE site_id = -1"));
    }
}
