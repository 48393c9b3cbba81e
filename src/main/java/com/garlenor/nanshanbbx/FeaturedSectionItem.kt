/*
 * Wraps a list of featured stories as a lazy-list item whose invoke draws it with
 * FeaturedHorizontalSectionUI.
 */
package com.garlenor.nanshanbbx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bytedance.sdk.nov.api.model.NovStory

class FeaturedSectionItem(
    private val currentFeatured: List<NovStory>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        FeaturedHorizontalSectionUI(currentFeatured)
    }
}
