/*
 * Tests the server editor against the site and site_contact tables. New SSH and DNS servers are
 * saved with their account or lookup data held as JSON in protocol_identity, and a saved DNS
 * record reloads into the form. Switching protocol shows empty account fields, a missing account
 * or port is refused with a toast, and a precheck server overwrites the single precheck row.
 * Contact picking runs AddSiteContact between a pause and stop of the editor and its restart,
 * after which the editor's list shows the picks. Site id -1 opens the editor for a new server.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.provider.SiteContactInfo;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.telmelio.servermonitorplus.Ui.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class EditServerActivityTest {

    /**
     * Starts the editor with the site id and precheck flag it reads from its intent, then idles so
     * work posted during startup has run before the test touches the views.
     */
    private static ActivityController<EditServerActivity> open(long siteId, boolean precheck) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditServerActivity.class)
                .putExtra("intent_site_id", siteId).putExtra("PrecheckMark", precheck);
        ActivityController<EditServerActivity> controller =
                Robolectric.buildActivity(EditServerActivity.class, intent).setup();
        Ui.idle();
        return controller;
    }

    private static void type(EditServerActivity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    private static String text(EditServerActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * Leaves the editor for AddSiteContact the way a covered activity is stopped, ticks the
     * checkbox in the row of each given name, and confirms. It then brings the editor back through
     * restart, start and resume, after which the editor's contact list shows the picks.
     */
    private static ActivityController<EditServerActivity> pickContacts(
            ActivityController<EditServerActivity> controller, String... names) {
        EditServerActivity edit = controller.get();
        edit.findViewById(R.id.Ibtn_server_contact).performClick();
        controller.pause().stop();
        AddSiteContact pickContact = Ui.next(edit, AddSiteContact.class);
        RecyclerView contacts = pickContact.findViewById(R.id.recycler);
        for (String name : names) {
            Ui.row(contacts, R.id.contact_name, name).findViewById(R.id.checkbox_contacts).performClick();
        }
        pickContact.findViewById(R.id.contacts_ok).performClick();
        controller.restart().start().resume();
        Ui.idle();
        return controller;
    }

    @Test
    public void newSshServerIsSavedAndListed() {
        EditServerActivity edit = open(-1, false).get();
        Ui.pick(edit.findViewById(R.id.spinner_editServer), "SSH");
        // Choosing SSH fills in port 22. The test overwrites it with 2222 to prove that the typed
        // port, not the default, is stored.
        assertEquals("22", text(edit, R.id.port_edit));
        type(edit, R.id.domain_name_edit, "127.0.0.1");
        type(edit, R.id.port_edit, "2222");
        type(edit, R.id.name_edit, "Local ssh");
        type(edit, R.id.ftp_username, "admin");
        type(edit, R.id.ftp_password, "secret");
        edit.findViewById(R.id.edit_ok).performClick();

        String id = value("SELECT _id FROM site WHERE site_name = ?", "Local ssh");
        assertEquals("127.0.0.1", value("SELECT site_address FROM site WHERE _id = ?", id));
        assertEquals("SSH", value("SELECT port_type FROM site WHERE _id = ?", id));
        assertEquals("2222", value("SELECT server_port FROM site WHERE _id = ?", id));
        assertEquals("1", value("SELECT is_server FROM site WHERE _id = ?", id));
        // Username and password have no columns of their own; they are stored together as one JSON
        // object in protocol_identity.
        assertEquals("{\"server_username\":\"admin\",\"server_password\":\"secret\"}",
                value("SELECT protocol_identity FROM site WHERE _id = ?", id));

        ServerMonitorPlusActivity main = Ui.next(edit, ServerMonitorPlusActivity.class);
        Ui.drawer(main, R.id.nav_all);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The main screen's all-sites list shows the address in the row found by the server's
        // name.
        assertEquals("127.0.0.1", Ui.texts(Ui.row(list, R.id.site_name, "Local ssh"), R.id.site_iddress).get(0));
    }

    @Test
    public void dnsRecordIsSavedAndShownAgain() {
        EditServerActivity edit = open(-1, false).get();
        Ui.pick(edit.findViewById(R.id.spinner_editServer), "DNS");
        type(edit, R.id.domain_name_edit, "127.0.0.1");
        type(edit, R.id.domain_lookup_et, "www.example.test");
        Ui.pick(edit.findViewById(R.id.record_type_spinner), "CNAME");
        type(edit, R.id.expect_lookup_result_et, "example.test.");
        edit.findViewById(R.id.edit_ok).performClick();
        String id = value("SELECT _id FROM site WHERE site_address = ? AND port_type = 'DNS'", "127.0.0.1");
        // 53 is stored even though no port was typed.
        assertEquals("53", value("SELECT server_port FROM site WHERE _id = ?", id));
        // The expected lookup answer goes to protocol_content, while the record type and lookup
        // domain share the JSON in protocol_identity.
        assertEquals("example.test.", value("SELECT protocol_content FROM site WHERE _id = ?", id));
        assertEquals("{\"record_type\":\"CNAME\",\"lookup_domain\":\"www.example.test\"}",
                value("SELECT protocol_identity FROM site WHERE _id = ?", id));

        // Reopening by the new id checks that the stored values load back into every DNS field.
        // Saving again after a rename must leave the JSON unchanged.
        edit = open(Long.parseLong(id), false).get();
        assertEquals("DNS", text(edit, R.id.spinner_editServer));
        assertEquals("www.example.test", text(edit, R.id.domain_lookup_et));
        assertEquals("CNAME", text(edit, R.id.record_type_spinner));
        assertEquals("example.test.", text(edit, R.id.expect_lookup_result_et));
        type(edit, R.id.name_edit, "Local DNS");
        edit.findViewById(R.id.edit_ok).performClick();
        assertEquals("Local DNS", value("SELECT site_name FROM site WHERE _id = ?", id));
        assertEquals("{\"record_type\":\"CNAME\",\"lookup_domain\":\"www.example.test\"}",
                value("SELECT protocol_identity FROM site WHERE _id = ?", id));
    }

    @Test
    public void dnsServerSwitchedToFtpShowsAnEmptyAccount() {
        // Turns seeded site 3 into a DNS server with lookup JSON in protocol_identity. Switching
        // to FTP must then show the username field visible but empty, not filled from that JSON.
        Ui.db().getSQLiteDatabase().execSQL("UPDATE site SET port_type = 'DNS', protocol_identity = ? WHERE _id = 3",
                new Object[]{"{\"record_type\":\"A\",\"lookup_domain\":\"www.example.test\"}"});
        EditServerActivity edit = open(3, false).get();
        Ui.pick(edit.findViewById(R.id.spinner_editServer), "FTP");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ftp_username).getVisibility());
        assertEquals("", text(edit, R.id.ftp_username));
    }

    @Test
    public void missingAccountOrPortIsRefused() {
        String sites = value("SELECT count(*) FROM site");
        EditServerActivity ftp = open(-1, false).get();
        Ui.pick(ftp.findViewById(R.id.spinner_editServer), "FTP");
        type(ftp, R.id.domain_name_edit, "127.0.0.1");
        // The click on the anonymous box makes the username field visible, so an account is
        // expected, but none is typed.
        ftp.findViewById(R.id.checkbox_anonymous).performClick();
        assertEquals(View.VISIBLE, ftp.findViewById(R.id.ftp_username).getVisibility());
        ftp.findViewById(R.id.edit_ok).performClick();
        assertEquals(ftp.getString(R.string.account_remind), ShadowToast.getTextOfLatestToast());

        EditServerActivity socket = open(-1, false).get();
        Ui.pick(socket.findViewById(R.id.spinner_editServer), "SOCKET");
        type(socket, R.id.domain_name_edit, "127.0.0.1");
        socket.findViewById(R.id.edit_ok).performClick();
        assertEquals(socket.getString(R.string.port_remind), ShadowToast.getTextOfLatestToast());
        // Both refusals must leave the site count as it was before either editor opened.
        assertEquals(sites, value("SELECT count(*) FROM site"));
    }

    @Test
    public void precheckServerReplacesTheOldOne() {
        EditServerActivity edit = open(-1, true).get();
        assertEquals(View.GONE, edit.findViewById(R.id.Ibtn_server_contact).getVisibility());
        assertEquals("8.8.8.8", text(edit, R.id.domain_name_edit));
        assertEquals("SOCKET", text(edit, R.id.spinner_editServer));
        type(edit, R.id.domain_name_edit, "127.0.0.1");
        type(edit, R.id.port_edit, "8053");
        type(edit, R.id.name_edit, "Local gateway");
        edit.findViewById(R.id.edit_ok).performClick();

        assertEquals("1", value("SELECT count(*) FROM site WHERE is_precheck = 1"));
        assertEquals("Local gateway", value("SELECT site_name FROM site WHERE is_precheck = 1"));
        assertEquals("127.0.0.1", value("SELECT site_address FROM site WHERE is_precheck = 1"));
        assertEquals("8053", value("SELECT server_port FROM site WHERE is_precheck = 1"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void contactPickedForANewServerIsLinkedToIt() {
        EditServerActivity edit = pickContacts(open(-1, false), "Han Meimei").get();
        // The picked contact appears in the editor's list as its name followed by ": ".
        assertEquals("Han Meimei: ", Ui.texts(edit.findViewById(R.id.server_listview), R.id.contact_website_name).get(0));

        Ui.pick(edit.findViewById(R.id.spinner_editServer), "ICMP");
        type(edit, R.id.domain_name_edit, "127.0.0.1");
        edit.findViewById(R.id.edit_ok).performClick();
        String siteId = value("SELECT _id FROM site WHERE site_address = ? AND port_type = 'ICMP'", "127.0.0.1");
        assertEquals("3", value("SELECT contact_id FROM site_contact WHERE site_id = ?", siteId));
        // The link row carries the saved server's id and contact id 3, and no row is left under
        // -1, the id the server had while unsaved.
        assertEquals("0", value("SELECT count(*) FROM site_contact WHERE site_id = -1"));
    }

    @Test
    public void removedPickOfANewServerLeavesItsOtherPick() {
        EditWebsiteActivity.isChecked[2] = 1; // Lily, left picked by a new website editor
        ActivityController<EditServerActivity> controller = pickContacts(open(-1, false), "Lucy", "Han Meimei");
        ListView list = controller.get().findViewById(R.id.server_listview);
        // Both right after the removal and after a full pause, stop and restart cycle, the list
        // must hold only the remaining pick. The entry left set in EditWebsiteActivity.isChecked
        // must not appear.
        Ui.row(list, R.id.contact_website_name, "Lucy: ").findViewById(R.id.reduce_image).performClick();
        Ui.idle();
        assertEquals(Arrays.asList("Han Meimei: "), Ui.texts(list, R.id.contact_website_name));
        controller.pause().stop().restart().start().resume();
        Ui.idle();
        assertEquals(Arrays.asList("Han Meimei: "), Ui.texts(list, R.id.contact_website_name));
    }

    @Test
    public void everyLinkedContactIsShownInTheEditor() {
        // Links contacts 2 and 3 to site 3, so the editor must list both, in that order.
        Ui.db().insertSiteContact(new SiteContactInfo(0, 2, 3, ""));
        Ui.db().insertSiteContact(new SiteContactInfo(0, 3, 3, ""));
        EditServerActivity edit = open(3, false).get();
        ListView list = edit.findViewById(R.id.server_listview);
        assertEquals(Arrays.asList("Lily: ", "Han Meimei: "), Ui.texts(list, R.id.contact_website_name));
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight()); // Han Meimei's row, remove icon and all
    }

    @Test
    public void deletedFromTheAllSitesList() {
        StatusActivity.sStatusActivity = null; // no status screen open, as after a fresh start
        ServerMonitorPlusActivity main = Ui.startMain();
        Ui.drawer(main, R.id.nav_all);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Ui.row(list, R.id.site_name, "Google DNS").performClick();
        EditServerActivity edit = Ui.next(main, EditServerActivity.class);
        assertEquals("8.8.8.8", text(edit, R.id.domain_name_edit));
        edit.findViewById(R.id.edit_delete).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("SELECT _id FROM site WHERE _id = 3"));
        assertTrue(edit.isFinishing());
    }
}
