/*
 * Logs in with a device ID and ad ID, saving the returned token, and sends open and close reports
 * that use that saved token. Login is sent without a token; each report reads the token from
 * TokenManager on the call and skips the request when none is saved.
 */
package com.garlenor.nanshanbbx.api.service

import android.content.Context
import android.util.Log
import com.garlenor.nanshanbbx.AppConfigManager
import com.garlenor.nanshanbbx.api.manager.TokenManager
import com.garlenor.nanshanbbx.api.model.LoginResponse
import com.google.gson.JsonObject

/** 用户接口：设备 ID 登录（token 交给 TokenManager 保存），打开/关闭 App 上报 */
class UserService(context: Context) {
    private val appContext = context.applicationContext

    interface LoginCallback {
        fun onSuccess(data: LoginResponse)
        fun onError(error: String)
    }

    /**
     * Envelope wrapper, so the whole reply can be mapped and the login fields read from its data.
     */
    private class LoginReply(val data: LoginResponse? = null)

    fun loginWithDeviceIdAndAdId(deviceId: String, adId: Int, callback: LoginCallback) {
        val body = mapOf("deviceId" to deviceId, "adId" to adId, "channel" to AppConfigManager.channel)
        ApiClient.request("api/user/login", body, null, LoginReply::class.java, { reply ->
            val data = reply.data
            val token = data?.token
            // A success envelope without data or with an empty token becomes an error, and nothing
            // is saved.
            if (data == null || token.isNullOrEmpty()) {
                callback.onError("登录响应缺少 token")
            } else {
                // Saved before onSuccess runs, so the callback can already call code that reads
                // the token.
                TokenManager.getInstance(appContext).saveToken(token)
                callback.onSuccess(data)
            }
        }, { callback.onError(it) })
    }

    /** MyApplication 在每次 Activity 恢复时通过反射调用；只有登录过（保存了 token）才上报 */
    private fun callOpenAppAfterLogin() {
        report("api/app/open", "打开 APP")
    }

    fun callCloseApp() {
        report("api/app/close", "关闭 APP")
    }

    /**
     * Results are only logged; these reports are not queued or retried the way ReportQueue batches
     * are.
     */
    private fun report(path: String, name: String) {
        val token = TokenManager.getInstance(appContext).getToken()
        if (token.isNullOrEmpty()) {
            Log.d(TAG, "未登录，跳过$name 上报")
            return
        }
        ApiClient.request(path, mapOf("channel" to AppConfigManager.channel), token, JsonObject::class.java,
            { Log.d(TAG, "$name 上报成功") }, { Log.w(TAG, "$name 上报失败：$it") })
    }

    companion object {
        private const val TAG = "UserService"
    }
}
