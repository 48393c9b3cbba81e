/*
 * Robolectric tests that drive MainActivity through its tab views and Compose screens. They check
 * that fragments are reused across tab switches and recreation, and how the store's guess list and
 * the drama list page. They also check launches of the reader and drama activities and the
 * settings page's uid and back handling. Each interaction is followed by idle(), so posted work
 * finishes before the assertions run.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.bytedance.sdk.djx.DJXDramaActivity
import com.bytedance.sdk.nov.api.NovReaderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Looper first, then Compose: work run from the main looper can change state that Compose must
     * then recompose before nodes are read.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /**
     * setup() runs create, start and resume on a new MainActivity before idling.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.tab(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * single throws unless exactly one fragment is visible, so each call also asserts that a tab
     * switch hides all the others.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.single { it.isVisible }

    /** texts of the guess-you-like cards now shown */
    private fun guessCards() = compose.onAllNodesWithTag("guess_item").fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun eachTabShowsItsFragmentAndKeepsIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val activity = controller.get()
        val store = activity.shown()
        assertTrue(store is StoreCsjFragment)
        val tabs = listOf(
            R.id.tab_drama_container to DramaFragment::class.java,
            R.id.tab_video_container to VideoFragment::class.java,
            R.id.tab_shelf_container to ShelfFragment::class.java,
            R.id.tab_settings_container to SettingsFragment::class.java
        )
        // Keeps the fragment each tab shows on its first visit; the second pass requires the very
        // same instances back, so a switch must not recreate them.
        val first = tabs.map { (id, type) -> activity.tab(id); activity.shown().also { assertTrue(type.isInstance(it)) } }
        compose.onNodeWithText("精彩短视频即将上线，敬请期待").assertExists()
        tabs.forEachIndexed { i, (id, _) -> activity.tab(id); assertSame(first[i], activity.shown()) }
        activity.tab(R.id.tab_store2_container)
        assertSame(store, activity.shown())
        // The store plus the four tabs above, none duplicated by the revisits.
        assertEquals(5, activity.supportFragmentManager.fragments.size)

        // Recreated (rotation, process restore) from the shelf tab: the restored fragments are
        // taken back, and the store tab it opens on is the only one shown.
        activity.tab(R.id.tab_shelf_container)
        val again = controller.recreate().get().also { idle() }
        assertEquals(5, again.supportFragmentManager.fragments.size)
        assertTrue(again.shown() is StoreCsjFragment)
    }

    @Test
    fun storeShowsFeaturedAndPagesGuessBatchesUntilThePoolIsSpent() {
        main()
        val all = NovelDataRepo.allStories
        // the featured row starts with the pool's first stories (the lazy row composes those on screen)
        val featured = compose.onAllNodesWithTag("featured_item").fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        assertTrue(featured.isNotEmpty())
        assertEquals(all.take(featured.size).map { it.title }, featured)
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        // tab 精选/全部 draws from all stories, tab 男生 only from the male ones
        for ((tab, pool) in listOf(null to all.size, "男生" to all.count { it.gender == 1 })) {
            tab?.let { compose.onNodeWithText(it).performClick(); idle() }
            // Index 1 brings the guess section into view, which composes the first batch of 8.
            compose.onNodeWithTag("store_list").performScrollToIndex(1)
            assertEquals(8, guessCards().size)
            var expected = 8
            // Each scroll to index 2 should add one batch of 8, capped at the pool: a pool of 20
            // gives 8, 16, 20; the set check rules out a card loaded twice.
            while (expected < pool) {
                compose.onNodeWithTag("store_list").performScrollToIndex(2)
                idle()
                expected = minOf(expected + 8, pool)
                val cards = guessCards()
                assertEquals(expected, cards.size)
                assertEquals(expected, cards.toSet().size)
            }
            compose.onNode(spinner).assertDoesNotExist()
            // Leaving and coming back to index 2 must not load anything past the pool.
            compose.onNodeWithTag("store_list").performScrollToIndex(0)
            compose.onNodeWithTag("store_list").performScrollToIndex(2)
            idle()
            assertEquals(pool, guessCards().size)
        }
        // Runs after the 男生 pass, so every card must begin with the title of a gender 1 story.
        assertTrue(guessCards().all { card -> all.any { it.gender == 1 && card.startsWith(it.title!!) } })
    }

    @Test
    fun storyTapOpensTheSdkReaderAndItsCloseRunsOnClose() {
        val activity = main()
        compose.onAllNodesWithTag("featured_item").onFirst().performClick()
        // nextStartedActivity removes the intent it returns, so each call sees only intents
        // started since the previous call.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NovReaderActivity::class.java.name, started.component!!.className)
        val storyId = started.getLongExtra(NovReaderActivity.EXTRA_STORY_ID, 0L)
        assertEquals(NovelDataRepo.allStories.first().id, storyId)

        var closed = 0
        // The callback must not run on launch, only once when the reader started by this call is
        // destroyed.
        ContentSDKIntegration.openNovelByStoryId(activity, storyId.toString()) { closed++ }
        val reader = Robolectric.buildActivity(NovReaderActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(0, closed)
        reader.pause().stop().destroy()
        assertEquals(1, closed)
        // a later reader page that was not opened with this callback does not run it again
        Robolectric.buildActivity(NovReaderActivity::class.java, started).setup().destroy()
        assertEquals(1, closed)
        // an id the SDK does not have opens nothing
        ContentSDKIntegration.openNovelByStoryId(activity, "999999") { closed++ }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun dramaListGrowsByAPageAtItsEndAndATapOpensTheDrama() {
        // Emptied first so the list starts with nothing and the first assertion sees exactly one
        // page.
        DramaCacheManager.dramaList.clear()
        val activity = main()
        activity.tab(R.id.tab_drama_container)
        assertEquals(DramaCacheManager.PAGE_SIZE, DramaCacheManager.dramaList.size)
        compose.onNodeWithText("短剧第1部").assertExists()
        for (expected in listOf(20, 25, 25)) {
            // Scrolls to the index equal to the item count, past the last item, which asks for the
            // next page; the third scroll adds nothing, so growth stops at 25.
            compose.onNodeWithTag("drama_list").performScrollToIndex(DramaCacheManager.dramaList.size)
            idle()
            assertEquals(expected, DramaCacheManager.dramaList.size)
            assertEquals(expected, DramaCacheManager.dramaList.map { it.id }.toSet().size)
        }
        compose.onNodeWithText("短剧第25部").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DJXDramaActivity::class.java.name, started.component!!.className)
        assertEquals("短剧第25部", started.getStringExtra(DJXDramaActivity.EXTRA_TITLE))
    }

    @Test
    fun settingsUidFollowsTheBroadcastAndBackClosesTheDebugPageFirst() {
        // no login from a backend that may be running here overwrites the uid during this test
        AppConfigManager.baseUrl = "http://127.0.0.1:9/"
        // commit() writes synchronously, so the settings page reads u-old when the tab opens.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_uid", "u-old").commit()
        val activity = main()
        activity.tab(R.id.tab_settings_container)
        val uid = activity.findViewById<TextView>(R.id.tv_user_uid)
        assertEquals("UID：u-old", uid.text.toString())
        // The uid label follows this action's user_uid extra while the page stays open.
        app.sendBroadcast(Intent("com.garlenor.nanshanbbx.USER_INFO_UPDATED").putExtra("user_uid", "u-new"))
        idle()
        assertEquals("UID：u-new", uid.text.toString())

        // The debug page opens over the store, so the store fragment is the one shown.
        activity.findViewById<View>(R.id.button).performClick()
        idle()
        assertTrue(activity.shown() is StoreCsjFragment)
        compose.onNodeWithText("调试页").assertExists()
        // The first back closes only the debug page; the second finishes the activity.
        @Suppress("DEPRECATION") activity.onBackPressed()
        idle()
        compose.onNodeWithText("调试页").assertDoesNotExist()
        compose.onNodeWithText("书城").assertExists()
        assertFalse(activity.isFinishing)
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
