/*
 * Does one-shot work after a chapter view has been laid out: scrolls, clears the activity's
 * loading flag, then passes the view to the optional callback.
 */
package com.garlenor.nanshanbbx

// 章节视图布局完成后向下滚动其高度，并上报阅读进度
class ChapterLayoutListener(
    private val chapterView: android.view.View,
    private val activity: ReadActivity,
    private val index: Int,
    private val callback: ((android.view.View) -> Unit)?
) : android.view.ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener is removed first so this runs only once, not on every later layout pass.
        chapterView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // The height is read only here because it is known only after layout.
        val height = chapterView.height
        activity.binding.scrollView.scrollBy(0, height)
        activity.isLoading = false
        activity.reportReadingProgress(index)
        callback?.invoke(chapterView)
    }
}
