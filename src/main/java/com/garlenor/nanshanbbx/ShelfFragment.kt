package com.garlenor.nanshanbbx

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anythink.banner.api.ATBannerView
import com.bumptech.glide.Glide
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.model.NovStory
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.databinding.FragmentShelfBinding
import com.garlenor.nanshanbbx.utils.AdTriggerPoint

class ShelfFragment : Fragment() {

    private var _binding: FragmentShelfBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView or after onDestroyView
     * clears it.
     */
    private val binding get() = _binding!!

    /**
     * Backing list for the shelf grid, shared by reference with bookAdapter; refreshBookshelf
     * clears and refills it, then appends SDK favorites.
     */
    private val bookList = mutableListOf<Book>()
    private lateinit var bookAdapter: BookAdapter

    // 历史阅读数据
    private val historyList = mutableListOf<HistoryItem>()
    /**
     * Binds historyList itself, so loadHistoryData only mutates that list and then notifies.
     */
    private lateinit var historyAdapter: HistoryAdapter

    // Banner广告
    private var bannerAdView: ATBannerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentShelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initView must create the adapters before initData fills bookList and
        // notifies bookAdapter.
        initView()
        initData()
        initListeners()
        // 注册书架变更广播接收器
        requireContext().registerReceiver(
            bookshelfChangeReceiver,
            IntentFilter("com.garlenor.nanshanbbx.BOOKSHELF_CHANGED"),
            Context.RECEIVER_NOT_EXPORTED
        )
        // 加载底部Banner广告
        loadShelfBannerAd()
    }

    private fun initView() {
        // 书架适配器（3列网格）
        bookAdapter = BookAdapter(bookList) { refreshBookshelf() }
        binding.rvBooks.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvBooks.adapter = bookAdapter

        // 历史阅读适配器
        historyAdapter = HistoryAdapter(historyList)
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = historyAdapter
    }

    private fun initData() {
        refreshBookshelf()  // 首次加载时也获取SDK收藏
    }

    private fun initListeners() {
        // 切换：我的书架 / 历史阅读
        binding.tvTabBookshelf.setOnClickListener { switchShelfTab(0) }
        binding.tvTabHistory.setOnClickListener { switchShelfTab(1) }
    }

    private fun switchShelfTab(index: Int) {
        // Index 0 selects the shelf; any other value selects history.
        val isShelf = (index == 0)

        val textSizeNormal = 18f
        val textSizeBig = 28f
        // The active tab gets the larger size; TextView.textSize is set in sp.
        binding.tvTabBookshelf.textSize = if (isShelf) textSizeBig else textSizeNormal
        binding.tvTabHistory.textSize = if (isShelf) textSizeNormal else textSizeBig

        binding.rvBooks.visibility = if (isShelf) View.VISIBLE else View.GONE
        binding.rvHistory.visibility = if (isShelf) View.GONE else View.VISIBLE

        // The selected list is reloaded on every tap, even when that tab is already active.
        if (isShelf) {
            refreshBookshelf()  // 刷新时也获取SDK收藏
        } else {
            loadHistoryData()
        }
    }

    /**
     * 加载历史阅读数据
     * 1. 本地阅读历史（快速展示）
     * 2. SDK阅读历史（合并后展示）
     */
    private fun loadHistoryData() {
        // 第一步：立即展示本地阅读历史
        val localHistory = HistoryManager.getHistoryList(requireContext())
        historyList.clear()
        historyList.addAll(localHistory)
        historyAdapter.notifyDataSetChanged()

        // 第二步：异步请求SDK阅读历史，合并后展示
        NovSdk.service()?.getStoryHistory(1, 20, object : INovCallback<List<NovStory>> {
            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                // If the fragment is no longer attached, activity is null and the SDK result is
                // dropped.
                activity?.runOnUiThread {
                    // 将SDK历史记录转换为HistoryItem并存入缓存
                    val now = System.currentTimeMillis()
                    // SDK stories get timestamps counting down from now, e.g. three stories get
                    // now, now-1 and now-2, so their SDK order survives the later timestamp sort.
                    val sdkItems = data.mapIndexed { index, story ->
                        ContentSDKIntegration.sdkStoryCache["sdk://" + story.id] = story
                        HistoryItem(
                            book = ContentSDKIntegration.novStoryToBook(story),
                            chapterName = "上次阅读",
                            timestamp = now - index // 保持顺序
                        )
                    }

                    // 对比本地历史中的URL，同一本书取更晚的时间戳
                    val localTimeMap = localHistory.associateBy { it.book.url }
                    // Built from historyList at callback time, which holds the local items shown
                    // in step one (or an earlier merge); after sorting each URL is kept once.
                    val merged = (historyList.toList() + sdkItems).map { item ->
                        val localItem = localTimeMap[item.book.url]
                        // When a local entry has the same URL and a later time, the item takes
                        // that time, e.g. an item at 4000 with a local entry at 5000 becomes 5000.
                        if (localItem != null && localItem.timestamp > item.timestamp) {
                            item.copy(timestamp = localItem.timestamp)
                        } else {
                            item
                        }
                    }.sortedWith(
                        compareByDescending<HistoryItem> { it.book.source != "SDK" }
                            .thenByDescending { it.timestamp }
                    ).distinctBy { it.book.url }

                    // merged puts books whose source is not "SDK" first (true ranks above false
                    // when descending), newest first within each group. distinctBy then keeps the
                    // first item per URL, so a non-SDK entry wins over an SDK entry with the same
                    // URL.
                    historyList.clear()
                    historyList.addAll(merged)
                    historyAdapter.notifyDataSetChanged()
                }
            }

            // On error the local history already shown is left as is.
            override fun onError(error: DJXError) {
                android.util.Log.e("ShelfFragment", "Failed to fetch SDK history: ${error.msg}")
            }
        })
    }

    /**
     * 刷新书架：本地书籍 + SDK收藏去重
     */
    private fun refreshBookshelf() {
        // 第一步：立即展示本地书籍
        val books = BookshelfManager.getAllBooks(requireContext())
        bookList.clear()
        bookList.addAll(books)
        // The guard skips notifying when initView has not yet created the adapter.
        if (::bookAdapter.isInitialized) {
            bookAdapter.notifyDataSetChanged()
        }

        // 第二步：异步请求SDK收藏，去重后追加
        NovSdk.service()?.getStoryFavorite(1, 50, object : INovCallback<List<NovStory>> {
            // 每次请求只合并一次
            private var merged = false

            override fun onSuccess(data: List<NovStory>, others: DJXOthers?) {
                activity?.runOnUiThread {
                    // The flag belongs to this one callback object, so a repeated onSuccess for
                    // the same request does not append the stories twice; each refresh creates a
                    // new callback with its own flag.
                    if (!merged) {
                        merged = true
                        val now = System.currentTimeMillis()
                        data.forEachIndexed { index, sdkStory ->
                            // 存入缓存
                            ContentSDKIntegration.sdkStoryCache["sdk://" + sdkStory.id] = sdkStory

                            // Builds a shelf Book from the story, using "佚名" when the author is
                            // missing and empty strings for other missing text.
                            val sdkBook = Book(
                                title = sdkStory.title ?: "",
                                url = "sdk://" + sdkStory.id,
                                coverUrl = sdkStory.coverImage ?: "",
                                author = sdkStory.author ?: "佚名",
                                desc = sdkStory.desc ?: "",
                                source = "SDK",
                                sdkBookId = sdkStory.id.toString(),
                                addTime = now - index // 保持顺序
                            )

                            // 去重：URL匹配则跳过
                            val isDup = bookList.any { it.url == sdkBook.url }
                            if (!isDup) {
                                bookList.add(sdkBook)
                            }
                        }

                        // 刷新UI
                        if (::bookAdapter.isInitialized) {
                            bookAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            // The local books already shown stay; nothing is appended.
            override fun onError(error: DJXError) {
                android.util.Log.e("ShelfFragment", "Failed to fetch SDK favorites: ${error.msg}")
            }
        })
    }

    /**
     * 加载底部Banner广告
     */
    private fun loadShelfBannerAd() {
        val placements = PlacementIdUtil.getBannerPlacements(requireContext())
        // Only the "All" entry is used; when it is absent no banner is created and the container's
        // visibility is left unchanged.
        val bannerPlacementId = placements["All"] // 书架用通用Banner
        if (bannerPlacementId != null) {
            // Kept so onDestroyView can destroy the banner.
            bannerAdView = TakuSDKMgr.getInstance().createBannerAd(
                requireActivity(),
                bannerPlacementId,
                binding.bannerAdContainer,
                AdTriggerPoint.BANNER_BOOKSHELF_BOTTOM
            )
            binding.bannerAdContainer.visibility = View.VISIBLE
        }
    }

    // 延迟刷新：由 Fragment 自己的 Handler 投递，onDestroyView 时取消
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onDestroyView cancels any pending refresh.
     */
    private val delayedRefresh = Runnable { refreshBookshelf() }

    /**
     * 书架变更广播接收器
     */
    private val bookshelfChangeReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each matching broadcast posts its own delayed refresh, so several broadcasts within
            // 500 ms lead to several refreshes.
            if (intent?.action == "com.garlenor.nanshanbbx.BOOKSHELF_CHANGED") {
                // 延迟500ms再刷新
                refreshHandler.postDelayed(delayedRefresh, 500)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, which happens once per view.
        requireContext().unregisterReceiver(bookshelfChangeReceiver)
        bannerAdView?.destroy()
        // Cancels a pending refresh so refreshBookshelf does not run after the view is gone.
        refreshHandler.removeCallbacks(delayedRefresh)
        // Cleared after the steps above; any later binding access throws.
        _binding = null
    }

    // --------------- 历史记录适配器 ---------------
    inner class HistoryAdapter(private val list: List<HistoryItem>)
        : RecyclerView.Adapter<HistoryVH>() {

        /**
         * HistoryAdapter is an inner class so it can reach the fragment's layoutInflater,
         * requireContext, startActivity and refreshBookshelf.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryVH {
            return HistoryVH(layoutInflater.inflate(R.layout.item_history, parent, false))
        }

        override fun onBindViewHolder(holder: HistoryVH, position: Int) {
            val item = list[position]
            holder.tvTitle.text = item.book.title
            // SDK entries show a fixed prompt; other entries show their stored chapter name.
            holder.tvProgress.text = if (item.book.source == "SDK") {
                "点击继续阅读"
            } else {
                "至：${item.chapterName}"
            }
            // The load is tied to the fragment's lifecycle, and the placeholder shows while the
            // cover loads.
            Glide.with(this@ShelfFragment)
                .load(item.book.coverUrl)
                .placeholder(R.drawable.img_book_cover)
                .into(holder.ivCover)

            holder.itemView.setOnClickListener {
                // SDK书籍走SDK阅读入口
                if (item.book.source == "SDK") {
                    val storyId = item.book.url.removePrefix("sdk://")
                    // Passes refreshBookshelf as the callback, so the shelf grid reloads when the
                    // callback is invoked.
                    ContentSDKIntegration.openNovelByStoryId(requireContext(), storyId) {
                        refreshBookshelf()
                    }
                } else {
                    // 本地书籍走本地阅读
                    val intent = Intent(requireContext(), ReadActivity::class.java)
                    // Hands the whole Book to ReadActivity under "book_data".
                    intent.putExtra("book_data", item.book)
                    startActivity(intent)
                }
            }
        }

        override fun getItemCount() = list.size
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById.
     */
    class HistoryVH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvProgress: TextView = v.findViewById(R.id.tv_read_progress)
        val ivCover: ImageView = v.findViewById(R.id.iv_cover)
    }
}
