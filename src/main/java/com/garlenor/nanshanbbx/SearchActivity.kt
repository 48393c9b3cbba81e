/*
 * Lets the user type a keyword, runs the search in a coroutine and shows the returned books in a
 * RecyclerView with one native ad row placed among them. onCreate builds the adapter around a
 * single ATNativeView. It hands that view, the adapter and the ad manager to a native-ad callback,
 * so the ad can be filled in whenever loading finishes, independently of any search. doSearch
 * replaces the contents of the shared results list, which the adapter also reads, so
 * notifyDataSetChanged is enough to show new results. Tapping a book row opens ReadActivity with
 * that book as an extra.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anythink.nativead.api.ATNativeView
import com.anythink.nativead.api.NativeAd
import com.bumptech.glide.Glide
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import kotlinx.coroutines.launch

/**
 * 搜索页：关键词搜索书站，结果列表中带一个原生广告位，点击结果进入阅读页
 */
class SearchActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SearchActivity"
        // 原生广告行在结果中的位置（结果不足时放在末尾）
        private const val AD_POSITION = 2
    }

    var isAdLoadedSuccessfully = false
    var nativeAd: NativeAd? = null

    /**
     * A val shared by reference with MixedSearchAdapter and changed only in place, so the adapter
     * always reads the current result set without being rebuilt.
     */
    private val results = mutableListOf<Book>()
    private lateinit var adapter: MixedSearchAdapter
    private lateinit var etSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        etSearch = findViewById(R.id.et_search)
        // One ad view is created per activity, and every ad row the adapter binds reuses it by
        // moving it into its own container.
        adapter = MixedSearchAdapter(results, ATNativeView(this))
        val rv = findViewById<RecyclerView>(R.id.rv_search_results)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        findViewById<View>(R.id.btn_do_search).setOnClickListener { doSearch() }

        // 原生广告：加载后由回调填充广告行
        val sdkManager = TakuSDKMgr.getInstance()
        // Loading starts at creation, before any search. The callback gets both the adapter and
        // its ad view, so the result can be drawn into the same view the ad row shows.
        sdkManager.loadNativeAd(this, MixedSearchAdapterNativeCallback(this, sdkManager, adapter, adapter.adView))
    }

    private fun doSearch() {
        // Surrounding whitespace is trimmed, so input made only of spaces counts as empty and
        // shows the prompt instead of searching.
        val keyword = etSearch.text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            return
        }
        Log.d(TAG, "搜索: $keyword")
        // Tied to lifecycleScope, so a search still running is cancelled together with the
        // activity.
        lifecycleScope.launch {
            val books = DirectSearchRawResults(keyword)()
            // Clearing before addAll means previous results are fully replaced rather than
            // appended to.
            results.clear()
            results.addAll(books)
            adapter.notifyDataSetChanged()
            if (books.isEmpty()) {
                Toast.makeText(this@SearchActivity, "没有找到相关书籍", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }

    /**
     * 搜索结果 + 一个原生广告行（有结果时才显示）
     */
    inner class MixedSearchAdapter(
        private val books: List<Book>,
        val adView: ATNativeView
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Keeps the ad inside the list. With AD_POSITION 2, five books put the ad at index 2. One
         * book puts it at index 1, directly after that book.
         */
        private fun adPosition() = minOf(AD_POSITION, books.size)

        /**
         * One extra row is added for the ad, but with no books there are no rows at all, so the ad
         * stays hidden until a search returns something. For example, 5 books give 6 rows.
         */
        override fun getItemCount() = if (books.isEmpty()) 0 else books.size + 1

        /**
         * Type 1 marks the ad row and 0 marks a book row; onCreateViewHolder switches on the same
         * two numbers.
         */
        override fun getItemViewType(position: Int) = if (position == adPosition()) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 1) {
                // The ad holder is an anonymous ViewHolder, so onBindViewHolder tells it apart
                // from book rows only by its not being a BookVH.
                object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false)) {}
            } else {
                BookVH(inflater.inflate(R.layout.item_search_book, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is BookVH) {
                val container = holder.itemView.findViewById<FrameLayout>(R.id.ad_container)
                (adView.parent as? ViewGroup)?.removeView(adView)
                container.addView(adView)
                return
            }
            // Converts adapter position to book index by skipping the ad row. With 5 books and the
            // ad at 2, positions 0 and 1 map to books 0 and 1, and positions 3 to 5 map to books 2
            // to 4.
            val book = books[if (position > adPosition()) position - 1 else position]
            holder.tvTitle.text = book.title
            holder.tvAuthor.text = book.author
            holder.tvDesc.text = book.desc
            // The placeholder shows while the cover loads. Binding the request to the item view
            // means Glide replaces the earlier load when a row is recycled.
            Glide.with(holder.itemView).load(book.coverUrl).placeholder(R.drawable.img_book_cover).into(holder.ivCover)
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@SearchActivity, ReadActivity::class.java).putExtra("book_data", book))
            }
        }

        /** 用SDK渲染原生广告 */
        fun showOptimizedNativeAd(adView: ATNativeView, nativeAd: NativeAd) {
            // Clears previous content first, so rendering again, or after a placeholder, does not
            // stack views.
            adView.removeAllViews()
            val material = nativeAd.adMaterial
            // Title and description are joined and then trimmed, so a missing part leaves no stray
            // space; when both are missing the text is empty.
            val selfRender = adText("${material?.title ?: ""} ${material?.descriptionText ?: ""}".trim(), Color.WHITE)
            // Hands the container and the text view to the SDK's renderAdContainer.
            nativeAd.renderAdContainer(adView, selfRender)
        }

        /** 广告已加载但没有广告对象：显示简化文字 */
        fun showSimplifiedNativeAdWithTools(adView: ATNativeView, text: String) {
            adView.removeAllViews()
            adView.addView(adText(text, Color.parseColor("#FFF3E0")))
        }

        /** 广告失败或异常：显示占位 */
        fun showAdPlaceholder(adView: ATNativeView, text: String) {
            adView.removeAllViews()
            adView.addView(adText(text, Color.parseColor("#EEEEEE")))
        }

        /**
         * Shared text view builder for all ad-row states. minHeight is 80dp converted to pixels,
         * for example 240 px at density 3.
         */
        private fun adText(text: String, bg: Int) = TextView(this@SearchActivity).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(bg)
            minHeight = (80 * resources.displayMetrics.density).toInt()
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    class BookVH(v: View) : RecyclerView.ViewHolder(v) {
        val ivCover: ImageView = v.findViewById(R.id.iv_cover)
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvAuthor: TextView = v.findViewById(R.id.tv_author)
        val tvDesc: TextView = v.findViewById(R.id.tv_content)
    }
}
