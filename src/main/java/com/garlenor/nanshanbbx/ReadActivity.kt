/*
 * Shows the book from the book_data extra as one scrolling column of chapter views. loadCatalog
 * fetches the chapter list and opens chapter 0. Scrolling then appends the next chapter near the
 * bottom or inserts the previous one near the top. firstIndex and lastIndex track the range on
 * screen, and isLoading blocks a new scroll-triggered load while one is running. Opened and
 * appended chapters update the sticky header and the reading history, and both the catalog button
 * and leaving the page request an interstitial.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.databinding.ActivityReadBinding
import com.garlenor.nanshanbbx.utils.AdTriggerPoint
import kotlinx.coroutines.launch

/**
 * 阅读页：目录（抽屉）、章节正文、上下章连续加载、阅读进度、加入书架、目录与退出插屏
 */
class ReadActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ReadActivity"
    }

    lateinit var binding: ActivityReadBinding
    var currentBook: Book? = null
    /**
     * loadNextChapter and loadPreviousChapter return early while this is true.
     */
    var isLoading = false

    private var chapters: List<Chapter> = emptyList()
    // 已显示的章节范围 [firstIndex, lastIndex]
    private var firstIndex = 0
    /**
     * -1 means no chapter is shown yet, which blocks both scroll loaders until openChapter has
     * finished.
     */
    private var lastIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // as? gives null for a missing or non-Book extra, and in that case the page closes at
        // once.
        currentBook = intent.getSerializableExtra("book_data") as? Book
        val book = currentBook
        if (book == null) {
            Log.e(TAG, "没有书籍数据")
            finish()
            return
        }
        binding.tvStickyHeader.text = book.title

        binding.btnBack.setOnClickListener { exitWithAd() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    exitWithAd()
                }
            }
        })
        binding.btnCatalogTop.setOnClickListener { openCatalog() }
        binding.btnAddToBookshelf.setOnClickListener { addToBookshelf(book) }
        binding.lvCatalog.setOnItemClickListener { _, _, position, _ ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            openChapter(position)
        }
        // This fires on every scroll step, so the loaders' isLoading check is what keeps one
        // gesture from starting repeated loads.
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val content = binding.scrollView.getChildAt(0) ?: return@setOnScrollChangeListener
            val height = binding.scrollView.height
            // Near-bottom means less than two view heights remain below: with a 1000 px view and
            // 5000 px of content it fires from scrollY 3000. The upward branch needs scrollY under
            // 500 px on that view while moving up.
            if (scrollY + 2 * height >= content.height) {
                // 接近底部：追加下一章
                loadNextChapter()
            } else if (scrollY < height / 2 && scrollY < oldScrollY) {
                // 向上滑到顶部附近：插入上一章
                loadPreviousChapter()
            }
        }

        loadCatalog()
    }

    private fun loadCatalog() {
        isLoading = true
        lifecycleScope.launch {
            // An empty chapter list, whatever the cause, ends here with a toast; lastIndex stays
            // -1, so scrolling loads nothing.
            chapters = ChapterCatalogLoader(this@ReadActivity)()
            isLoading = false
            if (chapters.isEmpty()) {
                Toast.makeText(this@ReadActivity, "目录加载失败", Toast.LENGTH_SHORT).show()
                return@launch
            }
            binding.lvCatalog.adapter =
                ArrayAdapter(this@ReadActivity, android.R.layout.simple_list_item_1, chapters.map { it.title })
            // Always starts at the first chapter; the saved history is not used to resume.
            openChapter(0)
        }
    }

    /** 从某一章重新开始显示 */
    private fun openChapter(index: Int) {
        isLoading = true
        lifecycleScope.launch {
            // The new view is built before the container is cleared, so the old chapters stay
            // visible while the text downloads.
            val view = createChapterView(index)
            binding.llChapterContainer.removeAllViews()
            binding.llChapterContainer.addView(view)
            firstIndex = index
            lastIndex = index
            binding.scrollView.scrollTo(0, 0)
            isLoading = false
            reportReadingProgress(index)
        }
    }

    private fun loadNextChapter() {
        // Does nothing while loading, before any chapter is shown, or at the end: with 10 chapters
        // and lastIndex 9 nothing is added.
        if (isLoading || lastIndex < 0 || lastIndex + 1 >= chapters.size) return
        isLoading = true
        val index = lastIndex + 1
        lifecycleScope.launch {
            binding.llChapterContainer.addView(createChapterView(index))
            lastIndex = index
            isLoading = false
            Log.d(TAG, "追加章节: ${chapters[index].title}")
            reportReadingProgress(index)
        }
    }

    private fun loadPreviousChapter() {
        // Returns at chapter 0; with firstIndex 3, chapter 2 is inserted above the chapters
        // already shown.
        if (isLoading || lastIndex < 0 || firstIndex <= 0) return
        isLoading = true
        val index = firstIndex - 1
        lifecycleScope.launch {
            val view = createChapterView(index)
            // 布局完成后向下滚动新章节的高度，保持当前位置，并清除加载状态、上报进度
            view.viewTreeObserver.addOnGlobalLayoutListener(ChapterLayoutListener(view, this@ReadActivity, index, null))
            // Inserted at position 0 so it appears above; the listener was attached first, so it
            // sees the first layout that includes this view.
            binding.llChapterContainer.addView(view, 0)
            firstIndex = index
            Log.d(TAG, "插入上一章: ${chapters[index].title}")
        }
    }

    private suspend fun createChapterView(index: Int): View {
        val chapter = chapters[index]
        val content = FetchContentReader(chapter.url)()
        val view = layoutInflater.inflate(R.layout.item_read_chapter, binding.llChapterContainer, false)
        view.findViewById<TextView>(R.id.tvChapterTitle).text = chapter.title
        // Empty content, from a failed or empty fetch, is replaced by a failure message, but the
        // chapter still counts as shown.
        view.findViewById<TextView>(R.id.tvChapterContent).text = content.ifEmpty { "章节内容加载失败" }
        return view
    }

    /** 记录阅读进度：书籍和章节名存入历史 */
    fun reportReadingProgress(index: Int) {
        val book = currentBook ?: return
        // An out-of-range index does nothing, so the header and the history stay as they were.
        val chapter = chapters.getOrNull(index) ?: return
        binding.tvStickyHeader.text = chapter.title
        HistoryManager.saveHistory(this, book, chapter.title)
    }

    private fun openCatalog() {
        TakuSDKMgr.getInstance().setInterstitialCallback(CatalogInterstitialCallback())
        TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_READ_CATALOG, false, 0, 0)
        // The drawer opens right after the ad request, without waiting for the ad to show or
        // close.
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun addToBookshelf(book: Book) {
        val added = BookshelfManager.addBook(this, book)
        Toast.makeText(this, if (added) "已加入书架" else "已在书架中", Toast.LENGTH_SHORT).show()
        // Setting the package limits delivery to receivers in this app; the broadcast is sent even
        // when the book was already on the shelf.
        sendBroadcast(Intent("com.garlenor.nanshanbbx.BOOKSHELF_CHANGED").setPackage(packageName))
    }

    private fun exitWithAd() {
        TakuSDKMgr.getInstance().setInterstitialCallback(ExitInterstitialCallback())
        TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_READ_EXIT, false, 0, 0)
        // finish is called right after the show request, without waiting for the ad or its
        // callback.
        finish()
    }
}
