/*
 * Runs the settings-screen flow for earning no-ads time with a rewarded ad. One call loads an ad
 * through the gating bypass and shows it as soon as it loads. If a no-ads period is already
 * active, it shows the remaining time instead. While a load is running, repeated calls only show a
 * loading toast. On reward it calls NoAdsTodayManager.awardNoAdsToday, and half a second later it
 * confirms with a success toast and a remaining-time toast.
 */
package com.telmelio.servermonitorplus.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.telmelio.servermonitorplus.R;

import java.util.concurrent.TimeUnit;

/**
 * 激勵廣告輔助類別，用於設定頁面顯示激勵廣告以獲得免廣告時效。
 */
public class RewardedAdSettingsHelper {
    private static final String TAG = "RewardedAdHelper";
    
    private RewardedAd mRewardedAd = null;
    private boolean mIsLoading = false;
    private Activity mActivity;
    
    public RewardedAdSettingsHelper(Activity activity) {
        this.mActivity = activity;
    }
    
    //顯示激勵廣告以獲得免廣告時效如果有效果則顯示剩餘時效提示,否則顯示「廣告載入中」提示  
    public void showRewardedAdForNoAds() {
        // This flag prevents parallel loads from repeated taps; it is cleared in both load
        // callbacks.
        if (mIsLoading) {
            // 顯示「廣告載入中」提示
            Toast.makeText(mActivity, R.string.rewarded_ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
    
        // 檢查免廣告狀態
        if (NoAdsTodayManager.isNoAdsToday(mActivity)) {
            // 如果免廣告時效仍有效果，顯示剩餘時效
            showRemainingTime();
            return;
        }
        
        // 顯示「廣告載入中」提示
        Toast.makeText(mActivity, R.string.rewarded_ad_loading, Toast.LENGTH_SHORT).show();
    
        // No ad is cached ahead of time, so each call that gets this far makes a fresh request.
        mIsLoading = true;
        
        // 載入激勵廣告
        AdManager.loadRewardedBypassGating(mActivity, new AdManager.LoadCallback<RewardedAd>() {
            @Override
            public void onLoaded(@NonNull RewardedAd ad) {
                mIsLoading = false;
                mRewardedAd = ad;
                // The ad is shown as soon as it loads, so the user sees it right after the loading
                // toast.
                showRewardedAd();
            }

            @Override
            public void onFailed(@NonNull LoadAdError error) {
                mIsLoading = false;
                Toast.makeText(mActivity, R.string.rewarded_ad_failed, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failed to load rewarded ad: " + error.getMessage());
            }
        });
    }
    
    //顯示激勵廣告
     
    private void showRewardedAd() {
        if (mRewardedAd == null) {
            Toast.makeText(mActivity, R.string.rewarded_ad_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Rewarded ad dismissed");
                // The ad is dropped after dismissal, so the next call loads a new one.
                mRewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d(TAG, "Rewarded ad failed to show: " + adError.getMessage());
                mRewardedAd = null;
                Toast.makeText(mActivity, R.string.rewarded_ad_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Rewarded ad showed");
            }
        });
        
        // The reward can arrive while the ad is still on screen, so the toasts are posted to the
        // main looper 500 ms later rather than shown at once.
        mRewardedAd.show(mActivity, rewardItem -> {
            // 用戶完整觀看廣告，獲得免廣告時效
            NoAdsTodayManager.awardNoAdsToday(mActivity);
            
            // 延遲一點顯示成功提示，確保廣告完全關閉
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // 顯示成功提示
                Toast.makeText(mActivity, R.string.rewarded_ad_success, Toast.LENGTH_LONG).show();
                
                // 顯示剩餘時效信息
                showRemainingTime();
            }, 500); // 延遲500毫秒
        });
    }
    
    //顯示剩餘免廣告時效
     
    private void showRemainingTime() {
        long remainingMs = NoAdsTodayManager.getRemainingNoAdsTime(mActivity);
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMs);
        // Example: 5,400,000 ms gives toHours 1 and toMinutes 90, and 90 % 60 is 30, so "1" and
        // "30" are shown. Seconds are truncated, so 59,999 ms shows 0 hours and 0 minutes.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMs) % 60;
        
        // The resource string takes two format arguments, hours then minutes.
        String message = mActivity.getString(R.string.no_ads_remaining, hours, minutes);
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
    
    //檢查用戶是否有有效的免廣告時效
     
    public boolean isNoAdsActive() {
        return NoAdsTodayManager.isNoAdsToday(mActivity);
    }
    
    //取得剩餘時效的格式化字串
     
    public String getRemainingTimeFormatted() {
        // Uses the same arithmetic as showRemainingTime, but returns the string for the caller to
        // display.
        long remainingMs = NoAdsTodayManager.getRemainingNoAdsTime(mActivity);
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMs);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMs) % 60;
        
        return mActivity.getString(R.string.no_ads_remaining, hours, minutes);
    }
}
