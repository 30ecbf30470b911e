package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telmelio.servermonitorplus.R;

/**
 * Network availability checks over ConnectivityManager.
 */
public class IsInternet {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same check as isNetworkAvalible, but tells the user with a toast when there is no network.
     */
    public static boolean checkNetwork(Context context) {
        boolean available = isNetworkAvalible(context);
        if (!available) {
            Toast.makeText(context, R.string.network_required, Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
