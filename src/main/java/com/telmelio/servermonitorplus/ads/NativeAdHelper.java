/*
 * Fills a NativeAdView's headline, body, call-to-action and icon from a NativeAd, then registers
 * the ad with the view; destroyNativeAd releases the ad. The layout is expected to contain the
 * four ad_ ids as a TextView, TextView, Button and ImageView, because the getters' results are
 * cast to those types.
 */
package com.telmelio.servermonitorplus.ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmelio.servermonitorplus.R;

//原生廣告。處理原始廣告版型的資料綁定
public class NativeAdHelper {
    
    //將NativeAd的資料綁定到自訂的NativeAdView
     
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // 設定廣告視圖的組件
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // The asset views are registered first and setNativeAd is called last, so the view knows
        // which children present each asset when the ad is bound.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        
        // 設定廣告標題
        TextView headlineView = (TextView) adView.getHeadlineView();
        // A missing headline leaves the view as it is, while missing body, button or icon assets
        // below are hidden instead.
        if (headlineView != null && nativeAd.getHeadline() != null) {
            headlineView.setText(nativeAd.getHeadline());
        }
        
        // 設定廣告內容
        TextView bodyView = (TextView) adView.getBodyView();
        if (bodyView != null) {
            if (nativeAd.getBody() != null) {
                bodyView.setText(nativeAd.getBody());
                bodyView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE collapses the space, so the layout closes up around
                // an absent asset.
                bodyView.setVisibility(View.GONE);
            }
        }
        
        // 設定行動呼籲按鈕
        Button callToActionView = (Button) adView.getCallToActionView();
        if (callToActionView != null) {
            if (nativeAd.getCallToAction() != null) {
                callToActionView.setText(nativeAd.getCallToAction());
                callToActionView.setVisibility(View.VISIBLE);
            } else {
                callToActionView.setVisibility(View.GONE);
            }
        }
        
        // 設定應用程式圖示
        ImageView iconView = (ImageView) adView.getIconView();
        if (iconView != null) {
            // Both the image and its drawable must exist; otherwise the icon slot is hidden.
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
        
        // 註冊廣告資料到視圖
        adView.setNativeAd(nativeAd);
    }
    
    //清理NativeAd資源
     
    public static void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            // Null is ignored, so callers can pass a field that was never loaded.
            nativeAd.destroy();
        }
    }
}
