/*
 * Each constant's value is the snake_case form of its name, so renaming a constant does not change
 * what is sent as long as its value stays.
 */
package com.garlenor.nanshanbbx.utils

/**
 * 广告触发点：上报时随广告行为一起发送 value
 */
enum class AdTriggerPoint(val value: String) {
    SPLASH_LOAD("splash_load"),
    BANNER_BOOKSHELF_BOTTOM("banner_bookshelf_bottom"),
    REWARDED_OUT("rewarded_out"),
    INTER_OUT("inter_out"),
    INTER_OUT_BACK("inter_out_back"),
    INTER_MAIN_TIMED("inter_main_timed"),
    INTER_READ_CATALOG("inter_read_catalog"),
    INTER_READ_EXIT("inter_read_exit"),
    NATIVE_SEARCH("native_search")
}
