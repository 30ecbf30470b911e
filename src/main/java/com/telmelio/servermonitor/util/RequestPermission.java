/*
 * Requests one runtime permission for a screen and reports whether it is already available. With
 * firstin true the activity makes the request and its application context is checked; otherwise
 * the fragment and its activity are used. When the platform says a rationale should be shown, an
 * explanation dialog comes first and its OK button asks through the fragment. The outcome reaches
 * the matching onRequestPermissionsResult with requestcode.
 */
package com.telmelio.servermonitor.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.telmelio.servermonitor.R;

public class RequestPermission {

    /**
     * Returns true when no runtime request is pending, and false when the permission was missing
     * on M or later and a request or dialog was started. The dialog's OK button uses fragment on
     * both paths, so fragment must be non-null whenever that dialog can appear.
     */
    @SuppressLint("NewApi")
    public boolean FragmentmayRequestSD(boolean firstin, final Fragment fragment ,Activity activity, final String permission, final int requestcode) {
        boolean resut = true;
        Context context;
        if(firstin){
            context = activity.getApplicationContext();
            // Check the SDK version and whether the permission is already granted or not.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before M, permissions are granted at install time; ActivityCompat then only
                // hands the current grant state to the activity's result callback, and true is
                // returned.
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, requestcode);
            }else if (context.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial without the don't-ask-again choice; Cancel simply
                // dismisses the dialog and no request is made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setMessage(R.string.explain)
                            .setPositiveButton(R.string.button_ok, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.requestPermissions(
                                            new String[]{permission},
                                            requestcode);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //cancel
                                        }
                                    });
                    builder.show();
                } else {
                    // No explanation is needed, so the request goes straight through the activity
                    // and the result reaches the activity rather than the fragment.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission}, requestcode);
                }
                resut = false;

            }
        }else {
            // getActivity is null for a detached fragment, so this path needs an attached one.
            // Unlike the firstin path, below M nothing is requested here and true is returned.
            context = fragment.getActivity();
            // Check the SDK version and whether the permission is already granted or not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(R.string.explain)
                            .setPositiveButton(R.string.button_ok, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.requestPermissions(
                                            new String[]{permission},
                                            requestcode);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //cancel
                                        }
                                    });
                    builder.show();
                } else {
                    // Requests through the fragment, so the result goes to the fragment's
                    // callback.
                    fragment.requestPermissions(
                            new String[]{permission},
                            requestcode);
                }
                resut = false;
            }

        }

        return resut;
    }

}
