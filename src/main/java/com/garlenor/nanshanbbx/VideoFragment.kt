/*
 * Shows the video tab as a placeholder page: a Compose host whose content is a Material-themed
 * placeholder with a title and a coming-soon message.
 */
package com.garlenor.nanshanbbx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

/** 视频 Tab：占位页 */
class VideoFragment : Fragment() {
    /**
     * Builds a new ComposeView on each call, so every view recreation gets fresh content;
     * requireContext throws if the fragment is not attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { MaterialTheme { PlaceholderContent("视频", "精彩短视频即将上线，敬请期待") } }
        }
}
