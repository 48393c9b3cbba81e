/*
 * Routes native ad load results from TakuSDKMgr into a SearchActivity adapter, which renders into
 * the given ATNativeView. On success it marks the activity as loaded and picks a full or
 * simplified layout. On failure it clears that flag and shows a placeholder with the error
 * message.
 */
package com.garlenor.nanshanbbx

import android.util.Log
import com.anythink.nativead.api.ATNativeView
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr

/**
 * 混合搜索适配器的原生广告回调
 */
class MixedSearchAdapterNativeCallback(
    private val activity: SearchActivity,
    private val sdkManager: TakuSDKMgr,
    private val adapter: SearchActivity.MixedSearchAdapter,
    private val adView: ATNativeView
) : TakuSDKMgr.NativeCallback {

    override fun onAdLoaded() {
        Log.d("SearchActivity", "原生广告加载成功")
        try {
            // The flag is set before rendering, so it stays true even if rendering below throws
            // and the catch shows the error placeholder.
            activity.isAdLoadedSuccessfully = true
            val nativeAd = sdkManager.getNativeAd()
            if (nativeAd != null) {
                activity.nativeAd = nativeAd
                adapter.showOptimizedNativeAd(adView, nativeAd)
            } else {
                // Loading succeeded but the manager returned no ad object, so the simplified view
                // is shown and the activity's nativeAd is left unchanged.
                adapter.showSimplifiedNativeAdWithTools(adView, "广告加载成功")
            }
        } catch (e: Exception) {
            Log.e("SearchActivity", "显示原生广告内容异常", e)
            adapter.showAdPlaceholder(adView, "广告显示异常")
        }
    }

    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
        Log.e("SearchActivity", "原生广告加载失败：$errorCode - $errorMsg")
        activity.isAdLoadedSuccessfully = false
        adapter.showAdPlaceholder(adView, "广告加载失败：$errorMsg")
    }

    override fun onAdShow(placementId: String) {
        Log.d("SearchActivity", "原生广告展示：$placementId")
    }

    override fun onAdClicked(placementId: String) {
        Log.d("SearchActivity", "原生广告点击：$placementId")
    }
}
