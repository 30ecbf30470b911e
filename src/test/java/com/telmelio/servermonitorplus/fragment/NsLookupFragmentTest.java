/*
 * Opens the name lookup tool from the drawer and checks three things. An empty field starts no
 * lookup and refuses to copy its hint. A lookup of "localhost" runs in the background until a
 * loopback address appears. The history dialog and the copy button then use that result. The
 * result view is polled with the main looper idled, because the answer arrives off the main
 * thread.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NsLookupFragmentTest {

    @Test
    public void localhostResolvesIsKeptAndCopied() throws Exception {
        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_nslookup, 0);
        // Idling lets the fragment transaction from the drawer commit, so the views below exist.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = activity.findViewById(R.id.edit_nslookup);
        TextView result = activity.findViewById(R.id.text_showip);
        String hint = activity.getString(R.string.nslookup_text_hint);

        // The empty field starts no lookup, and its hint text is not copied.
        activity.findViewById(R.id.btn_nslookup).performClick();
        // The result view still shows the hint, which proves that no lookup ran.
        assertEquals(hint, result.getText().toString());
        activity.findViewById(R.id.bt_ns_copy).performClick();
        // Copy is refused with a toast while only the hint is shown.
        assertEquals(activity.getString(R.string.nslookup_toast_msg), ShadowToast.getTextOfLatestToast());

        name.setText("localhost");
        activity.findViewById(R.id.btn_nslookup).performClick();
        // Waits up to 100 rounds of 50 ms, about 5 seconds, for the text to change from the hint.
        for (int i = 0; i < 100 && result.getText().toString().equals(hint); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String address = result.getText().toString();
        // Checked as a literal first, so that getByName below resolves nothing.
        assertTrue(address, address.matches("[0-9a-fA-F.:]+"));
        // The address may be IPv4 or IPv6 loopback depending on the machine, so it is tested as
        // loopback rather than compared to a fixed string.
        assertTrue(address, InetAddress.getByName(address).isLoopbackAddress());

        shadowOf(activity).clickMenuItem(R.id.item_ns_history);
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        // The history lists the queried name, not the address, with the latest lookup at position
        // 0.
        assertEquals("localhost", history.getListView().getAdapter().getItem(0));
        history.dismiss();

        // Once a result is shown, copy puts exactly that text on the clipboard.
        activity.findViewById(R.id.bt_ns_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
