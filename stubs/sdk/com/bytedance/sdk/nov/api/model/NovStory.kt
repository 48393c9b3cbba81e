// Stand-in for the ByteDance (Pangle) novel SDK's story model, filled from the stand-in's data file.
// gender: 1 = 男频, 2 = 女频; finished: 完结.
package com.bytedance.sdk.nov.api.model

class NovStory(
    val id: Long = 0L,
    val title: String? = null,
    val author: String? = null,
    val coverImage: String? = null,
    val desc: String? = null,
    val gender: Int = 0,
    val finished: Boolean = false
)
