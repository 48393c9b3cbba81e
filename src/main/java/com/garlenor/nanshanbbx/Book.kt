package com.garlenor.nanshanbbx

/**
 * 书籍：本地（书站）书籍或SDK书籍（source = "SDK"，url = "sdk://id"）；以 "book_data" 传给阅读页
 */
data class Book(
    val title: String = "",
    val url: String = "",
    val coverUrl: String = "",
    val author: String = "",
    val desc: String = "",
    val source: String = "",
    val sdkBookId: String = "",
    val addTime: Long = 0L
) : java.io.Serializable
