/*
 * Shows a full-screen loading state: a centered spinner, a headline picked from fragmentType, and
 * a fixed hint line below it. It keeps no state and calls nothing outside Compose, so callers can
 * show it while content is pending.
 */
package com.garlenor.nanshanbbx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 加载中页面组件
 * 使用 Compose 实现统一的加载 UI
 */
@Composable
fun LoadingFragmentPage(fragmentType: String) {
    // The column fills the parent, and both alignments are centered, so the spinner and text sit
    // in the middle of the screen, inset 16dp from each edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // 居中的加载指示器
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            strokeWidth = 4.dp
        )

        // This gap separates the spinner from the headline; the 8dp gap further down keeps the two
        // text lines close together.
        Spacer(modifier = Modifier.height(24.dp))

        // 加载文本
        val loadingText = when (fragmentType) {
            "novel" -> "正在加载书城内容..."
            "drama" -> "正在加载短剧内容..."
            else -> "正在加载内容..."
        }

        // The headline text is chosen by an exact string match: "novel" and "drama" each get their
        // own wording, and any other value, including a different letter case, gets the generic
        // text.
        Text(
            text = loadingText,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // This hint text is the same for every fragmentType and uses the variant color, so it
        // reads dimmer than the headline.
        Text(
            text = "请稍候，内容即将呈现",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
