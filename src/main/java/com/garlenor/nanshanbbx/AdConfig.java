/*
 * Keeps the latest ad configuration from the server in a static field and mirrors it as JSON in
 * SharedPreferences, so it survives restarts. loadLocalConfig must run first: it opens the
 * preferences and restores the saved copy. updateFromServer replaces the field and writes through
 * only once prefs has been set. Every getter reads the same static field and, when no config is
 * held, falls back to a fixed default or to null.
 */
package com.garlenor.nanshanbbx;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlenor.nanshanbbx.api.model.AdConfigData;
import com.google.gson.Gson;

import java.util.List;

/**
 * 广告配置：保存最近一次服务器下发的配置（内存 + SharedPreferences），没有配置时各项取默认值
 */
public class AdConfig {
    private static final String TAG = "AdConfig";
    private static final String PREFS_NAME = "ad_config";
    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final String DEFAULT_BUTTON_TEXT = "观看视频";
    private static final int DEFAULT_NUMBER_OF_ADS = 3;

    private static final Gson gson = new Gson();
    /**
     * Null until loadLocalConfig runs; if updateFromServer is called before that, it only updates
     * memory and the config is not persisted.
     */
    private static SharedPreferences prefs;
    private static AdConfigData serverConfig;

    /**
     * 读取上次保存的服务器配置
     */
    public static void loadLocalConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SERVER_CONFIG, null);
        try {
            // A missing or unparseable stored string leaves serverConfig null, so every getter
            // returns its default instead of throwing.
            serverConfig = json == null ? null : gson.fromJson(json, AdConfigData.class);
        } catch (Exception e) {
            Log.e(TAG, "本地广告配置解析失败", e);
            serverConfig = null;
        }
        Log.d(TAG, "本地广告配置：" + serverConfig);
    }

    /**
     * 保存服务器下发的配置
     */
    public static void updateFromServer(AdConfigData data) {
        serverConfig = data;
        if (prefs != null) {
            // apply() writes in the background, but the in-memory field is already set above, so
            // reads right after this see the new config.
            prefs.edit().putString(KEY_SERVER_CONFIG, gson.toJson(data)).apply();
        }
        Log.d(TAG, "服务器广告配置已更新：" + data);
    }

    public static boolean hasServerConfig() {
        return serverConfig != null;
    }

    public static AdConfigData getServerConfig() {
        return serverConfig;
    }

    public static int getServerStatusType() {
        return serverConfig != null ? serverConfig.getStatusType() : 0;
    }

    public static int getServerNumberOfAds() {
        // Without a config the count is 3; with one, the server value is returned as is, even 0.
        return serverConfig != null ? serverConfig.getNumberOfAds() : DEFAULT_NUMBER_OF_ADS;
    }

    public static String getServerImageOfAds() {
        return serverConfig != null ? serverConfig.getImageOfAds() : null;
    }

    public static String getServerOpenScreenImage() {
        return serverConfig != null ? serverConfig.getOpenScreenImage() : null;
    }

    public static String getExternalModeButtonText() {
        String text = serverConfig != null ? serverConfig.getButtonText() : null;
        // A missing button text and an empty one both fall back to DEFAULT_BUTTON_TEXT.
        return text == null || text.isEmpty() ? DEFAULT_BUTTON_TEXT : text;
    }

    public static List<String> getPopupWords() {
        return serverConfig != null ? serverConfig.getPopupWords() : null;
    }

    public static boolean isCombineInterstitialEnabled() {
        // Only the value 1 enables it; any other value, or no config, disables it.
        return serverConfig != null && serverConfig.getCombineInterstitial() == 1;
    }

    public static int getServerButtonCooldown() {
        return serverConfig != null ? serverConfig.getButtonCooldown() : 0;
    }

    public static boolean isSplashAdsEnabled() {
        // The default here is the opposite of the other flags: with no config splash ads are on,
        // and with a config only the value 1 keeps them on.
        return serverConfig == null || serverConfig.getSplashAds() == 1;
    }
}
