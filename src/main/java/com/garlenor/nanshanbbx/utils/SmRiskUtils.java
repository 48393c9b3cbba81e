/*
 * Resolves a device ID and hands it to a listener: the system ANDROID_ID when usable, otherwise a
 * random UUID created once and kept in private prefs. The lookup runs synchronously, so the
 * listener is called before getBoxId returns, and only if setSmRiskListener was called first.
 */
package com.garlenor.nanshanbbx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * 设备 ID：在设备上生成的稳定 ID（ANDROID_ID；取不到时用保存在 prefs 里的 UUID）
 */
public class SmRiskUtils {
    private static final String TAG = "SmRiskUtils";
    private static final String PREFS = "device_prefs";
    private static final String KEY_UUID = "device_uuid";
    // 部分旧设备上所有机器都返回的同一个 ANDROID_ID
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    public interface SmRiskListener {
        void getBoxId(String boxId);
    }

    /**
     * Null until set; getBoxId then computes the ID but delivers it nowhere.
     */
    private SmRiskListener listener;

    public void setSmRiskListener(SmRiskListener listener) {
        this.listener = listener;
    }

    @SuppressLint("HardwareIds")
    public void getBoxId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_UUID, null);
            if (TextUtils.isEmpty(id)) {
                // Removing the four hyphens leaves 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // apply persists asynchronously; later calls in the same process still read the
                // saved value through prefs.
                prefs.edit().putString(KEY_UUID, id).apply();
            }
        }
        Log.d(TAG, "设备 ID: " + id);
        if (listener != null) {
            listener.getBoxId(id);
        }
    }
}
