// Stand-in for the ByteDance (Pangle) novel SDK's reader page: a plain page showing the story's title, with
// one button that adds the story to the SDK's favourites. Opening it records the story in the SDK's history.
package com.bytedance.sdk.nov.api

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class NovReaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = NovSdk.service()
        val story = service?.findStory(intent.getLongExtra(EXTRA_STORY_ID, 0L))
        if (story == null) {
            finish()
            return
        }
        service.addHistory(story)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = story.title; textSize = 20f })
            addView(Button(context).apply {
                text = "加入书架"
                setOnClickListener { service.addFavorite(story); text = "已在书架" }
            })
        })
    }

    companion object {
        const val EXTRA_STORY_ID = "story_id"
    }
}
