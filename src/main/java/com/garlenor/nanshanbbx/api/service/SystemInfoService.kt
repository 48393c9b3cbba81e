/*
 * Fetches system info with a GET that carries no token and relays the parsed reply or error text
 * to the callback on the main thread.
 */
package com.garlenor.nanshanbbx.api.service

import android.content.Context
import com.garlenor.nanshanbbx.api.model.SystemInfoResponse

/** 系统信息接口（不需要登录） */
class SystemInfoService(context: Context) {

    interface SystemInfoCallback {
        fun onSuccess(data: SystemInfoResponse)
        fun onError(error: String)
    }

    fun getSystemInfo(callback: SystemInfoCallback) {
        ApiClient.request("api/system/info", null, null, SystemInfoResponse::class.java,
            { callback.onSuccess(it) }, { callback.onError(it) })
    }
}
