/*
 * A single instance drives a repeating main-thread timer. start keeps a weak reference to
 * MainActivity and schedules tick, and each tick re-posts itself every INTERVAL_MS until the
 * activity is gone. On each tick an interstitial is requested only when the last setStoreTabActive
 * call passed true and the activity is resumed. Back press is disabled first and is enabled again
 * when the ad fails to load or is closed.
 */
package com.garlenor.nanshanbbx

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.utils.AdTriggerPoint
import java.lang.ref.WeakReference

/**
 * 主页定时插屏：每隔 INTERVAL_MS 检查一次，Tab 0/1/2 激活且主页在前台时展示插屏，
 * 广告播放期间禁用主页返回键。
 */
class InterstitialAdManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Held weakly so the pending timer does not keep a finished MainActivity alive.
     */
    private var activityRef: WeakReference<MainActivity>? = null
    private var storeTabActive = false

    private val tick = object : Runnable {
        override fun run() {
            val activity = activityRef?.get()
            // Returning without re-posting ends the loop; start must be called again to restart
            // it.
            if (activity == null || activity.isDestroyed) {
                Log.d(TAG, "主页已销毁，停止定时插屏")
                return
            }
            showIfActive(activity)
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start(activity: MainActivity) {
        activityRef = WeakReference(activity)
        // Removing any pending tick first keeps a single chain of ticks when start is called
        // again.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, INTERVAL_MS)
        Log.d(TAG, "定时插屏已启动，间隔 ${INTERVAL_MS}ms")
    }

    fun setStoreTabActive(active: Boolean) {
        storeTabActive = active
    }

    private fun showIfActive(activity: MainActivity) {
        if (!storeTabActive || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Log.d(TAG, "Tab 未激活或主页不在前台，跳过定时插屏")
            return
        }
        Log.d(TAG, "展示定时插屏")
        activity.disableBackPressDuringAd()
        val sdkMgr = TakuSDKMgr.getInstance()
        // Set right before each show, because ReadActivity also installs its own callbacks through
        // the same setter.
        sdkMgr.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
            override fun onAdLoaded() {}
            override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                Log.e(TAG, "定时插屏加载失败：$errorCode - $errorMsg")
                activity.enableBackPressAfterAd()
            }
            override fun onAdClicked(placementId: String) {}
            override fun onAdShow(placementId: String) {}
            override fun onAdClosed(placementId: String) {
                activity.enableBackPressAfterAd()
            }
        })
        sdkMgr.showInterstitialAd(activity, AdTriggerPoint.INTER_MAIN_TIMED, false, 0, 0)
    }

    companion object {
        private const val TAG = "InterstitialAdManager"
        /**
         * The first check comes one minute after start, and then one check follows each minute.
         */
        const val INTERVAL_MS = 60_000L
        private val INSTANCE by lazy { InterstitialAdManager() }

        @JvmStatic
        fun getInstance(): InterstitialAdManager = INSTANCE
    }
}
