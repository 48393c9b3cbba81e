/*
 * Runs each page request on the main dispatcher, so every read and write of dramaList happens on
 * one thread. The SDK callback is wrapped in suspendCancellableCoroutine, and an error resumes
 * with an empty list.
 */
package com.garlenor.nanshanbbx

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXCallback
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 短剧列表缓存：按页从内容 SDK 拉取，追加到 Compose 可观察的 dramaList。
 * 下一页由已缓存条数推出，同一页的重复请求只会追加一次。
 */
object DramaCacheManager {
    private const val TAG = "DramaCacheManager"
    const val PAGE_SIZE = 10

    val dramaList = mutableStateListOf<DJXDrama>()

    fun fetchNextPage(scope: CoroutineScope) {
        val service = DJXSdk.service() ?: run {
            Log.d(TAG, "内容 SDK 未就绪，无法拉取短剧")
            return
        }
        scope.launch(Dispatchers.Main) {
            // 上一页不满一页：已全部加载
            if (dramaList.size % PAGE_SIZE != 0) return@launch
            // Worked example: 20 cached items gives page 3, while 25 items fails the check above
            // and nothing is fetched.
            val page = dramaList.size / PAGE_SIZE + 1
            val result = suspendCancellableCoroutine { cont ->
                service.requestAllDrama(page, PAGE_SIZE, object : IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(data: List<DJXDrama>, others: DJXOthers?) = cont.resume(data)
                    override fun onError(error: DJXError) {
                        Log.e(TAG, "短剧第 $page 页拉取失败：${error.msg}")
                        cont.resume(emptyList())
                    }
                })
            }
            // 期间已有同一页的请求追加过，则丢弃本次结果
            if (dramaList.size != (page - 1) * PAGE_SIZE) return@launch
            dramaList.addAll(result)
            Log.d(TAG, "短剧第 $page 页：+${result.size}，共 ${dramaList.size} 部")
        }
    }
}
