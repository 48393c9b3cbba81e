package com.garlenor.nanshanbbx;

import android.util.Log;

import com.garlenor.nanshanbbx.utils.AdBehaviorTracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告行为上报：把一次广告行为整理成 Map 交给 AdBehaviorTracker 排队发送
 */
public class AdBehaviorReporter {
    private static final String TAG = "AdBehaviorReporter";

    /**
     * @param adType       广告类型（1 激励视频，2 开屏，3 插屏，4 Banner，5 原生）
     * @param behaviorType 行为类型（1 请求，2 展示，4 关闭，5 点击）
     * @param isOutMode    是否外置模式
     * @param adIndex      外置模式下第几个广告
     * @param isLastAd     是否最后一个广告（1 是，0 否）
     */
    public static void reportAdBehavior(int adType, int behaviorType, String groupId, String adRequestId,
                                        String requestId, String placementId, String networkId, double ecpm,
                                        String triggerPoint, boolean isOutMode, int adIndex, int isLastAd,
                                        String showId) {
        // LinkedHashMap keeps insertion order, so the log line lists the fields in the order they
        // are put below.
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("adType", adType);
        report.put("behaviorType", behaviorType);
        report.put("groupId", groupId);
        report.put("adRequestId", adRequestId);
        report.put("requestId", requestId);
        report.put("placementId", placementId);
        report.put("networkId", networkId);
        // The values mix Integer, Double, Boolean and String. A null string argument is kept as a
        // null entry, not dropped.
        report.put("ecpm", ecpm);
        report.put("triggerPoint", triggerPoint);
        report.put("isOutMode", isOutMode);
        report.put("adIndex", adIndex);
        report.put("isLastAd", isLastAd);
        report.put("showId", showId);
        Log.d(TAG, "上报广告行为：" + report);
        // The report is logged first and then handed to the tracker's queue. This method sends
        // nothing itself.
        AdBehaviorTracker.getInstance().track(report);
    }
}
