/*
 * Draws the footer of the guess-like list. It shows a small spinner while the current tab's story
 * pool still has stories that are not loaded yet, and otherwise a thin spacer. The pool size is
 * worked out again from NovelDataRepo.allStories and the current main and sub tab indices on every
 * composition.
 */
package com.garlenor.nanshanbbx

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bytedance.sdk.nov.api.model.NovStory

class GuessLoadingItem(
    private val currentGuess: List<NovStory>,
    private val currentGuessDisplay: List<NovStory>,
    private val mainTabIndex: MutableIntState,
    private val subTabIndex: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val allStories = NovelDataRepo.allStories
        // Only the pool's size is used here. Because intValue is read during composition, a change
        // of tab recomposes this item.
        val guessPoolCount = getPoolForTab(allStories, mainTabIndex.intValue, subTabIndex.intValue).size
        // 池中还有未加载的故事时展示加载小圆圈，否则只留 1dp 占位
        if (currentGuess.size < guessPoolCount && currentGuessDisplay.size < guessPoolCount) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color(0xFFBBBBBB),
                    strokeWidth = 2.dp
                )
            }
        } else {
            Spacer(modifier = Modifier.height(1.dp))
        }
    }
}
