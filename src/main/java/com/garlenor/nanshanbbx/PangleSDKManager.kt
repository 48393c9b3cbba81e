/*
 * Initializes the content SDK with the application context and passes the boolean result
 * synchronously to a Kotlin callback. initAndStartForJava adapts a Java Consumer to that callback.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.util.Log
import com.bytedance.sdk.djx.DJXSdk
import java.util.function.Consumer

/**
 * Pangle 内容 SDK（短剧 + 小说）初始化：只初始化一次，结果通过回调告知调用方。
 */
object PangleSDKManager {
    private const val TAG = "PangleSDKManager"

    fun initAndStart(context: Context, callback: (Boolean) -> Unit) {
        val success = DJXSdk.init(context.applicationContext)
        Log.d(TAG, "内容 SDK 初始化结果：$success")
        callback(success)
    }

    /** Java 调用方传入不返回值的 lambda */
    fun initAndStartForJava(context: Context, callback: Consumer<Boolean>) {
        initAndStart(context) { callback.accept(it) }
    }
}
