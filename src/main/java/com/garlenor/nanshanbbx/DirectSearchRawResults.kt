/*
 * Runs a keyword novel search through Crawler when invoked.
 */
package com.garlenor.nanshanbbx

/**
 * 直接搜索原始结果
 */
class DirectSearchRawResults(private val keyword: String) {
    suspend operator fun invoke(): List<Book> = Crawler.searchNovel(keyword)
}
