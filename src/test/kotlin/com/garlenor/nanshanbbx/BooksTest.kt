/*
 * Robolectric tests of the bookshelf and history lists, the reader, search and the crawler. The
 * novel site they read is a local HttpServer whose address is set as AppConfigManager.siteBaseUrl.
 * SDK favourites and history are made by opening stories in NovReaderActivity. The shelf fragment
 * runs in a plain AppCompatActivity, and lists are read from their attached rows only. Crawler
 * replies come on IO threads, so tests poll with until, which keeps running the main looper until
 * a condition holds or 10 s pass.
 */
package com.garlenor.nanshanbbx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.anythink.nativead.api.ATNativeView
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovReaderActivity
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovStory
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

/** Bookshelf, history, reader, search and crawler against a local novel site of the stand-in's shape. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")  // tall enough to show several shelf and history rows
class BooksTest {
    private lateinit var server: HttpServer
    private lateinit var site: String
    /**
     * Title and author pairs; book n in the site's URLs is entry n-1 here, so siteBook(2) is the
     * second pair.
     */
    private val siteBooks = listOf("测试之书" to "甲", "测试续集" to "乙")

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Serves three page shapes under /site/: search results, a book's catalogue at book/N/ and
        // a chapter at book/N/M.html; any other path gets a 404 page.
        server.createContext("/site/") { ex ->
            val path = ex.requestURI.path.removePrefix("/site/")
            // getQuery returns the decoded query, so a Chinese keyword compares directly with the
            // titles; a request with no query gets an empty keyword.
            val q = ex.requestURI.query?.substringAfter("q=") ?: ""
            // book/2/ matches with group 2 empty, which means a catalogue; book/2/3.html fills
            // group 2 with 3, which means a chapter.
            val m = Regex("book/(\\d+)/(?:(\\d+)\\.html)?").matchEntire(path)
            val body = when {
                // An empty keyword matches nothing; each hit links to book/(index+1)/ relative to
                // the search page, so searching 续集 returns only the second title, linked as
                // book/2/.
                path == "search" -> siteBooks.withIndex().filter { q.isNotEmpty() && it.value.first.contains(q) }
                    .joinToString("", "<ul id=\"results\">", "</ul>") { (i, b) ->
                        "<li class=\"book\"><a class=\"title\" href=\"book/${i + 1}/\">${b.first}</a>" +
                            "<span class=\"author\">${b.second}</span><p class=\"desc\">${b.first}简介</p></li>"
                    }
                m != null && m.groupValues[2].isEmpty() ->
                    (1..3).joinToString("", "<ul id=\"chapters\">", "</ul>") { "<li><a href=\"$it.html\">第${it}章</a></li>" }
                m != null -> "<h1>x</h1><div id=\"content\">" +
                    (1..60).joinToString("") { "<p>第${m.groupValues[2]}章第${it}段</p>" } + "</div>"
                else -> null
            }
            val bytes = "<html><body>${body ?: "not found"}</body></html>".toByteArray()
            // A missing body gives status 404 while still sending a small HTML page.
            ex.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        site = "http://127.0.0.1:${server.address.port}/site/"
        // Points the app's crawler at this server for the whole test.
        AppConfigManager.siteBaseUrl = site
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * The URL ends with a slash, so it matches the catalogue branch of the handler.
     */
    private fun siteBook(n: Int) = Book(title = siteBooks[n - 1].first, url = "${site}book/$n/", author = siteBooks[n - 1].second)

    /** Idles the main looper until [cond] holds; the crawler answers on real IO threads. */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(5)
            // The short sleep lets IO threads post their results before the looper runs what is
            // queued.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun idleMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun texts(rv: RecyclerView, id: Int): List<String> {
        // Idling first lets the list lay out and bind; only attached rows are read, so the result
        // holds just the visible titles.
        idleMs(50)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /**
     * Titles of the chapter views now in the reader, from top to bottom.
     */
    private fun chapterTitles(read: ReadActivity) = (0 until read.binding.llChapterContainer.childCount).map {
        read.binding.llChapterContainer.getChildAt(it).findViewById<TextView>(R.id.tvChapterTitle).text.toString()
    }

    /**
     * The shelf tab's fragment in a plain host: MainActivity opens on the Compose store tab, whose
     * spinners keep Robolectric's looper busy for ever.
     */
    private fun openShelf(): Activity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist when the caller looks them
        // up.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ShelfFragment()).commitNow()
        idleMs(100)
        return host
    }

    private fun openReader(intent: Intent): ReadActivity {
        val read = Robolectric.buildActivity(ReadActivity::class.java, intent).setup().get()
        // The reader starts with only the first chapter shown.
        until("first chapter") { chapterTitles(read) == listOf("第1章") }
        return read
    }

    private fun openSdkStory(id: Long, favourite: Boolean) {
        // The SDK service is null until the SDK has started, so this waits for it first.
        until("content SDK") { NovSdk.service() != null }
        val intent = Intent(ApplicationProvider.getApplicationContext(), NovReaderActivity::class.java)
            .putExtra(NovReaderActivity.EXTRA_STORY_ID, id)
        val page = Robolectric.buildActivity(NovReaderActivity::class.java, intent).setup()
        if (favourite) {
            // Depth-first search for the first Button in the reader's view tree; it is tapped only
            // when favourite is true.
            fun find(v: View): View? = if (v is android.widget.Button) v
                else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(page.get().window.decorView)!!.performClick()
        }
        // The page is torn down fully so the next story opens on a fresh one.
        page.pause().stop().destroy()
    }

    private fun sdkList(history: Boolean): List<String> {
        var titles: List<String>? = null
        val cb = object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) { titles = data.map { it.title ?: "" } }
            override fun onError(error: DJXError) {}
        }
        if (history) NovSdk.service()!!.getStoryHistory(1, 20, cb) else NovSdk.service()!!.getStoryFavorite(1, 50, cb)
        until("SDK list") { titles != null }
        return titles!!
    }

    @Test
    fun shelfListsLocalBooksAndFavouritesOnceAndHistoryLocalFirst() {
        // Story 1001 is opened and marked favourite; story 1002 is only opened.
        openSdkStory(1001, favourite = true)
        openSdkStory(1002, favourite = false)
        val main = openShelf()
        val rvBooks = main.findViewById<RecyclerView>(R.id.rv_books)
        assertTrue(texts(rvBooks, R.id.tv_title).contains("逆天剑尊"))

        // Add to shelf from the reader: the broadcast makes the open shelf reload with the book first.
        val read = openReader(Intent(main, ReadActivity::class.java).putExtra("book_data", siteBook(1)))
        read.binding.btnAddToBookshelf.performClick()
        // The second tap finds the book already on the shelf and shows a toast instead of adding
        // it again.
        read.binding.btnAddToBookshelf.performClick()
        assertEquals("已在书架中", ShadowToast.getTextOfLatestToast())
        // 600 ms covers the half-second delay before the shelf reloads after the change broadcast.
        idleMs(600)
        val shelf = listOf("测试之书") + sdkList(history = false)
        assertEquals(shelf.size, rvBooks.adapter!!.itemCount)
        // Only attached rows are compared, so the expected list is cut to the number of children.
        assertEquals(shelf.take(rvBooks.childCount), texts(rvBooks, R.id.tv_title))

        // Switching tabs reloads both sources again without repeating any book.
        main.findViewById<View>(R.id.tv_tab_history).performClick()
        main.findViewById<View>(R.id.tv_tab_bookshelf).performClick()
        idleMs(100)
        assertEquals(shelf.size, rvBooks.adapter!!.itemCount)
        assertEquals(shelf.take(rvBooks.childCount), texts(rvBooks, R.id.tv_title))

        // History: the local entry first with its chapter, then the SDK's history in its own order,
        // each book once though the tab was opened twice before the SDK replied.
        main.findViewById<View>(R.id.tv_tab_history).performClick()
        main.findViewById<View>(R.id.tv_tab_history).performClick()
        val rvHistory = main.findViewById<RecyclerView>(R.id.rv_history)
        idleMs(100)
        val sdkHistory = sdkList(history = true)
        // The first two SDK entries come back in this order, and the local entry is expected above
        // them.
        assertEquals(listOf("都市最强医仙", "逆天剑尊"), sdkHistory.take(2))
        val shown = texts(rvHistory, R.id.tv_title)
        assertEquals(1 + sdkHistory.size, rvHistory.adapter!!.itemCount)
        assertTrue(shown.size >= 3)
        assertEquals((listOf("测试之书") + sdkHistory).take(shown.size), shown)
        // The local entry shows the chapter it reached, while the SDK entry shows a generic prompt
        // instead.
        assertEquals(listOf("至：第1章", "点击继续阅读"), texts(rvHistory, R.id.tv_read_progress).take(2))

        // A change broadcast, then the shelf goes away within the half second: its refresh is dropped.
        main.sendBroadcast(Intent("com.garlenor.nanshanbbx.BOOKSHELF_CHANGED").setPackage(main.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        (main as AppCompatActivity).supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        // The delayed refresh falls after the fragment has gone, and nothing may fail when it is
        // dropped.
        idleMs(600)
    }

    @Test
    fun bookFromShelfReadsOnAndSavesHistoryWithCatalogueAndExitAds() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Added directly to storage, so it is the first shelf row before the fragment opens.
        BookshelfManager.addBook(ctx, siteBook(2))
        val main = openShelf()
        val rvBooks = main.findViewById<RecyclerView>(R.id.rv_books)
        assertEquals("测试续集", texts(rvBooks, R.id.tv_title).first())
        rvBooks.getChildAt(0).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, started.component!!.className)

        val read = openReader(started)
        // The crawler indents each paragraph with full-width spaces, so these are trimmed before
        // comparing.
        assertEquals("第1章第1段", read.binding.llChapterContainer.getChildAt(0)
            .findViewById<TextView>(R.id.tvChapterContent).text.lines().first().trim('　'))
        // Opening a chapter already saves the book and that chapter as the newest history entry.
        assertEquals("测试续集" to "第1章", HistoryManager.getHistoryList(ctx).first().let { it.book.title to it.chapterName })

        // Near the end of the text the next chapter is appended below and becomes the saved progress.
        idleMs(50)
        // Scrolling by the container's height reaches the end of the text, which triggers loading
        // the next chapter.
        read.binding.scrollView.scrollTo(0, read.binding.llChapterContainer.height)
        until("next chapter") { chapterTitles(read) == listOf("第1章", "第2章") }
        assertEquals("第2章", HistoryManager.getHistoryList(ctx).first().chapterName)

        // The catalogue opens with its interstitial; a chapter picked there replaces the text, and
        // scrolling back up to the top inserts the previous chapter above without moving the text.
        read.binding.btnCatalogTop.performClick()
        idleMs(100)
        val catalog = read.binding.lvCatalog.adapter
        assertEquals(listOf("第1章", "第2章", "第3章"), (0 until catalog.count).map { catalog.getItem(it).toString() })
        assertTrue(ShadowLog.getLogsForTag("ReadActivity").any { it.msg.startsWith("目录插屏广告展示") })
        // Position 2 is the third chapter in the catalogue.
        read.binding.lvCatalog.performItemClick(null, 2, 2)
        until("chapter 3") { chapterTitles(read) == listOf("第3章") }
        idleMs(50)
        // Moving to 10 and then back to 0 gives a scroll that ends at the top, which triggers
        // loading the previous chapter.
        read.binding.scrollView.scrollTo(0, 10)
        read.binding.scrollView.scrollTo(0, 0)
        until("previous chapter") { chapterTitles(read) == listOf("第2章", "第3章") && !read.isLoading }
        idleMs(50)
        // A scroll offset above zero shows the inserted chapter pushed the view down instead of
        // moving the text on screen.
        assertTrue(read.binding.scrollView.scrollY > 0)

        // Back leaves the reader behind its exit interstitial.
        read.onBackPressedDispatcher.onBackPressed()
        idleMs(100)
        assertTrue(read.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("ReadActivity").any { it.msg.startsWith("退出插屏广告展示") })
    }

    @Test
    fun searchListsResultsWithAdRowAndRefusesEmptyKeyword() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val rv = search.findViewById<RecyclerView>(R.id.rv_search_results)
        val input = search.findViewById<TextView>(R.id.et_search)
        val button = search.findViewById<View>(R.id.btn_do_search)

        // A keyword of spaces only is refused with a toast and leaves the result list empty.
        input.text = "  "
        button.performClick()
        idleMs(100)
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rv.adapter!!.itemCount)

        input.text = "测试"
        button.performClick()
        until("results") { rv.adapter!!.itemCount > 0 }
        assertEquals(listOf("测试之书", "测试续集"), texts(rv, R.id.tv_title))
        assertEquals(listOf("甲", "乙"), texts(rv, R.id.tv_author))
        // The loaded native ad renders into the ad row after the results.
        val adView = (rv.adapter as SearchActivity.MixedSearchAdapter).adView
        assertTrue(search.isAdLoadedSuccessfully)
        assertTrue(search.nativeAd != null && adView.childCount == 1)
        // The ad row is the third child, right after the two results.
        assertEquals(rv.getChildAt(2), adView.parent)

        rv.getChildAt(1).performClick()
        val started = shadowOf(search).nextStartedActivity
        assertEquals(siteBook(2).url, (started.getSerializableExtra("book_data") as Book).url)

        // The callback's other outcomes: loaded without an ad object, and a failed load.
        val mgr = TakuSDKMgr.getInstance()
        // Clearing the manager's ad makes onAdLoaded run its branch for a load with no ad object.
        TakuSDKMgr::class.java.getDeclaredField("nativeAd").apply { isAccessible = true }.set(mgr, null)
        // Built by hand so the test can call each callback outcome directly.
        val callback = MixedSearchAdapterNativeCallback(search, mgr, rv.adapter as SearchActivity.MixedSearchAdapter, adView)
        callback.onAdLoaded()
        assertEquals("广告加载成功", adText(adView))
        callback.onAdLoadFailed("4001", "无填充")
        assertEquals("广告加载失败：无填充", adText(adView))
        // A failed load resets the flag that the earlier successful load set.
        assertFalse(search.isAdLoadedSuccessfully)

        input.text = "没有这本"
        button.performClick()
        // A keyword with no match clears the list.
        until("empty result") { rv.adapter!!.itemCount == 0 }
    }

    private fun adText(adView: ATNativeView) = (adView.getChildAt(0) as TextView).text.toString()

    @Test
    fun crawlerReadsSearchCatalogueAndChapterPages() = runBlocking {
        val books = Crawler.searchNovel("续集")
        // The crawler resolves the relative link to an absolute URL and fills author and
        // description from the result item.
        assertEquals(listOf(Book("测试续集", "${site}book/2/", "", "乙", "测试续集简介", "书站")), books)
        val chapters = Crawler.getChapterList(books[0].url)
        assertEquals(listOf("第1章", "第2章", "第3章"), chapters.map { it.title })
        // Chapter links are resolved against the catalogue URL, so chapter 3 becomes
        // book/2/3.html.
        assertEquals("${site}book/2/3.html", chapters[2].url)
        val text = Crawler.getContent(chapters[2].url)
        // Paragraphs are indented with two full-width spaces and separated by a blank line.
        assertTrue(text.startsWith("　　第3章第1段\n\n　　第3章第2段"))
        // Errors give empty results instead of throwing.
        assertEquals(emptyList<Chapter>(), Crawler.getChapterList("${site}nothing"))
        assertEquals("", Crawler.getContent("${site}missing.html"))
        // Port 1 has no listener, so the search fails and returns an empty list.
        AppConfigManager.siteBaseUrl = "http://127.0.0.1:1/site/"
        assertEquals(emptyList<Book>(), Crawler.searchNovel("测试"))
    }
}
