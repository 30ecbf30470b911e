/*
 * Holds the ad unit ID strings for each ad format in one place. Every accessor returns its
 * format's PROD_ constant, and AdManager passes these IDs straight into the SDK load calls. The
 * TEST_ constants sit alongside them for each of the same five formats.
 */
package com.telmelio.servermonitorplus.ads;

/**
 * AdMob 廣告單元 ID。
 * 這裡將測試用和正式版的廣告單元 ID 分別設為常數。
 */
public final class AdIds {
	// Test ID GooGle官方提供
    private static final String TEST_NATIVE = "ca-app-pub-3940256099942544/2247696110";
    private static final String TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917";
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
	private static final String TEST_APP_OPEN = "ca-app-pub-3940256099942544/9257395921";
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    
    // 正式廣告單元ID
     
    private static final String PROD_NATIVE = "YOUR_NATIVE_AD_UNIT_ID";
    /**
     * Each PROD_ constant is returned by the accessor for its format below. Switching every load
     * to the test units means changing which constant these accessors return.
     */
    private static final String PROD_REWARDED = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String PROD_BANNER = "YOUR_BANNER_AD_UNIT_ID";
	private static final String PROD_APP_OPEN = "YOUR_APP_OPEN_AD_UNIT_ID";
    private static final String PROD_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
    // 常數類別，防止被實例化 
    private AdIds() {}

	/**
	 * 回傳橫幅廣告單元 ID。
	 */
    public static String banner() { return PROD_BANNER; }
    
	/**
	 * 回傳應用程式開啟廣告單元 ID。
	 */
	public static String appOpen() { return PROD_APP_OPEN; }

	/**
	 * 回傳插頁廣告單元 ID。
	 */
	public static String interstitial() { return PROD_INTERSTITIAL; }

	/**
	 * 回傳高級原生廣告單元 ID。
	 */
	public static String nativeAdvanced() { return PROD_NATIVE; }

	/**
	 * 回傳激勵廣告單元 ID。
	 * <p>
	 * 激勵廣告用於解鎖暫時免廣告功能。
	 */
	public static String rewarded() { return PROD_REWARDED; }
}
