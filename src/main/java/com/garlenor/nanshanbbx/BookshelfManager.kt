/*
 * Stores the bookshelf as one JSON list in SharedPreferences. addBook reads the whole list through
 * getAllBooks, puts the new book at the front and rewrites the whole list.
 */
package com.garlenor.nanshanbbx

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 本地书架：书籍列表以JSON保存在SharedPreferences
 */
object BookshelfManager {
    private const val TAG = "BookshelfManager"
    private const val PREFS = "bookshelf"
    private const val KEY_BOOKS = "books"
    private val gson = Gson()

    /** 书架上的全部书籍，最近加入的在前 */
    fun getAllBooks(ctx: Context): List<Book> {
        // A missing key and unparseable JSON both yield an empty list, so corrupt data looks like
        // an empty shelf and the next addBook overwrites it.
        val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BOOKS, null)
            ?: return emptyList()
        return try {
            val books: List<Book> = gson.fromJson(json, object : TypeToken<List<Book>>() {}.type)
            books.sortedByDescending { it.addTime }
        } catch (e: Exception) {
            Log.e(TAG, "书架数据解析失败", e)
            emptyList()
        }
    }

    /** 加入书架；已在书架（同一URL）时返回false */
    fun addBook(ctx: Context, book: Book): Boolean {
        val books = getAllBooks(ctx)
        if (books.any { it.url == book.url }) return false
        val updated = listOf(book.copy(addTime = System.currentTimeMillis())) + books
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_BOOKS, gson.toJson(updated)).apply()
        Log.d(TAG, "加入书架: ${book.title}")
        return true
    }
}
