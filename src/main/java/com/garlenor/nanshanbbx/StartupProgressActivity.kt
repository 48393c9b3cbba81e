/*
 * Runs a timed chain of startup steps on the main thread and then routes the user to a splash ad,
 * the main screen or a third-party ad screen. onCreate starts the ad SDK and a reward video load,
 * then executeCurrentStep dispatches on currentStepIndex. Each step increments the index and calls
 * executeCurrentStep again, often after a 500 ms post, until index 5 reaches onComplete. The
 * config step fires an ad config request and a system info request in parallel and waits for both
 * flags, or a 5-second timeout, before advancing. Routing reads the system info ad flag and the
 * cached statusType and records mode flags in the app_prefs SharedPreferences, while an 8-second
 * timer sends the user to MainActivity if the activity is still running then.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil
import com.garlenor.nanshanbbx.Taku.SplashAdShowActivity
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.api.manager.TokenManager
import com.garlenor.nanshanbbx.api.model.AdConfigResponse
import com.garlenor.nanshanbbx.api.model.SystemInfoResponse
import com.garlenor.nanshanbbx.api.service.AdvertisementService
import com.garlenor.nanshanbbx.api.service.SystemInfoService

class StartupProgressActivity : AppCompatActivity() {

    /**
     * Every step, poll and timeout is posted here, so they all run on the main thread and
     * onDestroy can cancel them in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var startTime = 0L
    /**
     * Also used as the delay of the global timeout, so the check in onCreate runs once, 8000 ms
     * after startTime.
     */
    private val MAX_WAIT_TIME = 8000L  // 最大等待8秒

    /**
     * Ranges from 0 to startupSteps.size; values 0 to 4 select a step in executeCurrentStep and 5
     * means the chain is done.
     */
    private var currentStepIndex = 0
    /**
     * Reset by executeGetAdConfig and set on success, error or timeout; checkBothRequestsComplete
     * advances only when this and systemInfoReceived are both true.
     */
    private var adConfigReceived = false
    private var systemInfoReceived = false
    /**
     * Stays null when system info fails or times out, which makes checkNeedSplashAd default to
     * showing the splash ad.
     */
    private var systemInfoResponse: SystemInfoResponse? = null
    private var adConfigResponse: AdConfigResponse? = null

    private data class StartupStep(
        val description: String,
        val progress: Int
    )

    /**
     * Only the list size drives the chain: with five entries, index 5 ends it. The order must
     * match the when branches in executeCurrentStep.
     */
    private val startupSteps = listOf(
        StartupStep("获取系统初始信息", 20),
        StartupStep("用户登录验证", 40),
        StartupStep("获取广告配置", 60),
        StartupStep("检查开屏广告条件", 80),
        StartupStep("准备完成", 100)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * Recorded first because both the global timeout and the login polling window measure from
         * this moment.
         */
        startTime = System.currentTimeMillis()

        try {
            setContentView(R.layout.activity_startup_progress)

            // 快速初始化SDK
            TakuSDKMgr.getInstance().initSDK(this)
            // The reward video placement is the entry under the "All" key of the placement map.
            val placementId = PlacementIdUtil.getRewardedVideoPlacements(this)["All"]
            TakuSDKMgr.getInstance().loadRewardVideoAd(this, placementId)

            // 开始处理流程
            startStartupProcess()

            // 设置超时保护
            handler.postDelayed({
                // If the chain has not routed the user by now, this forces MainActivity; once the
                // activity is destroyed the callback is removed and never runs.
                if (System.currentTimeMillis() - startTime > MAX_WAIT_TIME) {
                    startMainActivity()
                }
            }, MAX_WAIT_TIME)

        } catch (e: Exception) {
            // Any failure in layout inflation or SDK setup skips the whole chain and goes straight
            // to MainActivity.
            startMainActivity()
        }
    }

    private fun startStartupProcess() {
        // 直接执行第一步，不需要更新UI
        executeCurrentStep()
    }

    private fun executeCurrentStep() {
        // Reached after executeFinalStep increments past 4, which is the only path to routing.
        if (currentStepIndex >= startupSteps.size) {
            onComplete()
            return
        }

        when (currentStepIndex) {
            0 -> executeGetSystemInfo()
            1 -> executeLogin()
            2 -> executeGetAdConfig()
            3 -> executeCheckSplashCondition()
            4 -> executeFinalStep()
        }
    }

    private fun executeGetSystemInfo() {
        // 系统信息初始化（如果需要），这里先用短延迟
        handler.postDelayed({
            // No request is made here; the 500 ms pause only paces the chain before the login
            // step.
            currentStepIndex++
            executeCurrentStep()
        }, 500)
    }

    private fun executeLogin() {
        // 检查登录状态
        try {
            // hasLoggedIn is read by reflection as a static field (get(null)); if it is missing,
            // inaccessible or not a Boolean, the catch below skips the login step at once.
            val hasLoggedInField = MyApplication::class.java.getDeclaredField("hasLoggedIn")
            hasLoggedInField.isAccessible = true
            val hasLoggedIn = hasLoggedInField.get(null) as Boolean

            // Logged in: pause 500 ms and move to the config step; otherwise poll until the flag
            // turns true or the window closes.
            if (hasLoggedIn) {
                handler.postDelayed({
                    currentStepIndex++
                    executeCurrentStep()
                }, 500)
            } else {
                // 等待登录
                waitForLogin()
            }
        } catch (e: Exception) {
            currentStepIndex++
            executeCurrentStep()
        }
    }

    private fun waitForLogin() {
        // Re-posts the same Runnable every 500 ms while the flag is false. The window is measured
        // from startTime, not from this step: with step 0 taking 500 ms, the first poll runs near
        // 1000 ms and the step is skipped near 5000 ms, about 4.5 s after login began.
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    val hasLoggedInField = MyApplication::class.java.getDeclaredField("hasLoggedIn")
                    hasLoggedInField.isAccessible = true
                    val hasLoggedIn = hasLoggedInField.get(null) as Boolean

                    if (hasLoggedIn) {
                        currentStepIndex++
                        executeCurrentStep()
                    } else {
                        if (System.currentTimeMillis() - startTime < 5000) {
                            handler.postDelayed(this, 500)
                        } else {
                            currentStepIndex++
                            executeCurrentStep()
                        }
                    }
                } catch (e: Exception) {
                    currentStepIndex++
                    executeCurrentStep()
                }
            }
        }, 500)
    }

    private fun executeGetAdConfig() {
        // Both flags are cleared first, since the callbacks and the timeout below only ever set
        // them to true.
        adConfigReceived = false
        systemInfoReceived = false

        // 并行请求广告配置和系统信息
        preloadSplashAdInBackground("RequestStart")
        // Neither call blocks; each reports through checkBothRequestsComplete, and whichever
        // finishes second advances the step.
        getAdConfigAsync()
        getSystemInfoAsync()

        // 设置超时保护
        handler.postDelayed({
            // Worked case: config arrives at 1 s and system info never does; at 5 s only the
            // second branch fires and advances the step. If both are still pending, the first
            // branch finds systemInfoReceived false and does nothing, and the second branch
            // advances.
            if (!adConfigReceived) {
                android.util.Log.w("StartupProgress", "广告配置获取超时，继续执行")
                adConfigReceived = true
                checkBothRequestsComplete()
            }
            if (!systemInfoReceived) {
                android.util.Log.w("StartupProgress", "系统信息获取超时，继续执行")
                systemInfoReceived = true
                checkBothRequestsComplete()
            }
        }, 5000)  // 5秒超时
    }

    private fun getAdConfigAsync() {
        android.util.Log.i("StartUpProgress", "=== 开始获取广告配置 ===")

        val adService = AdvertisementService()
        // A null token skips the network call and counts as received, leaving AdConfig with
        // whatever it already holds.
        val token = getValidToken()

        android.util.Log.i("StartUpProgress", "获取到的 Token: ${if (token != null) "有效" else "null"}")

        if (token != null) {
            android.util.Log.i("StartUpProgress", "Token 存在，发起广告配置请求")
            adService.setAuthToken(token)
            adService.getAdConfig(object : AdvertisementService.AdConfigCallback {
                override fun onSuccess(response: AdConfigResponse) {
                    // The response is handled on the UI thread so the shared fields and the step
                    // index are touched from the main thread.
                    runOnUiThread {
                        adConfigResponse = response
                        android.util.Log.d("StartUpProgress", "=== 收到广告配置响应 ===")
                        android.util.Log.d("StartUpProgress", "response toString: $response")

                        val data = adConfigResponse?.data
                        if (data != null) {
                            android.util.Log.d("StartUpProgress", "data 不为空，statusType=${data.statusType}")
                            // Updating AdConfig is what later drives routing, since
                            // determineNextActivity reads statusType from AdConfig rather than
                            // from adConfigResponse; a second preload then runs with the new
                            // config.
                            AdConfig.updateFromServer(data)
                            preloadSplashAdInBackground("ConfigSuccess")
                        } else {
                            android.util.Log.w("StartUpProgress", "data 为空!")
                        }
                        // A reply with null data still counts as received, so the chain moves on
                        // using the cached config.
                        adConfigReceived = true
                        checkBothRequestsComplete()
                    }
                }

                override fun onError(errorMessage: String) {
                    android.util.Log.e("StartUpProgress", "获取广告配置失败：$errorMessage")
                    adConfigReceived = true
                    checkBothRequestsComplete()
                }
            })
        } else {
            android.util.Log.w("StartUpProgress", "Token 为空，跳过广告配置请求，使用本地配置")
            adConfigReceived = true
            checkBothRequestsComplete()
        }
    }

    /**
     * Returns a token only when the reflected hasLoggedIn flag is true; any reflection failure is
     * logged and yields null, which getAdConfigAsync treats as not logged in.
     */
    private fun getValidToken(): String? {
        return try {
            val hasLoggedInField = MyApplication::class.java.getDeclaredField("hasLoggedIn")
            hasLoggedInField.isAccessible = true
            val hasLoggedIn = hasLoggedInField.get(null) as Boolean

            android.util.Log.i("StartUpProgress", "反射读取 hasLoggedIn: $hasLoggedIn")

            if (hasLoggedIn) {
                val token = TokenManager
                    .getInstance(this)
                    .getToken()
                android.util.Log.i("StartUpProgress", "从 TokenManager 获取到 Token: ${if (token != null) "有效" else "null"}")
                token
            } else {
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("StartUpProgress", "反射获取 Token 失败", e)
            null
        }
    }

    private fun getSystemInfoAsync() {
        val systemInfoService = SystemInfoService(this)
        systemInfoService.getSystemInfo(object : SystemInfoService.SystemInfoCallback {
            override fun onSuccess(response: SystemInfoResponse) {
                // Kept locally for checkNeedSplashAd and also stored in MyApplication for use
                // elsewhere.
                systemInfoResponse = response
                // ✅ 保存到 Application，供全局使用
                MyApplication.setSystemInfoResponse(response)
                systemInfoReceived = true
                checkBothRequestsComplete()
            }

            override fun onError(errorMessage: String) {
                // Errors count as received so a failed system info request never stalls the step;
                // the splash decision then falls back to true.
                systemInfoReceived = true
                checkBothRequestsComplete()
            }
        })
    }

    private fun checkBothRequestsComplete() {
        // Called from success, error and timeout paths alike, so it may run more than once;
        // handleConfigComplete filters the repeats.
        if (adConfigReceived && systemInfoReceived) {
            handleConfigComplete()
        }
    }

    /**
     * Advances from the config step (index 2) once: a reply after the timeout already moved the
     * step on, or after the activity has left the flow (the global timeout), is ignored.
     */
    private fun handleConfigComplete() {
        if (currentStepIndex != 2 || isFinishing || isDestroyed) return
        // 配置获取完成，继续下一步
        currentStepIndex++
        executeCurrentStep()
    }

    private fun executeCheckSplashCondition() {
        // 检查开屏广告条件（路由决策在 onComplete 中执行）
        currentStepIndex++
        executeCurrentStep()
    }

    private fun executeFinalStep() {
        // A final 500 ms pause, then the index reaches 5 and executeCurrentStep calls onComplete.
        handler.postDelayed({
            currentStepIndex++
            executeCurrentStep()
        }, 500)
    }

    /**
     * 检查是否需要开屏广告
     * @return true-需要显示开屏广告, false-不需要显示
     */
    private fun checkNeedSplashAd(): Boolean {
        // 未取得系统信息中的广告字段时，默认需要显示开屏广告
        return systemInfoResponse?.data?.ad?.isAdBool ?: true
    }

    private fun onComplete() {
        // 检查是否需要开屏广告
        checkInitialSplashCondition()
    }

    /**
     * 检查是否需要初始开屏广告
     */
    private fun checkInitialSplashCondition() {
        // 使用 API 返回的 isAdBool 字段来决定是否显示开屏广告
        val needSplash = checkNeedSplashAd()

        // 执行基于模式的路由判断
        performRouteDecision(needSplash)
    }

    /**
     * 执行路由决策
     */
    private fun performRouteDecision(needSplash: Boolean) {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // determineNextActivity reads this value back immediately.
        prefs.edit().putBoolean("NEED_SPLASH_AD", needSplash).apply()

        // 执行基于模式的路由
        determineNextActivity()
    }

    /**
     * 确定下一个页面并直接跳转（基于 statusType 模式）
     * statusType: 1-外置模式, 2-内置模式, 3-第三方广告模式
     */
    private fun determineNextActivity() {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // The default true is used only if nothing was stored under the key.
        val needSplash = prefs.getBoolean("NEED_SPLASH_AD", true)

        // 从本地缓存的 AdConfig 获取 statusType
        val statusType = AdConfig.getServerStatusType()

        android.util.Log.d("StartUpProgress", "=== determineNextActivity ===")
        android.util.Log.d("StartUpProgress", "adConfigResponse is null: ${adConfigResponse == null}")
        android.util.Log.d("StartUpProgress", "adConfigResponse.data is null: ${adConfigResponse?.data == null}")
        android.util.Log.d("StartUpProgress", "statusType: $statusType (from AdConfig)")
        android.util.Log.d("StartUpProgress", "needSplash: $needSplash")

        // Modes 1, 2 and unknown values all show the splash ad or MainActivity and differ only in
        // the built-in flag: mode 2 sets IS_BUILT_IN_MODE, the others clear it. Mode 3 routes to
        // AdsActivity3 instead of MainActivity, passing the mode to the splash screen when it
        // shows first.
        when (statusType) {
            1 -> {
                // 模式 1: 外置模式 -> 先广告页(如果需要) -> MainActivity
                android.util.Log.d("StartUpProgress", "进入模式 1: 外置模式")
                clearBuiltInModeFlag()
                if (needSplash) {
                    startSplashAdActivity()
                } else {
                    startMainActivity()
                }
            }
            2 -> {
                // 模式 2: 内置模式 -> 先广告页(如果需要) -> MainActivity
                android.util.Log.d("StartUpProgress", "进入模式 2: 内置模式")
                setBuiltInModeFlag()
                if (needSplash) {
                    startSplashAdActivity()
                } else {
                    startMainActivity()
                }
            }
            3 -> {
                // 模式 3: 第三方广告模式 -> 先广告页(如果需要) -> AdsActivity3
                // 第三方模式不设置内置模式标记
                android.util.Log.d("StartUpProgress", "进入模式 3: 第三方广告模式")
                clearBuiltInModeFlag()
                if (needSplash) {
                    android.util.Log.d("StartUpProgress", "需要开屏广告，启动 SplashAdActivityWithMode(3)")
                    startSplashAdActivityWithMode(3) // 传递模式以便广告结束后跳转
                } else {
                    android.util.Log.d("StartUpProgress", "不需要开屏广告，启动 AdsActivity3")
                    startAdsActivity3()
                }
            }
            else -> {
                // 默认模式: 使用外置模式处理
                android.util.Log.d("StartUpProgress", "未知 statusType=$statusType，使用默认处理")
                clearBuiltInModeFlag()
                if (needSplash) {
                    startSplashAdActivity()
                } else {
                    startMainActivity()
                }
            }
        }
    }

    /**
     * 启动开屏广告
     */
    private fun startSplashAdActivity() {
        val intent = Intent(this, SplashAdShowActivity::class.java)
        intent.putExtra("from_startup", true)  // 标记来自启动流程
        startActivity(intent)
        // Each route out of this activity ends with finish(), so back navigation does not return
        // to the progress screen.
        finish()
    }

    /**
     * 启动带模式的开屏广告（用于第三方广告模式）
     * 广告结束后将跳转到指定模式的页面
     */
    private fun startSplashAdActivityWithMode(mode: Int) {
        val intent = Intent(this, SplashAdShowActivity::class.java)
        intent.putExtra("from_startup", true)
        intent.putExtra("after_splash_mode", mode)  // 传递目标模式
        startActivity(intent)
        finish()
    }

    /**
     * 启动广告页 3（第三方广告模式）
     */
    private fun startAdsActivity3() {
        try {
            // finish() is delayed 500 ms after starting AdsActivity3; if starting it throws,
            // MainActivity is used instead.
            startActivity(Intent(this, AdsActivity3::class.java))
            handler.postDelayed({
                finish()
            }, 500)
        } catch (e: Exception) {
            startMainActivity()
        }
    }

    /**
     * 设置内置模式标记
     */
    private fun setBuiltInModeFlag() {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // Shares the IS_BUILT_IN_MODE key that clearBuiltInModeFlag resets, so each branch of
        // determineNextActivity overwrites a value left from an earlier launch.
        prefs.edit().putBoolean("IS_BUILT_IN_MODE", true).apply()
    }

    /**
     * 清除内置模式标记
     */
    private fun clearBuiltInModeFlag() {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        prefs.edit().putBoolean("IS_BUILT_IN_MODE", false).apply()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Also the fallback for the global timeout, onCreate errors and a failed AdsActivity3
        // start.
        finish()
    }



    /**
     * Removing all callbacks stops the step chain, polling and timeouts from running against a
     * destroyed activity. Service callbacks that are still pending are not cancelled, but
     * handleConfigComplete ignores them once the activity is finishing or destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清除所有回调
        handler.removeCallbacksAndMessages(null)
    }

    private fun preloadSplashAdInBackground(tag: String) {
        android.util.Log.d("StartupProgress", "=== 触发并行预加载 [$tag] ===")
        // Runs twice per launch when config succeeds: once as the requests start and again after
        // AdConfig is updated; tag only labels the log line.
        TakuSDKMgr.getInstance().preloadSplashAd(this)
    }
}
