package com.telmelio.servermonitorplus.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.JumpActivity;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdGatingTest {

    @Test
    public void dailyCountIntervalAppOpenThresholdAndNoAdsPeriod() {
        Context app = RuntimeEnvironment.getApplication();
        ServerMonitorPlusActivity main =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner asked for on the main screen never fills, and its place stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        SharedPreferences session = app.getSharedPreferences("ad_session_prefs", Context.MODE_PRIVATE);
        long fourHours = 4L * 60 * 60 * 1000;

        // Interstitials: at least 4 hours apart, at most 2 a day, counted afresh on a new day.
        assertTrue(AdGating.shouldShowInterstitial(main));
        AdGating.recordInterstitialShown(main);
        assertFalse(AdGating.shouldShowInterstitial(main));
        session.edit().putLong("interstitial_last_shown", System.currentTimeMillis() - fourHours).commit();
        assertTrue(AdGating.shouldShowInterstitial(main));
        AdGating.recordInterstitialShown(main);
        session.edit().putLong("interstitial_last_shown", System.currentTimeMillis() - fourHours).commit();
        assertFalse(AdGating.shouldShowInterstitial(main));
        session.edit().putString("interstitial_last_date", "2000-01-01").commit();
        assertTrue(AdGating.shouldShowInterstitial(main));

        // App-open ad: the main screen's resume counted one open; from the fourth open, once a
        // session, and only on the pages that allow it.
        assertEquals(1, session.getInt("app_open_count", 0));
        assertFalse(AdGating.shouldShowAppOpenAd(app, main));
        assertFalse(AdGating.shouldShowAppOpenAd(app, main));
        assertTrue(AdGating.shouldShowAppOpenAd(app, main));
        assertFalse(AdGating.shouldShowAppOpenAd(app, Robolectric.buildActivity(JumpActivity.class).get()));
        AdGating.recordAppOpenAdShown(app);
        assertFalse(AdGating.shouldShowAppOpenAd(app, main));
        AdGating.initializeNewSession(app);
        assertTrue(AdGating.shouldShowAppOpenAd(app, main));

        // The rewarded ad never fills, so no ad-free period is granted and ads stay allowed.
        new RewardedAdSettingsHelper(main).showRewardedAdForNoAds();
        assertTrue(AdGating.shouldShowAds(main));

        // An ad-free period, as a reward grants it, stops every ad and every load.
        NoAdsTodayManager.awardNoAdsToday(app);
        assertFalse(AdGating.shouldShowAds(main));
        assertFalse(AdGating.shouldShowInterstitial(main));
        assertFalse(AdGating.shouldShowAppOpenAd(app, main));
        int[] failed = {-1};
        AdManager.loadInterstitial(main, new AdManager.LoadCallback<InterstitialAd>() {
            @Override
            public void onLoaded(InterstitialAd ad) {
            }

            @Override
            public void onFailed(LoadAdError error) {
                failed[0] = error.getCode();
            }
        });
        // Refused before any request, so not the no-fill answer of a request.
        assertEquals(AdRequest.ERROR_CODE_INTERNAL_ERROR, failed[0]);
    }
}
