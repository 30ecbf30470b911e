/*
 * Decides whether ads may appear and enforces how often interstitial and app-open ads are shown.
 * shouldShowAds is the base check that every other gate calls first. It refuses while a no-ads
 * period is active (NoAdsTodayManager) or the purchase flag is set, then unwraps the Context to
 * find an Activity and checks its class name against a fixed allow-list. Interstitial limits (a
 * daily count and a minimum gap) and app-open limits (a launch threshold and once per session)
 * live in a private SharedPreferences file. The should* methods read that file, and the record*
 * methods must be called after an ad is actually shown to update it.
 */
package com.telmelio.servermonitorplus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 廣告顯示閘門控制邏輯-會檢查用戶是否觀看激勵廣告以關閉廣告、是否在白名單中以允許顯示廣告之類的操作。
 */
public final class AdGating {

    // 每天插頁廣告最大顯示次數
    private static final int MAX_INTERSTITIAL_PER_DAY = 2;
    // 插頁廣告最小顯示間隔（4 小時）
    private static final long MIN_INTERSTITIAL_INTERVAL_MS = 4L * 60 * 60 * 1000;
    // 全域標記是否在進行IAP交易
    private static volatile boolean sPurchaseInProgress = false;
    // 目前會話ID
    private static String sCurrentSessionId;
    
    // 廣告會話偏好設定常數
    private static final String PREFS_AD_SESSION = "ad_session_prefs";
    private static final String KEY_CURRENT_SESSION_ID = "current_session_id";
    private static final String KEY_APP_OPEN_COUNT = "app_open_count";
    private static final String KEY_APP_OPEN_SHOWN_THIS_SESSION = "app_open_shown_this_session";
    private static final String KEY_INTERSTITIAL_LAST_SHOWN = "interstitial_last_shown";
    private static final String KEY_INTERSTITIAL_COUNT_TODAY = "interstitial_count_today";
    private static final String KEY_INTERSTITIAL_LAST_DATE = "interstitial_last_date";
    /**
     * With 3, the first three calls of shouldShowAppOpenAd that pass the base check return false
     * while the stored count goes 0→1→2→3, and only the fourth such call can return true.
     */
    private static final int APP_OPEN_AD_THRESHOLD = 3; // APP開啟次數達到此值後才會顯示APP開啟廣告
    
    // 內部工具類別，防止被實例化。
    private AdGating() {}
    
    //根據用戶的意願來判斷是否應該顯示廣告。

    public static boolean shouldShowAds(Context ctx) {
        // 若有活躍的免廣告時效則停止投放廣告
        if (NoAdsTodayManager.isNoAdsToday(ctx)) return false;
        
        // 購買保護：如果正在進行購買，則阻止广告显示
        if (sPurchaseInProgress) return false;
        
        // 根據頁面名稱進行廣告權限控制
        Activity activity = getActivityFromContext(ctx);
        // When an Activity is found, the allow-list alone decides; the default true below covers
        // an application Context or any chain without an Activity.
        if (activity != null) {
            return shouldShowAdsInActivity(activity);
        }
        
        // 默認允許廣告顯示（適用於無法確定頁面的情況）
        return true;
    }
    
    //開始購買會話 - 在購買流程開始時調用
    public static void startPurchaseSession() {
        // The flag is static, so it applies to every screen, and volatile, so a write on one
        // thread is seen on others. It is not persisted, so a new process starts with it cleared.
        sPurchaseInProgress = true;
    }
    
    //結束購買會話 - 在購買流程完成或取消時調用
    public static void endPurchaseSession() {
        sPurchaseInProgress = false;
    }
    
    //檢查插頁廣告是否可以顯示
     
    public static boolean shouldShowInterstitial(Context ctx) {
        // 首先檢查基本的廣告顯示條件
        if (!shouldShowAds(ctx)) return false;
        
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_AD_SESSION, Context.MODE_PRIVATE);
        // The time is captured once so the date string and the interval check use the same
        // instant.
        long now = System.currentTimeMillis();
        
        // 重置每日計數器（如果是新的一天）
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        // The date is formatted in the device's default time zone, and Locale.US keeps the digits
        // ASCII so stored and fresh strings compare equal. The empty default makes the first call
        // reset the counters. The in-memory prefs update at once on apply(), so the reads below
        // already see the reset values.
        String lastDate = sp.getString(KEY_INTERSTITIAL_LAST_DATE, "");
        // A date change also clears the last-shown time, so the 4-hour gap does not carry past
        // midnight: an ad shown at 23:00 allows another at 00:30.
        if (!today.equals(lastDate)) {
            sp.edit()
                .putString(KEY_INTERSTITIAL_LAST_DATE, today)
                .putInt(KEY_INTERSTITIAL_COUNT_TODAY, 0)
                .putLong(KEY_INTERSTITIAL_LAST_SHOWN, 0L)
                .apply();
        }
        
        // 檢查每日顯示次數
        int todayCount = sp.getInt(KEY_INTERSTITIAL_COUNT_TODAY, 0);
        // With a limit of 2, the third request on the same date is refused until the date string
        // changes.
        if (todayCount >= MAX_INTERSTITIAL_PER_DAY) {
            return false;
        }
        
