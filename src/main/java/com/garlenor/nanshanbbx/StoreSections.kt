/*
 * Defines the store's tab labels, the rule that turns a tab pair into a pool of books, and the
 * Compose pieces that draw the featured strip and the two-column guess feed from NovStory items.
 * getPoolForTab is a pure filter over the full story list. The section composables only lay out
 * what they are given, and every card opens its story in the content SDK reader on tap.
 */
package com.garlenor.nanshanbbx

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bytedance.sdk.nov.api.model.NovStory

/** 书城一级 Tab（精选 / 男生 / 女生）与二级 Tab（全部 / 连载 / 完结） */
val STORE_MAIN_TABS = listOf("精选", "男生", "女生")
/**
 * Indices into these lists are what getPoolForTab and the fragment's tab state work with.
 */
val STORE_SUB_TABS = listOf("全部", "连载", "完结")

/**
 * 当前 Tab 的书池：一级 Tab 1/2 按男频/女频（NovStory.gender）过滤，二级 Tab 1/2 按连载/完结过滤，0 不过滤。
 */
fun getPoolForTab(allStories: List<NovStory>, mainTab: Int, subTab: Int): List<NovStory> =
    allStories.filter { (mainTab == 0 || it.gender == mainTab) && (subTab == 0 || it.finished == (subTab == 2)) }

/** 猜你喜欢瀑布流中的一格；tall 的封面更高，形成错落 */
data class GuessFeedItem(val story: NovStory, val tall: Boolean)

@Composable
fun FeaturedHorizontalSectionUI(stories: List<NovStory>) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        SectionTitle("精选推荐")
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(horizontal = 12.dp)
        ) {
            // Items are keyed by story id, so ids within stories must be distinct.
            items(stories, key = { it.id }) { story ->
                StoryCard(story, coverHeight = 130.dp, modifier = Modifier.width(96.dp).testTag("featured_item"))
            }
        }
    }
}

/**
 * 猜你喜欢：两列瀑布流，左右列交替放入 feed 中的故事。
 * allStories 为当前 Tab 已抽出的全部故事；guessStories 为各 Tab 的抽取结果（此处不用）。
 */
@Composable
fun GuessLikeMasonrySectionUI(
    feed: List<GuessFeedItem>,
    allStories: List<NovStory>,
    @Suppress("UNUSED_PARAMETER") guessStories: Map<String, List<NovStory>>
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The count covers all stories drawn for the tab, not only those currently displayed.
        SectionTitle("猜你喜欢 · ${allStories.size}")
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(horizontal = 12.dp)
        ) {
            // Even feed indices go to the left column and odd ones to the right: items 0, 2, 4 on
            // the left and 1, 3, 5 on the right. With tall items at 0, 3 and 6, the two columns
            // end at different heights.
            for (column in 0..1) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    feed.filterIndexed { index, _ -> index % 2 == column }.forEach { item ->
                        StoryCard(
                            item.story,
                            coverHeight = if (item.tall) 200.dp else 150.dp,
                            modifier = Modifier.fillMaxWidth().testTag("guess_item")
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        color = Color(0xFF222222),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}

/** 一本书：纯色封面+ 书名 + 作者；点击进入内容 SDK 阅读页 */
@Composable
private fun StoryCard(story: NovStory, coverHeight: Dp, modifier: Modifier) {
    val context = LocalContext.current
    Column(modifier = modifier.clickable {
        // Opens the reader by the story id converted to a string; the trailing lambda only writes
        // a log line.
        ContentSDKIntegration.openNovelByStoryId(context, story.id.toString()) {
            Log.d("StoreCsjFragment", "SDK 阅读页已关闭：${story.title}")
        }
    }) {
        // The cover is a solid block whose colour depends on gender: 2 gets one colour and any
        // other value gets the other.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(coverHeight)
                .clip(RoundedCornerShape(6.dp))
                .background(if (story.gender == 2) Color(0xFFF8BBD0) else Color(0xFFBBDEFB))
        )
        // A null title shows as empty text, and a null author shows the fallback name.
        Text(
            story.title ?: "",
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = Color(0xFF222222),
            modifier = Modifier.padding(top = 4.dp)
        )
        Text(story.author ?: "佚名", fontSize = 12.sp, maxLines = 1, color = Color(0xFF999999))
    }
}
