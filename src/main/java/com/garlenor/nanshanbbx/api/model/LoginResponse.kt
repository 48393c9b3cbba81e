package com.garlenor.nanshanbbx.api.model

/** 登录接口响应：uid 存入 user_info，token 由 TokenManager 保存 */
data class LoginResponse(val uid: String? = null, val token: String? = null)