        // 檢查時間間隔
        long lastShown = sp.getLong(KEY_INTERSTITIAL_LAST_SHOWN, 0L);
        // A stored 0 means nothing has been shown today. Example: shown at 10:00, a check at 13:59
        // gives a gap under 4 hours and returns false, while a check at 14:00 passes. A clock set
        // backwards gives a negative gap, which is also refused.
        if (lastShown > 0L && (now - lastShown) < MIN_INTERSTITIAL_INTERVAL_MS) {
            return false;
        }
        
        // Passing this check records nothing; the caller must call recordInterstitialShown once
        // the ad has been displayed.
        return true;
    }
    
    //記錄插頁廣告顯示
     
    public static void recordInterstitialShown(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_AD_SESSION, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        
        // The stored count is incremented as it stands, because the reset on a date change happens
        // only in shouldShowInterstitial.
        int todayCount = sp.getInt(KEY_INTERSTITIAL_COUNT_TODAY, 0);
        
        sp.edit()
            .putString(KEY_INTERSTITIAL_LAST_DATE, today)
            .putInt(KEY_INTERSTITIAL_COUNT_TODAY, todayCount + 1)
            .putLong(KEY_INTERSTITIAL_LAST_SHOWN, now)
            .apply();
    }
    
    //初始化新會話 - 在應用程式啟動時調用
    public static void initializeNewSession(Context ctx) {
        // 生成新的會話ID（使用時間戳）
        sCurrentSessionId = String.valueOf(System.currentTimeMillis());
        
        // The app-open count is left untouched, so the launch threshold is counted across sessions
        // and only the once-per-session flag is cleared.
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_AD_SESSION, Context.MODE_PRIVATE);
        sp.edit()
            .putString(KEY_CURRENT_SESSION_ID, sCurrentSessionId)
            .putBoolean(KEY_APP_OPEN_SHOWN_THIS_SESSION, false)
            .apply();
    }
    
    //檢查應用程式開啟廣告是否可以顯示
     
    public static boolean shouldShowAppOpenAd(Context ctx, Activity activity) {
        // 首先檢查基本的廣告顯示條件
        if (!shouldShowAds(ctx)) return false;
        
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_AD_SESSION, Context.MODE_PRIVATE);
        
        // 檢查APP開啟次數
        int appOpenCount = sp.getInt(KEY_APP_OPEN_COUNT, 0);
        // Counting happens as a side effect of this check, so each call that gets past
        // shouldShowAds counts as one open. Once the threshold is reached, the count stops
        // increasing.
        if (appOpenCount < APP_OPEN_AD_THRESHOLD) {
            // 如果還沒達到閾值，增加計數但不顯示廣告
            sp.edit().putInt(KEY_APP_OPEN_COUNT, appOpenCount + 1).apply();
            return false;
        }
        
        // 檢查當前會話是否已經顯示了APP開啟廣告
        boolean shownThisSession = sp.getBoolean(KEY_APP_OPEN_SHOWN_THIS_SESSION, false);
        // This flag is set by recordAppOpenAdShown and cleared only by initializeNewSession. A
        // null activity skips the page check below.
        if (shownThisSession) {
            return false;
        }
        
        // 檢查當前頁面是否允許顯示 APP Open Ad
        if (activity != null && !isActivityAllowedForAppOpenAd(activity)) {
            return false; // 當前頁面不允許顯示 APP Open Ad
        }
        
        return true;
    }
    
    //記錄應用程式開啟廣告已顯示 - 在廣告顯示後調用
    public static void recordAppOpenAdShown(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_AD_SESSION, Context.MODE_PRIVATE);
        
        // 標記當前會話已顯示廣告
        sp.edit().putBoolean(KEY_APP_OPEN_SHOWN_THIS_SESSION, true).apply();
    }
    
    //檢查指定的Activity是否允許顯示APP Open Ad
    
    private static boolean isActivityAllowedForAppOpenAd(Activity activity) {
        // The match is on the simple class name, so renaming one of these Activity classes drops
        // it from the list without any error.
        String activityName = activity.getClass().getSimpleName();
        return activityName.equals("ServerMonitorPlusActivity") || 
               activityName.equals("StatusActivity") || 
               activityName.equals("CompareActivity");
    }
    
    //根據頁面名稱檢查是否允許顯示廣告
    
    public static boolean shouldShowAdsInActivity(Activity activity) {
        // Unlike shouldShowAds, which defaults to true when no Activity is found, a null Activity
        // here means no ads.
        if (activity == null) return false;
        
        String activityName = activity.getClass().getSimpleName();
        
        // 根據頁面名稱判斷是否顯示廣告：只有下列頁面會顯示廣告，其他頁面都不顯示廣告
        switch (activityName) {
            // 需要顯示廣告的頁面
            case "ServerMonitorPlusActivity":
            case "StatusActivity":
            case "CompareActivity":    
            case "ServerSortByManualActivity":
            case "AddSiteCategory":
            case "AddSiteContact": 
            case "ReportServerConfigurationActivity":
            case "WidgetConfigActivity":
            case "WidgetLargeConfigActivity":
            case "PrioritySettings":
            case "BackUpAndRestoreSetting":
            case "SettingsActivity":    
                return true;
                
            // 其他頁面默認不顯示廣告
            default:
                return false;
        }
    }
    
    //從Context獲取Activity
    
    private static Activity getActivityFromContext(Context context) {
        // The recursion peels ContextWrapper layers, such as a theme wrapper, until it reaches an
        // Activity or a base that is neither an Activity nor a wrapper, and then returns null.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
