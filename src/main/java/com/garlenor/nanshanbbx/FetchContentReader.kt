/*
 * Fetches the text for one chapter URL through Crawler when invoked.
 */
package com.garlenor.nanshanbbx

/**
 * 读取章节内容
 */
class FetchContentReader(private val url: String) {
    suspend operator fun invoke(): String = Crawler.getContent(url)
}
