/*
 * Lazy-list item that draws the guess-like masonry grid. It reads guessStories.value during
 * composition, so the grid recomposes each time the map is replaced, for example by
 * GuessPaginationCollector.
 */
package com.garlenor.nanshanbbx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bytedance.sdk.nov.api.model.NovStory

class GuessMasonryItem(
    private val guessFeed: List<GuessFeedItem>,
    private val currentGuess: List<NovStory>,
    private val guessStories: MutableState<Map<String, List<NovStory>>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        GuessLikeMasonrySectionUI(
            feed = guessFeed,
            allStories = currentGuess,
            guessStories = guessStories.value
        )
    }
}
