/*
 * Holds the backend URL, novel site URL and channel read from string resources. init must run
 * before anything reads them, because until then each one is an empty string.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.util.Log

/** App 设置：后端地址、小说站地址和渠道，都来自字符串资源（指向本机） */
object AppConfigManager {
    private const val TAG = "AppConfigManager"

    var baseUrl: String = ""
    var siteBaseUrl: String = ""
    var channel: String = ""

    fun init(context: Context) {
        baseUrl = context.getString(R.string.api_base_url)
        siteBaseUrl = context.getString(R.string.novel_site_base_url)
        channel = context.getString(R.string.channel)
        Log.d(TAG, "配置加载完成 baseUrl=$baseUrl siteBaseUrl=$siteBaseUrl channel=$channel")
    }
}
