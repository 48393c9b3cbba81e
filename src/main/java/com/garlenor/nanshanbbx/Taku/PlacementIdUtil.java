/*
 * Reads ad placement IDs from string resources, one resource per ad format. The map-returning
 * methods wrap that single ID in a one-entry map under the key "All", which callers look up by
 * that key. getInterstitialPlacementId returns the raw string instead.
 */
package com.garlenor.nanshanbbx.Taku;

import android.content.Context;

import com.garlenor.nanshanbbx.R;

import java.util.Collections;
import java.util.Map;

/**
 * 广告位 ID：来自字符串资源（设置），"All" 为通用广告位
 */
public class PlacementIdUtil {

    public static Map<String, String> getSplashPlacements(Context context) {
        return all(context, R.string.placement_splash);
    }

    public static Map<String, String> getRewardedVideoPlacements(Context context) {
        return all(context, R.string.placement_rewarded);
    }

    public static Map<String, String> getInterstitialPlacements(Context context) {
        return all(context, R.string.placement_interstitial);
    }

    public static Map<String, String> getBannerPlacements(Context context) {
        return all(context, R.string.placement_banner);
    }

    public static String getInterstitialPlacementId(Context context) {
        return context.getString(R.string.placement_interstitial);
    }

    private static Map<String, String> all(Context context, int resId) {
        // singletonMap returns an immutable map, so callers cannot add more entries to it.
        return Collections.singletonMap("All", context.getString(resId));
    }
}
