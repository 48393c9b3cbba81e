/*
 * Bridges the novel SDK with the app: it converts NovStory into Book, opens the SDK reader by
 * story id, and runs a caller's callback when that reader page is destroyed. openNovelByStoryId
 * parks the callback in pendingClose. The tracker installed by registerActivityTracker then moves
 * it onto the NovReaderActivity whose story id extra matches, and invokes it from
 * onActivityDestroyed. Without that registration on the Application, callbacks are never attached
 * or run.
 */
package com.garlenor.nanshanbbx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.nov.api.NovReaderActivity
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 内容 SDK 接入：SDK 书籍缓存、NovStory 转 Book、打开 SDK 阅读页，并追踪 SDK 页面的生命周期。
 */
object ContentSDKIntegration {
    private const val TAG = "ContentSDKIntegration"

    /** key: "sdk://" + storyId */
    val sdkStoryCache: MutableMap<String, NovStory> = mutableMapOf()

    // 已请求打开、尚未创建的阅读页的关闭回调；阅读页创建后挂到该页上
    private var pendingClose: Pair<Long, () -> Unit>? = null
    /**
     * Keyed by the Activity instance; each entry is removed when its Activity is destroyed.
     */
    private val closeCallbacks = mutableMapOf<Activity, () -> Unit>()

    fun novStoryToBook(story: NovStory): Book = Book(
        title = story.title ?: "",
        url = "sdk://" + story.id,
        coverUrl = story.coverImage ?: "",
        author = story.author ?: "佚名",
        desc = story.desc ?: "",
        source = "SDK",
        sdkBookId = story.id.toString(),
        addTime = System.currentTimeMillis()
    )

    /** onClose 在本次打开的阅读页销毁时执行 */
    fun openNovelByStoryId(context: Context, storyId: String, onClose: () -> Unit) {
        val id = storyId.toLongOrNull()
        val service = NovSdk.service()
        if (id == null || service == null) {
            Log.e(TAG, "无法打开小说：storyId=$storyId, SDK就绪=${service != null}")
            return
        }
        // Set before openReader so the callback is already waiting when the reader's
        // onActivityCreated fires. Only one pending open is kept, so a second open made before the
        // first page is created replaces the first callback.
        pendingClose = id to onClose
        if (!service.openReader(context, id)) {
            pendingClose = null
            Log.e(TAG, "SDK 中没有该小说：$storyId")
        } else {
            Log.d(TAG, "打开 SDK 阅读页：$storyId")
        }
    }

    fun registerActivityTracker(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (!isSdkPage(activity)) return
                Log.d(TAG, "SDK 页面打开：${activity.javaClass.simpleName}")
                val pending = pendingClose
                // Only a NovReaderActivity whose EXTRA_STORY_ID equals the pending id takes the
                // callback; other SDK pages are only logged.
                if (activity is NovReaderActivity && pending != null &&
                    activity.intent.getLongExtra(NovReaderActivity.EXTRA_STORY_ID, 0L) == pending.first
                ) {
                    closeCallbacks[activity] = pending.second
                    pendingClose = null
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (!isSdkPage(activity)) return
                Log.d(TAG, "SDK 页面关闭：${activity.javaClass.simpleName}")
                // remove returns null for pages that have no callback, so each callback runs at
                // most once.
                closeCallbacks.remove(activity)?.invoke()
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * SDK pages are recognized by their class-name prefix, so every activity under that package
     * counts.
     */
    private fun isSdkPage(activity: Activity) = activity.javaClass.name.startsWith("com.bytedance.sdk.")
}
