/*
 * Hosts a Compose screen in a Fragment and reads DramaCacheManager.dramaList directly, so every
 * page appended there recomposes the list. While the list is empty the screen shows
 * LoadingFragmentPage and requests the first page. After that it shows a header plus one row per
 * drama, and asks for the next page whenever the last item becomes visible. Tapping a row hands
 * the drama to the SDK player; nothing happens if the SDK service is not ready.
 */
package com.garlenor.nanshanbbx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import kotlinx.coroutines.flow.filter

/** 短剧 Tab：首页到达前显示加载页，之后为短剧列表，滑到最后一项时拉取下一页 */
class DramaFragment : Fragment() {
    /**
     * A new ComposeView is created each time the fragment's view is created, showing whatever the
     * shared cache holds at that moment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { MaterialTheme { DramaScreen() } }
        }

    @Composable
    private fun DramaScreen() {
        // The scope follows this composition, so fetch coroutines launched with it are cancelled
        // when the screen leaves composition.
        val scope = rememberCoroutineScope()
        val dramas = DramaCacheManager.dramaList
        // Reading the snapshot list here makes the screen switch branches when the first page
        // arrives, which removes the empty branch's effect from composition.
        if (dramas.isEmpty()) {
            // 启动时的首页请求没有结果（如 SDK 当时未就绪）时在此补拉
            LaunchedEffect(Unit) { DramaCacheManager.fetchNextPage(scope) }
            // The early return keeps listState and the scroll effect out of composition until
            // there is data.
            LoadingFragmentPage("drama")
            return
        }
        val listState = rememberLazyListState()
        // 最后一项可见即到底
        LaunchedEffect(listState) {
            // Emits only when the boolean changes, so staying at the bottom triggers one fetch.
            // The header counts as an item: 10 dramas give 11 items, and the check waits for index
            // 10.
            snapshotFlow {
                val info = listState.layoutInfo
                info.totalItemsCount > 0 && info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
            }.filter { it }.collect { DramaCacheManager.fetchNextPage(scope) }
        }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize().background(Color.White).testTag("drama_list")) {
            item {
                Text(
                    "短剧",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 12.dp, top = 32.dp, bottom = 8.dp)
                )
            }
            // Keying rows by drama id keeps each row's state when pages are appended; a duplicate
            // id in the list makes LazyColumn throw.
            items(dramas, key = { it.id }) { drama -> DramaRow(drama) }
        }
    }

    @Composable
    private fun DramaRow(drama: DJXDrama) {
        val context = LocalContext.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { DJXSdk.service()?.openDrama(context, drama) }
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // A plain colored box fills the cover slot; no image is loaded.
            Box(modifier = Modifier.size(72.dp, 96.dp).background(Color(0xFFFFCCBC), RoundedCornerShape(6.dp)))
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(drama.title ?: "", fontSize = 16.sp, color = Color(0xFF222222))
                Text("共${drama.total}集", fontSize = 12.sp, color = Color(0xFF999999), modifier = Modifier.padding(vertical = 4.dp))
                Text(drama.desc ?: "", fontSize = 13.sp, color = Color(0xFF666666), maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
