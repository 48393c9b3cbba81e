/*
 * Fetches up to MAX_STORIES stories from the novel SDK in one request and publishes them through
 * Compose state, so screens that read allStories recompose when the data arrives. The started flag
 * stays false when the SDK is not ready and is reset on error, so a later startPreload call
 * retries; after a success, later calls return at once.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 书城数据：从内容 SDK 预加载一次全部小说，Compose 可观察。
 */
object NovelDataRepo {
    private const val TAG = "NovelDataRepo"
    private const val MAX_STORIES = 200

    var allStories by mutableStateOf<List<NovStory>>(emptyList())
        private set

    private var started = false

    fun startPreload(context: Context) {
        if (started) return
        val service = NovSdk.service()
        if (service == null) {
            Log.d(TAG, "内容 SDK 未就绪，跳过预加载")
            return
        }
        // Set before the async call, so calls made while the request is in flight do not start
        // another one.
        started = true
        Log.d(TAG, "开始预加载书城数据")
        // Page 1 with size 200 is the only request made, so stories beyond the first 200 are never
        // fetched.
        service.getStoryList(1, MAX_STORIES, object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                allStories = data
                Log.d(TAG, "预加载完成：${data.size} 本")
            }

            override fun onError(error: DJXError) {
                // 失败后允许下次重试
                started = false
                Log.e(TAG, "预加载失败：${error.msg}")
            }
        })
    }
}
