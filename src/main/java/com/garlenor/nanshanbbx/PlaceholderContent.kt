/*
 * Draws a full-screen information page as one centered column. It shows a large primary-tinted
 * info icon, the given title and content, and a fixed note at the bottom. The parts are separated
 * by fixed spacers, and the text colors step down from primary to onSurface to onSurfaceVariant.
 */
package com.garlenor.nanshanbbx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 显示占位页内容
 */
@Composable
fun PlaceholderContent(title: String, content: String) {
    // fillMaxSize combined with Arrangement.Center centers the whole stack vertically and
    // horizontally, with a 16dp inset on every side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "信息",
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // The spacers are 24, 16 and 32 dp. They sit between icon and title, title and content,
        // and content and note, so the widest gap comes before the note.
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Only this text sets TextAlign.Center, so content that wraps onto several lines stays
        // centered line by line.
        Text(
            text = content,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(32.dp))
        // The note is drawn at bodyMedium in onSurfaceVariant, giving it less emphasis than the
        // content above it.
        Text(
            text = "这是占位页面，等待真实的SDK集成",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
