// Stand-in for the ByteDance (Pangle) short-drama SDK's drama player page: a plain page showing the title.
package com.bytedance.sdk.djx

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class DJXDramaActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE); textSize = 20f })
    }

    companion object {
        const val EXTRA_TITLE = "drama_title"
    }
}
