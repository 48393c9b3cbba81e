/*
 * Builds the Compose store screen: a header with a search entry, two tab rows, then a lazy list
 * holding a featured strip, a two-column guess-you-like feed and a trailing loading item. All
 * screen state lives in snapshot-state fields on the fragment, so tab taps, pagination state and
 * showDebugPage recompose the screen directly. Featured books are recomputed from the repository
 * for the current tab pair. Guess stories are kept per tab key and revealed up to a visible count.
 * A flow reports to GuessPaginationCollector whether the tab has stories and the loading item is
 * off screen. While the debug flag is set, a diagnostics page replaces the whole store.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.bytedance.sdk.nov.api.model.NovStory
import com.garlenor.nanshanbbx.utils.AdDiagnosticsHelper

/**
 * 书城（内容 SDK 小说）：Tab、精选横排、猜你喜欢瀑布流（滑到底分页追加），以及调试页。
 */
class StoreCsjFragment : Fragment() {

    /**
     * Checked first in StoreScreen; while it is true, nothing else of the store is composed.
     */
    private val debugPageShowing = mutableStateOf(false)
    private val mainTabIndex = mutableIntStateOf(0)
    private val subTabIndex = mutableIntStateOf(0)
    // 每个 Tab（key = "一级_二级"）已抽出的猜你喜欢故事
    private val guessStories = mutableStateOf<Map<String, List<NovStory>>>(emptyMap())
    /**
     * Number of the current tab's guess stories that are displayed. It is reset on each tab-key
     * change to the count already drawn for that tab.
     */
    private val guessVisibleCount = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key give 0, the first main tab.
        mainTabIndex.intValue = arguments?.getInt(ARG_TAB_INDEX) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // State read inside StoreScreen makes this content recompose whenever tabs, pagination
            // or the debug flag change.
            setContent { MaterialTheme { StoreScreen() } }
        }

    fun showDebugPage() {
        Log.d(TAG, "显示调试页")
        debugPageShowing.value = true
    }

    fun hideDebugPage() {
        Log.d(TAG, "关闭调试页")
        debugPageShowing.value = false
    }

    fun isDebugPageShowing(): Boolean = debugPageShowing.value

    @Composable
    private fun StoreScreen() {
        if (debugPageShowing.value) {
            DebugPage()
            return
        }
        val allStories = NovelDataRepo.allStories
        // While the repository list is empty, a loading page is shown instead of the store.
        if (allStories.isEmpty()) {
            LoadingFragmentPage("novel")
            return
        }
        // The key joins both indices. For example, "1_2" is the second main tab with the third sub
        // tab, so each tab pair keeps its own guess feed.
        val key = "${mainTabIndex.intValue}_${subTabIndex.intValue}"
        // Featured is the first six books of the tab's pool. It is recomputed on every
        // composition, so switching tabs changes it immediately.
        val currentFeatured = getPoolForTab(allStories, mainTabIndex.intValue, subTabIndex.intValue).take(FEATURED_COUNT)
        val currentGuess = guessStories.value[key] ?: emptyList()
        val currentGuessDisplay = currentGuess.take(guessVisibleCount.intValue)
        // Every third displayed item (indices 0, 3, 6 and so on) is tall, which makes the feed
        // staggered.
        val guessFeed = currentGuessDisplay.mapIndexed { index, story -> GuessFeedItem(story, tall = index % 3 == 0) }
        val listState = rememberLazyListState()

        // 下方是否还有未看到的猜你喜欢：false（本 Tab 还没有故事，或末项加载项已滑入屏幕）时由收集器追加一批
        LaunchedEffect(key) {
            // Restarts whenever the key changes: the previous collector is cancelled with the old
            // effect, and the visible count becomes the number of stories already drawn for the
            // new tab, or 0 if there are none.
            guessVisibleCount.intValue = guessStories.value[key]?.size ?: 0
            // snapshotFlow emits only when the boolean changes. It is true when the tab has
            // stories and the loading item is not laid out, and false when there are no stories
            // yet or the loading item is visible.
            snapshotFlow {
                !guessStories.value[key].isNullOrEmpty() &&
                    listState.layoutInfo.visibleItemsInfo.none { it.key == LOADING_ITEM_KEY }
            }.collect(GuessPaginationCollector(key, guessStories, mainTabIndex, subTabIndex, guessVisibleCount))
        }

        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            StoreHeader()
            StoreTabRow(STORE_MAIN_TABS, mainTabIndex, 17)
            StoreTabRow(STORE_SUB_TABS, subTabIndex, 14)
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize().testTag("store_list")) {
                // Fixed item keys keep each section's identity across recompositions; the loading
                // item's key is exactly what the flow above looks for in visibleItemsInfo.
                item(key = "featured") { FeaturedSectionItem(currentFeatured).run { invoke() } }
                item(key = "guess") { GuessMasonryItem(guessFeed, currentGuess, guessStories).run { invoke() } }
                item(key = LOADING_ITEM_KEY) {
                    GuessLoadingItem(currentGuess, currentGuessDisplay, mainTabIndex, subTabIndex).run { invoke() }
                }
            }
        }
    }

    @Composable
    private fun StoreHeader() {
        val context = LocalContext.current
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 32.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("书城", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF222222))
            // The search box is a clickable Text, not an input field; tapping it opens
            // SearchActivity.
            Text(
                "搜索书名 / 作者",
                fontSize = 14.sp,
                color = Color(0xFF999999),
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFFF2F2F2), RoundedCornerShape(16.dp))
                    .clickable { startActivity(Intent(context, SearchActivity::class.java)) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            )
        }
    }

    @Composable
    private fun StoreTabRow(titles: List<String>, selected: MutableIntState, textSize: Int) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            titles.forEachIndexed { index, title ->
                val isSelected = index == selected.intValue
                // Tapping writes the index into the shared state, which recomposes the screen and,
                // for the tab rows, changes the tab key.
                Text(
                    title,
                    fontSize = textSize.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    color = if (isSelected) Color(0xFF2196F3) else Color(0xFF666666),
                    modifier = Modifier.clickable { selected.intValue = index }
                )
            }
        }
    }

    @Composable
    private fun DebugPage() {
        val context = LocalContext.current
        // remember runs the diagnostics once each time the debug page enters composition, not on
        // every recomposition.
        val report = remember { AdDiagnosticsHelper.performFullDiagnostics(context) }
        Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(top = 32.dp)) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                Text("调试页", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Closing clears the flag, and StoreScreen then draws the store again.
                TextButton(onClick = { hideDebugPage() }) { Text("关闭") }
            }
            Text(
                report,
                fontSize = 12.sp,
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)
            )
        }
    }

    companion object {
        private const val TAG = "StoreCsjFragment"
        private const val ARG_TAB_INDEX = "tab_index"
        private const val FEATURED_COUNT = 6
        private const val LOADING_ITEM_KEY = "guess_loading"

        /**
         * The tab index goes into arguments so that it survives fragment recreation; onCreate
         * reads it back.
         */
        fun newInstance(tabIndex: Int): StoreCsjFragment = StoreCsjFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TAB_INDEX, tabIndex) }
        }
    }
}
