/*
 * Scrapes the novel site. fetch downloads a page synchronously and parses it with Jsoup, and the
 * three suspend functions run it on Dispatchers.IO, select fixed CSS selectors and map the
 * elements into Book, Chapter or text. Each public call catches any exception and returns an empty
 * list or empty string, so callers cannot tell a failure from an empty page.
 */
package com.garlenor.nanshanbbx

import android.util.Log
import com.garlenor.nanshanbbx.api.service.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * 书站爬虫：搜索页、目录页、章节页（地址来自 AppConfigManager.siteBaseUrl）。
 * 网络请求在 Dispatchers.IO 上执行；失败时返回空结果。
 */
object Crawler {
    private const val TAG = "Crawler"
    // 与后端接口共用一个 OkHttpClient（连接池、线程池），只换掉超时设置
    private val client = ApiClient.client.newBuilder()
        .callTimeout(0, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Blocking call; a non-2xx response throws IOException, which each caller catches.
     */
    private fun fetch(url: String): Document {
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw java.io.IOException("HTTP ${resp.code}: $url")
            // Passing the url as the base URI lets absUrl resolve relative hrefs against the page
            // address.
            return Jsoup.parse(resp.body?.string() ?: "", url)
        }
    }

    /** 搜索：search?q=关键词，每个结果 li.book */
    suspend fun searchNovel(keyword: String): List<Book> = withContext(Dispatchers.IO) {
        try {
            // Adds a trailing slash so appending "search" forms a sub-path; a base ending in /site
            // gives /site/search.
            val base = AppConfigManager.siteBaseUrl.let { if (it.endsWith("/")) it else "$it/" }
            val doc = fetch(base + "search?q=" + URLEncoder.encode(keyword, "UTF-8"))
            // Entries without an a.title link are dropped instead of failing the whole search.
            doc.select("li.book").mapNotNull { li ->
                val a = li.selectFirst("a.title") ?: return@mapNotNull null
                Book(
                    title = a.text(),
                    url = a.absUrl("href"),
                    author = li.selectFirst(".author")?.text() ?: "",
                    desc = li.selectFirst(".desc")?.text() ?: "",
                    source = "书站"
                )
            }.also { Log.d(TAG, "搜索 \"$keyword\" 得到 ${it.size} 本") }
        } catch (e: Exception) {
            Log.e(TAG, "搜索失败: $keyword", e)
            emptyList()
        }
    }

    /** 目录：#chapters 中的章节链接 */
    suspend fun getChapterList(bookUrl: String): List<Chapter> = withContext(Dispatchers.IO) {
        try {
            fetch(bookUrl).select("#chapters a").map { Chapter(it.text(), it.absUrl("href")) }
                .also { Log.d(TAG, "目录 $bookUrl: ${it.size} 章") }
        } catch (e: Exception) {
            Log.e(TAG, "目录加载失败: $bookUrl", e)
            emptyList()
        }
    }

    /** 正文：#content 中的段落，段间空一行 */
    suspend fun getContent(chapterUrl: String): String = withContext(Dispatchers.IO) {
        try {
            // Each paragraph gets two full-width spaces as an indent; if there is no #content p,
            // the result is an empty string, the same as on failure.
            fetch(chapterUrl).select("#content p").joinToString("\n\n") { "　　" + it.text() }
        } catch (e: Exception) {
            Log.e(TAG, "正文加载失败: $chapterUrl", e)
            ""
        }
    }
}
