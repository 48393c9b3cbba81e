/*
 * Appends random batches of unseen stories to one key's guess list each time the flow emits false,
 * and raises the visible count by the number of stories appended.
 */
package com.garlenor.nanshanbbx

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.bytedance.sdk.nov.api.model.NovStory
import kotlinx.coroutines.flow.FlowCollector

/**
 * guess-like 分页收集器.
 *
 * 收到 false 时, 从当前 tab 的 pool 里随机抽最多 8 本尚未展示的故事,
 * 追加到 guessStories[key], 并把 guessVisibleCount 同步增加.
 */
class GuessPaginationCollector(
    private val key: String,
    private val guessStories: MutableState<Map<String, List<NovStory>>>,
    private val mainTabIndex: MutableIntState,
    private val subTabIndex: MutableIntState,
    private val guessVisibleCount: MutableIntState
) : FlowCollector<Boolean> {
    override suspend fun emit(isLast: Boolean) {
        if (isLast) return
        val currentGuess = guessStories.value[key] ?: emptyList()
        val allStories = NovelDataRepo.allStories
        val pool = getPoolForTab(allStories, mainTabIndex.intValue, subTabIndex.intValue)
        if (currentGuess.size >= pool.size) return

        // Shown ids go into a set, so each pool story needs only one lookup; for example, a pool
        // of 30 with 24 shown leaves 6, so the batch holds 6, not 8.
        val existingIds = currentGuess.map { it.id }.toSet()
        val nextBatch = pool
            .filter { it.id !in existingIds }
            .shuffled()
            .take(8)
        if (nextBatch.isNotEmpty()) {
            // Assigning a new map instead of changing the old one lets Compose readers of
            // guessStories recompose, and the pair replaces only this key's entry.
            guessStories.value = guessStories.value + (key to currentGuess + nextBatch)
            guessVisibleCount.intValue = guessVisibleCount.intValue + nextBatch.size
            Log.d(
                "GuessAd",
                "[Pagination] 滑底追加+${nextBatch.size} 本，" +
                        "guessStories[$key].size=${currentGuess.size + nextBatch.size}，" +
                        "guessVisibleCount=${guessVisibleCount.intValue}"
            )
        }
    }
}
