/*
 * Saves a document tree Uri the user picked in SharedPreferences and turns a stored Uri into a
 * summary for display. saveLocationUri takes a persistable read/write grant so the Uri still works
 * after restarts, then stores its string form. updatePreferenceSummary reads that string back and
 * reports the tree's name through the callback.
 */
package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

public class FilePickerUtils {
    
    public static void saveLocationUri(Context context, Uri treeUri, String prefsPath, String prefsKey) {
        try {
            // A Uri picked without persistable grant flags throws SecurityException here; that is
            // ignored and the Uri is stored anyway.
            context.getContentResolver().takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsPath, Context.MODE_PRIVATE).edit();
        ed.putString(prefsKey, treeUri.toString());
        // commit() writes synchronously, so a summary read right afterwards sees the new value.
        ed.commit();
    }

    public static String getLocationSummary(Context context, Uri uri) {
        if (uri == null) {
            return "Not available";
        }
        String summary = "Not available";
        // A tree that cannot be resolved or no longer exists gives "Not available".
        DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
        if (tree != null && tree.exists()) {
            summary = tree.getName();
        }
        return summary;
    }

    public static void updatePreferenceSummary(Context context, String prefsPath, String prefsKey, OnLocationSummaryUpdated listener) {
        SharedPreferences sp = context.getSharedPreferences(prefsPath, Context.MODE_PRIVATE);
        String s = sp.getString(prefsKey, "");
        // A missing or empty preference reports "n/a", which differs from "Not available" (a Uri
        // is stored but cannot be resolved); either way the listener is called once,
        // synchronously.
        if(!TextUtils.isEmpty(s)) {
            Uri uri = Uri.parse(s);
            listener.onSummaryUpdated(getLocationSummary(context, uri));
        } else {
            listener.onSummaryUpdated("n/a");
        }
    }

    public interface OnLocationSummaryUpdated {
        void onSummaryUpdated(String summary);
    }
}
