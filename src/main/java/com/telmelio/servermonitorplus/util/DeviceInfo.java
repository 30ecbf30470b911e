/*
 * Static helpers that read the screen size in pixels from an activity's default display, compare
 * Build.MODEL with one fixed model name, and return the platform SDK level.
 */
package com.telmelio.servermonitorplus.util;

import android.os.Build;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceInfo {

    public static int getScreenHeight(AppCompatActivity app) {
        Display display = app.getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }

    public static int getScreenWidth(AppCompatActivity app) {
        Display display = app.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    public static boolean isKindleFire() {
        boolean mbKindleSeries = false;
        // The model match is exact and case-sensitive.
        if (Build.MODEL.equals("Kindle Fire")) {
            mbKindleSeries = true;
        }
        return mbKindleSeries;
    }

    // get sdk version
    public static int getSysVersion() {
        return Build.VERSION.SDK_INT;

    }
}
