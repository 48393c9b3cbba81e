package com.garlenor.nanshanbbx

/**
 * 阅读历史：书籍、读到的章节名和时间
 */
data class HistoryItem(val book: Book = Book(), val chapterName: String = "", val timestamp: Long = 0L)
