/*
 * Shows a rate-this-app prompt based on counters kept in the "apprater" SharedPreferences file.
 * app_launched counts each launch and records the time of the first one. Once there have been at
 * least 30 launches and 7 days have passed since the first, it shows the dialog and passes the
 * same editor along to it. "Rate it" opens the store page and "Never" both set dontshowagain,
 * which stops all future counting and prompts. "Later" only dismisses, so the prompt comes back on
 * each later launch.
 */
package com.telmelio.servermonitorplus.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.servermonitorplus.R;

/**
 * App rate pop-up preferences
 */
public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 30;
    private static final int STORE = 1;

    private static String getRatingLink(Context mContext) {
        return getGoogleMarketLink(mContext);
    }

    /**
     * return amazon store link based on app package
     *
     */
    private static String getAmazonStoreLink(Context mContext) {
        // Builds an alternative store link from the same package string; getRatingLink does not
        // pick it.
        String strLink = "http://www.amazon.com/gp/mas/dl/android?p="
                + mContext.getString(R.string.app_package);
        return strLink;
    }

    /**
     * return google market link based on app package
     *
     */
    private static String getGoogleMarketLink(Context mContext) {
        String strLink = "market://details?id="
                + mContext.getString(R.string.app_package);
        return strLink;
    }

    /**
     * Meant to be called once per launch; after dontshowagain is set it returns before touching
     * the counter.
     */
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // first-launch time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The delay is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int.
            // Example: a 30th launch 8 days after the first shows the dialog; a 30th launch on day
            // 3 waits until a launch after day 7.
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

                // The dialog returns at once, so the commit below saves the count before any
                // button is pressed; the button handlers then commit the same editor again with
                // dontshowagain added.
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext,
                                      final SharedPreferences.Editor editor) {

        // AlertDialog needs a context that can host a window, normally an Activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getString(R.string.support)
                + mContext.getString(R.string.app_name));
        dialog.setMessage(mContext.getString(R.string.please_commet));
        dialog.setIcon(R.drawable.ic_logo);
        dialog.setPositiveButton(mContext.getString(R.string.rate_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If nothing can handle the store link, the exception is swallowed and
                            // the prompt is still switched off below.
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse(getRatingLink(mContext))));
                        } catch (ActivityNotFoundException e) {
                            // No app on this device can open the store link.
                        }
                        // With a null editor the choice is not saved, so the prompt can appear
                        // again.
                        if ((editor != null)) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNeutralButton(mContext.getString(R.string.never),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((editor != null)) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeButton(mContext.getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" changes no preference, so the dialog shows on each later launch
                        // because the count is already past the limit.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

}
