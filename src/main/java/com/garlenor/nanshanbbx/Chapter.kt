package com.garlenor.nanshanbbx

/**
 * 章节：标题和章节页地址
 */
data class Chapter(val title: String = "", val url: String = "")
