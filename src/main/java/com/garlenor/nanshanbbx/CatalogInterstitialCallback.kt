/*
 * Logs each stage of the catalog interstitial ad's lifecycle that TakuSDKMgr reports, under the
 * ReadActivity tag, and takes no other action.
 */
package com.garlenor.nanshanbbx

import android.util.Log

import com.garlenor.nanshanbbx.Taku.TakuSDKMgr

/**
 * 目录插屏广告回调
 */
class CatalogInterstitialCallback : TakuSDKMgr.InterstitialCallback {
    override fun onAdLoaded() {
        Log.d("ReadActivity", "目录插屏广告加载成功")
    }

    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
        // Failures are logged at error level with both code and message, while every other
        // callback here logs at debug level.
        Log.e("ReadActivity", "目录插屏广告加载失败: $errorCode - $errorMsg")
    }

    override fun onAdClicked(placementId: String) {
        Log.d("ReadActivity", "目录插屏广告被点击: $placementId")
    }

    override fun onAdShow(placementId: String) {
        Log.d("ReadActivity", "目录插屏广告展示: $placementId")
    }

    override fun onAdClosed(placementId: String) {
        Log.d("ReadActivity", "目录插屏广告关闭: $placementId")
    }
}
