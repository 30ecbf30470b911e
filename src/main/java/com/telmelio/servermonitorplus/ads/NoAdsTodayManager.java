package com.telmelio.servermonitorplus.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * 免廣告時效：觀看激勵廣告後，當天（到本地時間午夜為止）不再顯示廣告。
 * The reward switches ads off for the rest of the day: it lasts until the next local midnight,
 * which is stored as an end time in epoch milliseconds.
 */
public final class NoAdsTodayManager {

    private static final String PREFS_NO_ADS = "no_ads_today_prefs";
    private static final String KEY_NO_ADS_UNTIL = "no_ads_until";

    private NoAdsTodayManager() {}

    //是否仍在免廣告時效內
    public static boolean isNoAdsToday(Context ctx) {
        return getRemainingNoAdsTime(ctx) > 0;
    }

    //給予免廣告時效，到今天結束（下一個午夜）為止
    public static void awardNoAdsToday(Context ctx) {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        prefs(ctx).edit().putLong(KEY_NO_ADS_UNTIL, midnight.getTimeInMillis()).apply();
    }

    //剩餘免廣告時間（毫秒），沒有時效時為 0
    public static long getRemainingNoAdsTime(Context ctx) {
        long until = prefs(ctx).getLong(KEY_NO_ADS_UNTIL, 0L);
        return Math.max(0L, until - System.currentTimeMillis());
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NO_ADS, Context.MODE_PRIVATE);
    }
}
