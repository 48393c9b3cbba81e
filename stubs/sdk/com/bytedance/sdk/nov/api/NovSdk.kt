// Stand-in for the ByteDance (Pangle) novel SDK (NovSdk): its service lists the stories of the stand-in's
// data file (read by DJXSdk.init), keeps reading history and favourites in memory from what its reader
// page (NovReaderActivity) opened, and opens that page. Callbacks arrive on the main looper. No network.
package com.bytedance.sdk.nov.api

import android.content.Context
import android.content.Intent
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXCallback
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.model.NovStory

interface INovCallback<T> {
    fun onSuccess(data: T, others: DJXOthers?)
    fun onError(error: DJXError)
}

object NovSdk {
    private val service = NovService()

    /** null until the content SDK (DJXSdk.init) is initialised. */
    fun service(): NovService? = if (DJXSdk.service() != null) service else null
}

class NovService internal constructor() {
    private val history = mutableListOf<NovStory>()
    private val favorites = mutableListOf<NovStory>()

    fun getStoryList(page: Int, count: Int, cb: INovCallback<List<NovStory>>) = deliver(cb, DJXSdk.stories, page, count)

    /** most recently opened first */
    fun getStoryHistory(page: Int, count: Int, cb: INovCallback<List<NovStory>>) = deliver(cb, history.toList(), page, count)

    fun getStoryFavorite(page: Int, count: Int, cb: INovCallback<List<NovStory>>) = deliver(cb, favorites.toList(), page, count)

    /** false when the id is not one of the SDK's stories */
    fun openReader(context: Context, storyId: Long): Boolean {
        if (findStory(storyId) == null) return false
        context.startActivity(
            Intent(context, NovReaderActivity::class.java)
                .putExtra(NovReaderActivity.EXTRA_STORY_ID, storyId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }

    internal fun findStory(id: Long): NovStory? = DJXSdk.stories.firstOrNull { it.id == id }

    internal fun addHistory(story: NovStory) {
        history.removeAll { it.id == story.id }
        history.add(0, story)
    }

    internal fun addFavorite(story: NovStory) {
        if (favorites.none { it.id == story.id }) favorites.add(0, story)
    }

    private fun deliver(cb: INovCallback<List<NovStory>>, list: List<NovStory>, page: Int, count: Int) {
        DJXSdk.deliver(object : IDJXCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) = cb.onSuccess(data, others)
            override fun onError(error: DJXError) = cb.onError(error)
        }, list.drop((page - 1) * count).take(count))
    }
}
