/*
 * Fetches the ad configuration with a GET carrying whatever token was last set, and relays the
 * parsed reply or error text to the callback on the main thread.
 */
package com.garlenor.nanshanbbx.api.service

import com.garlenor.nanshanbbx.api.model.AdConfigResponse

/** 广告配置接口：需要先 setAuthToken，没有 token 时后端返回 401 */
class AdvertisementService {
    /**
     * Stays null until setAuthToken, and ApiClient then sends no Authorization header.
     */
    private var authToken: String? = null

    interface AdConfigCallback {
        fun onSuccess(response: AdConfigResponse)
        fun onError(errorMessage: String)
    }

    fun setAuthToken(token: String) {
        authToken = token
    }

    fun getAdConfig(callback: AdConfigCallback) {
        ApiClient.request("api/ad/config", null, authToken, AdConfigResponse::class.java,
            { callback.onSuccess(it) }, { callback.onError(it) })
    }
}
