/*
 * Holds one preloaded interstitial per Activity and offers it on every fifth user action, when
 * AdGating.shouldShowInterstitial also allows it. Callers pass the action's work as a Runnable to
 * maybeShowAdBeforeAction. It runs at once, or after the ad is dismissed or fails to show. In
 * either ad outcome the ad is dropped and a new preload starts. The counter, loading flag and ad
 * belong to this instance, while the daily limits are shared through AdGating's preferences.
 */
package com.telmelio.servermonitorplus.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * 插頁廣告輔助類別，處理插頁廣告的載入和顯示邏輯。
 */
public class InterstitialAdHelper {
    private static final String TAG = "InterstitialAdHelper";
    
    // 動作計數器，用來控制插頁廣告的顯示間隔
    private static final int ACTION_INTERVAL = 5; // 每5次動作顯示一次插頁廣告
    
    private InterstitialAd mInterstitialAd = null;
    private boolean mIsLoading = false;
    /**
     * The counter keeps rising when an ad is skipped. If action 5 finds no ad ready, the work runs
     * directly and the next chance comes at action 10.
     */
    private int mUserActionCount = 0;
    private Activity mActivity;
    
    public InterstitialAdHelper(Activity activity) {
        this.mActivity = activity;
    }
    
    //預載入插頁廣告
     
    public void preloadAd() {
        // At most one load runs at a time, and a loaded ad is kept until it is shown.
        if (mIsLoading || mInterstitialAd != null) {
            return; // 已經在載入中或已有廣告
        }
        
        mIsLoading = true;
        // A gated load calls onFailed synchronously, so mIsLoading is already false again when
        // this call returns.
        AdManager.loadInterstitial(mActivity, new AdManager.LoadCallback<InterstitialAd>() {
            @Override
            public void onLoaded(@NonNull InterstitialAd ad) {
                mInterstitialAd = ad;
                mIsLoading = false;
                Log.d(TAG, "Interstitial ad preloaded");
            }

            @Override
            public void onFailed(@NonNull LoadAdError error) {
                // A failure does not retry; the next preloadAd call, such as the one after a show,
                // tries again.
                mIsLoading = false;
                Log.d(TAG, "Interstitial ad failed to load: " + error.getMessage());
            }
        });
    }
    
    //在用戶動作前檢查並顯示插頁廣告如果達到顯示條件，則先顯示廣告；否則直接執行動作  
    public void maybeShowAdBeforeAction(@Nullable Runnable onAfter) {
        // The counter is incremented before the test, so the 5th, 10th and 15th calls give 0 for
        // count % 5 and may show an ad.
        mUserActionCount++;
        
        // 檢查是否允許顯示插頁廣告 (考慮間隔和頻率限制)
        if (mUserActionCount % ACTION_INTERVAL == 0 && 
            AdGating.shouldShowInterstitial(mActivity) && 
            mInterstitialAd != null) {
            // 顯示插頁廣告，然後執行動作
            showInterstitialThenExecute(onAfter);
        } else {
            // 直接執行動作
            if (onAfter != null) {
                onAfter.run();
            }
        }
    }
    
    //顯示插頁廣告然後執行動作
     
    private void showInterstitialThenExecute(@Nullable Runnable onAfter) {
        // This guard repeats the caller's check so the method is safe to reach with no ad, and the
        // work still runs.
        if (mInterstitialAd == null) {
            if (onAfter != null) {
                onAfter.run();
            }
            return;
        }
        
        // The callback is set on each show and captures this call's onAfter, so the deferred work
        // runs exactly once per shown ad.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Interstitial ad dismissed");
                // The show is recorded only on dismissal. A failed show does not use up the daily
                // quota or start the 4-hour gap.
                mInterstitialAd = null;
                // 記錄插頁廣告顯示統計包含統計與時效控制
                AdGating.recordInterstitialShown(mActivity);
                // 執行後續動作
                if (onAfter != null) {
                    onAfter.run();
                }
                // 預載入下一個廣告
                preloadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d(TAG, "Interstitial ad failed to show: " + adError.getMessage());
                mInterstitialAd = null;
                // 即使廣告顯示失敗也要執行後續動作
                if (onAfter != null) {
                    onAfter.run();
                }
                // 預載入下一個廣告
                preloadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Interstitial ad showed");
            }
        });
        
        // show returns at once; onAfter is deferred until one of the full-screen callbacks above
        // fires.
        mInterstitialAd.show(mActivity);
    }
    
    //重置動作計數器
     
    public void resetActionCount() {
        // Resetting restarts the five-action cycle, so the next possible ad comes on the fifth
        // call after this one.
        mUserActionCount = 0;
    }
    
    //獲取當前動作計數
     
    public int getActionCount() {
        return mUserActionCount;
    }
    
    //檢查廣告是否已載入
     
    public boolean isAdReady() {
        return mInterstitialAd != null;
    }
    
    //清理資源
     
    public void destroy() {
        mInterstitialAd = null;
        // After this call the helper holds no Activity, so it must not be used again.
        mActivity = null;
    }
}
