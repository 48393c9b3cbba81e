// Stand-in for the ByteDance (Pangle) content SDK's shared models: a plain error, an empty "others" holder
// and the short-drama item, filled from the stand-in's data file (content_data.json).
package com.bytedance.sdk.djx.model

class DJXError(val code: Int = 0, val msg: String? = null)

class DJXOthers

class DJXDrama(
    val id: Long = 0L,
    val title: String? = null,
    val coverImage: String? = null,
    val desc: String? = null,
    val total: Int = 0
)
