package com.telmelio.servermonitorplus.appwidgetprovider;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the home screen does with the app's widgets in the widget tests. */
public final class WidgetHost {

    private WidgetHost() {
    }

    /** Starts a widget's config screen as the launcher does and taps the row showing the site's name. */
    public static Activity configure(Class<? extends Activity> screen, int widgetId, String siteName) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.widget_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (siteName.equals(text(adapter.getView(i, null, list), R.id.site_name))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
        }
        throw new AssertionError("no row for " + siteName);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image of the widget shows. */
    public static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The PendingIntent a tap on the view sends, as RemoteViews tags it. Android refuses (throws)
     * one without FLAG_IMMUTABLE or FLAG_MUTABLE for an app targeting 31+; Robolectric does not, so
     * tests check the flag on it.
     */
    public static PendingIntent clickIntent(View view, int id) {
        int tag = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(View.class.getClassLoader(), "com.android.internal.R$id"),
                "pending_intent_tag");
        return (PendingIntent) view.findViewById(id).getTag(tag);
    }
}
