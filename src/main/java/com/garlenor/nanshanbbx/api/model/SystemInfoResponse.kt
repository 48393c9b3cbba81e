/*
 * Gson targets for the system-info reply; a missing ad object leaves data.ad null, while a missing
 * isAdBool inside it stays true.
 */
package com.garlenor.nanshanbbx.api.model

/** 系统信息接口响应：data.ad 决定登录用的广告 ID 和是否需要开屏广告 */
data class SystemInfoResponse(val code: Int = 0, val msg: String? = null, val data: SystemInfoData? = null)

data class SystemInfoData(val ad: AdInfo? = null)

data class AdInfo(val id: Int = 0, val isAdBool: Boolean = true)
