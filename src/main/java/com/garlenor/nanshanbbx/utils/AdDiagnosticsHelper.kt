/*
 * Collects ad-related state into one text report: SDK init, splash readiness, each placement ID
 * and the server-derived ad config values. Each line is logged separately under one tag, then the
 * same lines are joined with newlines and returned, so the log and the returned text match line
 * for line.
 */
package com.garlenor.nanshanbbx.utils

import android.content.Context
import android.util.Log
import com.anythink.core.api.ATSDK
import com.garlenor.nanshanbbx.AdConfig
import com.garlenor.nanshanbbx.R
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil
import com.garlenor.nanshanbbx.Taku.TakuSplashManager

/**
 * 广告系统诊断：SDK 状态、广告位、广告配置，写入日志并返回同一份报告（调试页展示）
 */
object AdDiagnosticsHelper {
    private const val TAG = "AdDiagnostics"

    fun performFullDiagnostics(ctx: Context): String {
        // Every value is read once at call time, so the report is a snapshot; the context is
        // needed for placement lookups and the native placement string resource.
        val lines = listOf(
            "=== 广告系统诊断 ===",
            "SDK 已初始化: ${ATSDK.isInited()}",
            "开屏广告已就绪: ${TakuSplashManager.getInstance().isSplashReady()}",
            "开屏广告位: ${PlacementIdUtil.getSplashPlacements(ctx)["All"]}",
            "激励视频广告位: ${PlacementIdUtil.getRewardedVideoPlacements(ctx)["All"]}",
            "插屏广告位: ${PlacementIdUtil.getInterstitialPlacementId(ctx)}",
            "Banner 广告位: ${PlacementIdUtil.getBannerPlacements(ctx)["All"]}",
            "原生广告位: ${ctx.getString(R.string.placement_native)}",
            "有服务器配置: ${AdConfig.hasServerConfig()}",
            "statusType: ${AdConfig.getServerStatusType()}",
            "numberOfAds: ${AdConfig.getServerNumberOfAds()}",
            "开屏广告开关: ${AdConfig.isSplashAdsEnabled()}",
            "组合插屏开关: ${AdConfig.isCombineInterstitialEnabled()}",
            "按钮冷却(秒): ${AdConfig.getServerButtonCooldown()}"
        )
        lines.forEach { Log.d(TAG, it) }
        return lines.joinToString("\n")
    }
}
