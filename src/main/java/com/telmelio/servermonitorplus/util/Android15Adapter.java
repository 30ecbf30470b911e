/*
 * Makes activity windows draw behind the system bars and then pushes content out of the bar areas
 * by installing padding listeners for window insets. setupEdgeToEdge makes the bars transparent
 * with light icons, using window APIs on Android 11+ and system UI flags on older versions.
 * setupToolbar installs the toolbar as the action bar and pads only its top. setupWindowInsets
 * pads any view on all four sides. setupActivity runs edge-to-edge first and then the toolbar
 * setup, because the inset padding is only needed once the window no longer fits the system bars.
 */
package com.telmelio.servermonitorplus.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class Android15Adapter {

   public static void setupEdgeToEdge(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = activity.getWindow();

            // Completely disable system UI fits
            window.setDecorFitsSystemWindows(false);
            
            // Transparent bars
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

            // Light bar icons for dark backgrounds
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            // Passing false makes the bar icons light-colored, so they stay readable over a dark
            // background.
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
        } else {
            // For pre-Android 11, use the legacy approach
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds itself for the transparent status
            // bar color to take effect; on this path only the status bar color is changed.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            
            View decorView = window.getDecorView();
            int uiFlags = decorView.getSystemUiVisibility();
            // A read-modify-write keeps the other visibility flags and clears only the
            // light-status-bar flag, which gives light icons as on the newer path.
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiFlags);
        }
    }
    
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, String title, boolean showBackButton) {
        // A null toolbar leaves the action bar unset and installs no inset listener.
        if (toolbar == null) return;
        
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(showBackButton);
            if (title != null) {
                activity.getSupportActionBar().setTitle(title);
            }
        }
        
        // Padding-based insets handling for Toolbar
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            // Only the top system-bar inset is applied; it replaces any top padding from the
            // layout, while left, right and bottom padding are kept.
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            v.setPadding(
                v.getPaddingLeft(),
                statusBarHeight,
                v.getPaddingRight(),
                v.getPaddingBottom()
            );
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }
    
    /**
     * Applies padding-based window insets to any view
     */
    public static void setupWindowInsets(View view) {
        if (view == null) return;
        
        // All four paddings are replaced by the system-bar insets, so any padding set in the
        // layout is overwritten each time insets are dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Apply insets as padding
            int paddingTop = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int paddingBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                paddingTop,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                paddingBottom
            );
            // Returning the insets unconsumed lets descendants apply them too.
            return insets;
        });
    }
    
    /**
     * Convenience method that sets up edge-to-edge and the toolbar
     */
    public static void setupActivity(AppCompatActivity activity, Toolbar toolbar, String title, boolean showBackButton) {
        setupEdgeToEdge(activity);
        // A null toolbar means only the window is set up edge-to-edge.
        if (toolbar != null) {
            setupToolbar(activity, toolbar, title, showBackButton);
        }
    }
}
