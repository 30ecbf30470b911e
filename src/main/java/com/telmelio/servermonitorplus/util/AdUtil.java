/*
 * Loads an adaptive anchored banner into a caller-supplied FrameLayout and keeps that container
 * hidden unless ads are allowed and a banner actually loads. loadBanner checks the gating rule,
 * initializes the ads SDK, and places a centered AdView in the container. It then defers sizing
 * and the ad request to the first global layout pass, when the container has a real width.
 * getAdSize turns that width into density-independent units for the adaptive size. The AdListener
 * drives visibility: visible on a loaded ad, gone on a failure.
 */
package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.telmelio.servermonitorplus.ads.AdGating;
import com.telmelio.servermonitorplus.ads.AdIds;

import java.util.Arrays;

public class AdUtil {
    public static void loadBanner(final FrameLayout adContainerView, final Context context) {
        // Convenience overload that uses the default banner unit id from AdIds.
        loadBanner(adContainerView, AdIds.banner(), context);
    }

    public static void loadBanner(final FrameLayout adContainerView, final String adUnitId, final Context context) {
        // When gating says no ads, the container is hidden and nothing else happens: no SDK init
        // and no AdView.
        if (!AdGating.shouldShowAds(context)) {
            adContainerView.setVisibility(View.GONE);
            return;
        }
        // Hidden up front so an empty slot never shows while the request is pending; only
        // onAdLoaded reveals it.
        adContainerView.setVisibility(View.GONE);
        MobileAds.initialize(context, initializationStatus -> {});
        // The request configuration is global to the SDK, so the listed test device ids apply to
        // every later ad request, not just this banner.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(
                                Arrays.asList(
                                        "DB9C1D423E457EED306A5D20C61779F6",
                                        "B3AF6AC3E4AD28AA64E991F4E7158487"))
                        .build());

        final AdView adView = new AdView(context);
        // Clearing the container first means calling loadBanner again on the same container leaves
        // a single AdView.
        adContainerView.removeAllViews();
        final FrameLayout.LayoutParams adLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        adView.setLayoutParams(adLp);
        adContainerView.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
                android.util.Log.d("AdUtil", "Banner ad failed to load: " + adError.getMessage());
            }
        });

        // Wait for the view to be laid out so we can get a valid width.
        // adSize is set and the ad load is deferred until then.
        ViewTreeObserver vto = adContainerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout has run by now, so getAdSize can read the container's measured
                        // width instead of falling back to the window width.
                        AdSize adSize = getAdSize(adContainerView, context);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(adUnitId);

                        // Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                        // Besides the leak, onGlobalLayout fires on every later layout pass, so
                        // removing the listener also keeps the size from being set and the ad from
                        // being requested more than once.
                        adContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // Important: Remove listener to prevent leaks.
                    }
                });
    }

    /**
     * Uses the container width when it is already laid out (above 0), else the whole window width;
     * subtracts horizontal padding, clamps at 0, and converts to dp. Example: width 1080 px,
     * padding 24+24, density 3.0 gives 1032 / 3 = 344 dp.
     */
    public static AdSize getAdSize(FrameLayout adContainerView, Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        float widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API level 30)
            android.graphics.Rect windowMetricsBounds =
                    ((android.app.Activity) context).getWindowManager().getCurrentWindowMetrics().getBounds();
            widthPixels = adContainerView.getWidth() > 0 ?
                    adContainerView.getWidth() : windowMetricsBounds.width();
        } else {
            // Legacy approach
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            widthPixels = adContainerView.getWidth() > 0 ?
                    adContainerView.getWidth() : displayMetrics.widthPixels;

            Rect windowRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        // Apply padding reduction
        float adWidthPixels = widthPixels - (adContainerView.getPaddingLeft() + adContainerView.getPaddingRight());

        // Prevent negative values
        if (adWidthPixels < 0) {
            adWidthPixels = 0;
        }

        float density = context.getResources().getDisplayMetrics().density;
        // The integer cast floors the dp width, and Math.max keeps the width at least 1 even when
        // padding used up all the space.
        int adWidth = Math.max(1, (int) (adWidthPixels / density));
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
