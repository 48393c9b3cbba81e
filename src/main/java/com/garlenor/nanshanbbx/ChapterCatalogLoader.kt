/*
 * When invoked, fetches the current book's chapter list from Crawler as a suspend call.
 */
package com.garlenor.nanshanbbx

/**
 * 加载章节目录
 */
class ChapterCatalogLoader(private val activity: ReadActivity) {
    suspend operator fun invoke(): List<Chapter> {
        // If there is no current book, an empty URL is passed on instead of null.
        val bookUrl = activity.currentBook?.url ?: ""
        return Crawler.getChapterList(bookUrl)
    }
}
