/*
 * Wraps the AdMob load calls for interstitial, rewarded, native and app-open ads behind one
 * generic LoadCallback. Each gated loader first asks AdGating.shouldShowAds. If refused, it
 * reports a synthetic LoadAdError through the callback and makes no request; otherwise it builds a
 * default AdRequest with the ID from AdIds and passes the SDK's result to the callback.
 * loadRewardedBypassGating omits the check. showRewarded grants no-ads time through
 * NoAdsTodayManager when the reward is earned.
 */
package com.telmelio.servermonitorplus.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * 廣告管理類別，封裝 AdMob 多種廣告類型的載入流程。
 * 並限制在無免廣告時才會載入廣告
 */
public class AdManager {

	/**
	 * 回呼介面，用來返回載入成功或失敗的結果。
	 *
	 * @param <T> 廣告物件類型，例如 InterstitialAd 或 NativeAd。
	 */
	public interface LoadCallback<T> {
		
		// 當廣告成功載入時呼叫，並將廣告物件傳回給呼叫端。

		void onLoaded(@NonNull T ad);
		
		// 當廣告載入失敗時呼叫，並傳回錯誤資訊。

		void onFailed(@NonNull LoadAdError error);
	}

	/**
	 * 初始化 MobileAds SDK。
	 * 呼叫此方法前請先確認 Context 非空。
	 *
	 * @param context 應用程式上下文。
	 */
	public static void ensureInit(@NonNull Context context) {
        // The listener is empty, so the initialization result is ignored and nothing here waits
        // for it before loading.
        MobileAds.initialize(context, initializationStatus -> {});
	}

	/**
	 * 載入插頁廣告。
	 * <p>
	 * 若目前不顯示廣告（由 {@link AdGating#shouldShowAds(Context)} 決定），
	 * 則直接觸發回呼錯誤，不發出廣告請求。
	 *
	 * @param context 應用程式上下文。
	 * @param cb      載入結果回呼。
	 */
	public static void loadInterstitial(@NonNull Context context, @NonNull LoadCallback<InterstitialAd> cb) {
		// Gating uses the Context passed in: with an application Context no Activity is found, so
		// only the no-ads period and the purchase flag can block the load.
		if (!AdGating.shouldShowAds(context)) {
			// The failure is delivered synchronously, before this method returns. The "gated"
			// domain lets callers tell a gating refusal from a network or SDK error by checking
			// the error's domain.
			cb.onFailed(new LoadAdError(
					AdRequest.ERROR_CODE_INTERNAL_ERROR,
					"gated",
					"Ad blocked by gating",
					null,
					null));
			return;
		}
		AdRequest request = new AdRequest.Builder().build();
        // The SDK calls back later, asynchronously; the callback then receives the loaded ad or
        // the SDK's own error.
        InterstitialAd.load(context, AdIds.interstitial(), request, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd ad) {
						cb.onLoaded(ad);
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						cb.onFailed(error);
					}
				});
	}

	/**
	 * 載入激勵廣告。
	 * <p>
	 * 激勵廣告會依 {@link AdGating} 規則決定是否允許載入，
	 * 若不允許則觸發錯誤回呼。
	 *
	 * @param context 應用程式上下文。
	 * @param cb      載入結果回呼。
	 */
	public static void loadRewarded(@NonNull Context context, @NonNull LoadCallback<RewardedAd> cb) {
		// Same gating as the interstitial loader, so a rewarded ad cannot load on screens outside
		// the allow-list through this method.
		if (!AdGating.shouldShowAds(context)) {
			cb.onFailed(new LoadAdError(
					AdRequest.ERROR_CODE_INTERNAL_ERROR,
					"gated",
					"Ad blocked by gating",
					null,
					null));
			return;
		}
		AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(context, AdIds.rewarded(), request, new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull RewardedAd ad) {
						cb.onLoaded(ad);
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						cb.onFailed(error);
					}
				});
	}
	
	/**
	 * 載入激勵廣告（繞過AdGating）。
	 * <p>
	 * 用於增加免廣告時效的場景，不受AdGating規則限制。
	 *
	 * @param context 應用程式上下文。
	 * @param cb      載入結果回呼。
	 */
	public static void loadRewardedBypassGating(@NonNull Context context, @NonNull LoadCallback<RewardedAd> cb) {
		// No shouldShowAds check, so the request is made even during a no-ads period, during a
		// purchase, or from screens outside the allow-list. RewardedAdSettingsHelper loads through
		// this method.
		AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(context, AdIds.rewarded(), request, new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull RewardedAd ad) {
						cb.onLoaded(ad);
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						cb.onFailed(error);
					}
				});
	}

	/**
	 * 顯示激勵影片，用戶獲得獎勵後增加免廣告時效。
	 * @param activity 目前前景 Activity。
	 * @param ad       已載入的激勵廣告物件。
	 * @param onReward 獎勵時的回呼
	 */
	public static void showRewarded(@NonNull Activity activity,
								  @NonNull RewardedAd ad,
								  @Nullable Runnable onReward) {
		// The reward listener fires only when the SDK grants the reward. No-ads time is awarded
		// before onReward runs, so the runnable already sees the extended period.
		ad.show(activity, (RewardItem item) -> {
			// 增加免廣告時效
			NoAdsTodayManager.awardNoAdsToday(activity);
			if (onReward != null) onReward.run();
		});
	}

	/**
	 * 載入高級原生廣告。
	 * <p>
	 * 與其他廣告不同，原生廣告沒有單一完成回呼，
	 * 由 {@link AdListener#onAdFailedToLoad(LoadAdError)} 負責錯誤通知。
	 *
	 * @param context 應用程式上下文。
	 * @param cb      載入結果回呼。
	 */
	public static void loadNative(@NonNull Context context, @NonNull LoadCallback<NativeAd> cb) {
		if (!AdGating.shouldShowAds(context)) {
			cb.onFailed(new LoadAdError(
					AdRequest.ERROR_CODE_INTERNAL_ERROR,
					"gated",
					"Ad blocked by gating",
					null,
					null));
			return;
		}
		// Each loaded native ad goes to cb.onLoaded through forNativeAd, while failures arrive
		// through the AdListener, so one request reports through two separate hooks.
		AdLoader loader = new AdLoader.Builder(context, AdIds.nativeAdvanced())
				.forNativeAd(cb::onLoaded)
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						cb.onFailed(error);
					}
				})
				.withNativeAdOptions(new NativeAdOptions.Builder().build())
				.build();
		loader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * 載入應用程式開啟廣告。
	 * <p>
	 * 該廣告通常在應用程式回到前景時展示。
	 *
	 * @param context 應用程式上下文。
	 * @param cb      載入結果回呼。
	 */
	public static void loadAppOpen(@NonNull Context context, @NonNull LoadCallback<AppOpenAd> cb) {
		if (!AdGating.shouldShowAds(context)) {
			cb.onFailed(new LoadAdError(
					AdRequest.ERROR_CODE_INTERNAL_ERROR,
					"gated",
					"Ad blocked by gating",
					null,
					null));
			return;
		}
		AdRequest request = new AdRequest.Builder().build();
		// The request asks for a portrait app-open ad; the result reaches the callback the same
		// way as for the other formats.
		AppOpenAd.load(context, AdIds.appOpen(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
				new AppOpenAd.AppOpenAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull AppOpenAd ad) {
						cb.onLoaded(ad);
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError error) {
						cb.onFailed(error);
					}
				});
	}
}
