/*
 * Keeps reading history as one JSON list in SharedPreferences. saveHistory reads the list through
 * getHistoryList, drops the entry with the same book url and puts a new entry, stamped with the
 * current time, at the front.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 本地阅读历史：以JSON保存在SharedPreferences，每本书一条
 */
object HistoryManager {
    private const val TAG = "HistoryManager"
    private const val PREFS = "read_history"
    private const val KEY_HISTORY = "history"
    private val gson = Gson()

    /** 阅读历史，最近阅读的在前 */
    fun getHistoryList(ctx: Context): List<HistoryItem> {
        // Missing or unparseable data gives an empty list, so the next save starts a fresh
        // history.
        val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HISTORY, null)
            ?: return emptyList()
        return try {
            val items: List<HistoryItem> = gson.fromJson(json, object : TypeToken<List<HistoryItem>>() {}.type)
            items.sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            Log.e(TAG, "历史数据解析失败", e)
            emptyList()
        }
    }

    /** 记录阅读进度：同一本书（URL）只保留最新一条 */
    fun saveHistory(ctx: Context, book: Book, chapterName: String) {
        // Replacing by url keeps one entry per book: reading chapter 5 and then chapter 6 leaves
        // only the chapter 6 entry. The list is not trimmed by size.
        val items = listOf(HistoryItem(book, chapterName, System.currentTimeMillis())) +
            getHistoryList(ctx).filter { it.book.url != book.url }
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_HISTORY, gson.toJson(items)).apply()
        Log.d(TAG, "保存阅读进度: ${book.title} - $chapterName")
    }
}
