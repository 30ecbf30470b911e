/*
 * Runs the ping tool hosted by JumpActivity with real input. The ping helper builds the activity,
 * types the address and presses the button, then returns the output view for the test to poll.
 */
package com.telmelio.servermonitorplus.fragment;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.activity.JumpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PingFragmentTest {

    /** Opens the ping tool, pings address and returns the view that shows the result. */
    private static TextView ping(String address) {
        JumpActivity activity = Robolectric.buildActivity(JumpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_fragment_ping_address)).setText(address);
        // The ping runs in the background, so the returned view is still empty at this point and
        // callers must wait on it.
        activity.findViewById(R.id.button_ping_fragment).performClick();
        return activity.findViewById(R.id.text_fragment_ping_context);
    }

    @Test
    public void pingOfLoopbackShowsReplyLines() throws Exception {
        TextView output = ping("127.0.0.1");
        // Polls up to 300 rounds of 50 ms, about 15 seconds, until the summary line with "packets
        // transmitted" appears, which marks the end of the ping output.
        for (int i = 0; i < 300 && !output.getText().toString().contains("packets transmitted"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = output.getText().toString();
        assertTrue(text, text.startsWith("Ping result is ..."));
        assertTrue(text, text.contains("bytes from 127.0.0.1"));
    }

    @Test
    public void pingOfAnInvalidAddressShowsTheError() throws Exception {
        TextView output = ping("abc");
        Ui.idleUntil(() -> output.getText().length() > 0);
        // A name that cannot be used as an address produces this exact error text instead of ping
        // output.
        assertEquals("Error: Invalid network address", output.getText().toString());
    }
}
