package com.telmelio.servermonitorplus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the looper, the app's database, and the user's taps. */
public final class Ui {

    private Ui() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, giving worker threads up to 10 s of real time; the
     * looper's clock moves on with it, so delayed posts run too.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static DataBaseAdapter db() {
        return ((ServerMonitorPlus) RuntimeEnvironment.getApplication()).mDateBaseAdapter;
    }

    /** The first column of the first row of a query on the app's database, or null. */
    public static String value(String sql, Object... args) {
        String[] text = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            text[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().getSQLiteDatabase().rawQuery(sql, text)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the dropdown and chooses the item shown as text, as a tap on it does. */
    public static void pick(AutoCompleteTextView field, String text) {
        ListAdapter adapter = field.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                position = i;
            }
        }
        assertTrue(text + " is not offered", position >= 0);
        field.showDropDown();
        idle();
        field.setListSelection(position);
        idle();
        field.performCompletion();
        idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps an item of the action mode (contextual bar) that is open in the activity. */
    public static void actionItem(Activity activity, int id) {
        idle();
        List<View> bars = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), bars, ActionMenuView.class);
        for (View bar : bars) {
            Menu menu = ((ActionMenuView) bar).getMenu();
            if (bar.isShown() && menu.findItem(id) != null) {
                menu.performIdentifierAction(id, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no open action mode with that item");
    }

    /** Starts, as Android would, the activity that from asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, but hands back the controller that drives the started activity's lifecycle. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the main screen (dashboard), its pinch hint already seen, and lets it draw. */
    public static ServerMonitorPlusActivity startMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.PREFS_NAME, 0).edit()
                .putBoolean(MonitoringFragment.REMIND_DIALOG, true).commit();
        ServerMonitorPlusActivity main = Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Taps an entry of the main screen's drawer. */
    public static void drawer(Activity main, int id) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** The texts of the shown views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<View> views = new ArrayList<>();
        collect(root, views, TextView.class);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view.getId() == id && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose TextView with this id reads text, scrolled into view. */
    public static View row(ViewGroup list, int id, String text) {
        View row = find(list, id, text);
        if (row == null) {
            throw new AssertionError(text + " is not listed");
        }
        return row;
    }

    /** Whether a row of the list has a TextView with this id that reads text. */
    public static boolean listed(ViewGroup list, int id, String text) {
        return find(list, id, text) != null;
    }

    private static View find(ViewGroup list, int id, String text) {
        idle();
        int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : 1;
        for (int position = 0; position < count; position++) {
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
                idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (texts(child, id).contains(text)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<View> into, Class<?> type) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into, type);
            }
        }
    }
}
