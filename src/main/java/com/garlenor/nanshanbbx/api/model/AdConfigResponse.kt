/*
 * Data shapes that Gson fills from the ad-config reply; every field has a default, so keys absent
 * from the JSON keep these values, e.g. splashAds stays 1 while numberOfAds stays 0.
 */
package com.garlenor.nanshanbbx.api.model

/** 广告配置接口响应（需要登录 token） */
data class AdConfigResponse(val code: Int = 0, val msg: String? = null, val data: AdConfigData? = null)

/** statusType: 1-外置模式, 2-内置模式, 3-第三方广告模式 */
data class AdConfigData(
    val statusType: Int = 0,
    val numberOfAds: Int = 0,
    val imageOfAds: String? = null,
    val titleOfAds: String? = null,
    val configName: String? = null,
    val openScreenImage: String? = null,
    val buttonText: String? = null,
    val popupWords: List<String>? = null,
    val buttonSettings: List<ButtonSetting?>? = null,
    val combineInterstitial: Int = 0,
    val buttonCooldown: Int = 0,
    val splashAds: Int = 1
)

data class ButtonSetting(val enabled: Int = 0)
