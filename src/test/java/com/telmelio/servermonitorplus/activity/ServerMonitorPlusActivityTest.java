package com.telmelio.servermonitorplus.activity;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.SiteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerMonitorPlusActivityTest {

    @Test
    public void startShowsTheSeededMonitoredSitesOnTheDashboard() {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        List<String> monitored = new ArrayList<>();
        Cursor cursor = app.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
        while (cursor.moveToNext()) {
            monitored.add(new SiteInfo(cursor).getSite_name());
        }
        cursor.close();
        assertFalse(monitored.isEmpty());

        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        for (String name : monitored) {
            assertTrue(name + " not on the dashboard: " + shown, shown.contains(name));
        }
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
