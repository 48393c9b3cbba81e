// Stand-in for the ByteDance (Pangle) short-drama SDK (DJXSdk): init reads stories and dramas from the one
// small data file shipped beside it (com/bytedance/sdk/content_data.json); requestAllDrama pages through the
// dramas; openDrama starts the plain drama page. Callbacks arrive on the main looper. No network.
package com.bytedance.sdk.djx

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.model.NovStory
import com.google.gson.Gson

interface IDJXCallback<T> {
    fun onSuccess(data: T, others: DJXOthers?)
    fun onError(error: DJXError)
}

object DJXSdk {
    private class ContentData(val stories: List<NovStory> = emptyList(), val dramas: List<DJXDrama> = emptyList())

    internal var stories: List<NovStory> = emptyList()
        private set
    private var dramas: List<DJXDrama> = emptyList()
    private var service: DJXService? = null

    @Synchronized
    fun init(context: Context): Boolean {
        if (service != null) return true
        val stream = DJXSdk::class.java.getResourceAsStream("/com/bytedance/sdk/content_data.json") ?: return false
        val data = stream.reader().use { Gson().fromJson(it, ContentData::class.java) }
        stories = data.stories
        dramas = data.dramas
        service = DJXService()
        return true
    }

    fun service(): DJXService? = service

    internal fun <T> deliver(cb: IDJXCallback<T>, data: T) {
        Handler(Looper.getMainLooper()).post { cb.onSuccess(data, DJXOthers()) }
    }

    class DJXService internal constructor() {
        /** page starts at 1; a page past the end is empty. */
        fun requestAllDrama(page: Int, count: Int, cb: IDJXCallback<List<DJXDrama>>) {
            deliver(cb, dramas.drop((page - 1) * count).take(count))
        }

        fun openDrama(context: Context, drama: DJXDrama) {
            context.startActivity(
                Intent(context, DJXDramaActivity::class.java)
                    .putExtra(DJXDramaActivity.EXTRA_TITLE, drama.title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
