/*
 * Hosts five bottom tabs that swap fragments inside a single container, and wires ads into startup
 * and navigation. onCreate inflates the layout, starts novel data preload, selects tab 0, then
 * initializes the ad SDK. After that it may show an interstitial when the launching intent
 * requests one, schedules rewarded-video preloading, and starts the timed interstitial manager.
 * updateBottomTab restyles all tabs, switches the fragment and tells the interstitial manager
 * whether a store-like tab is active. Back presses are filtered by the debug-page state and by
 * isAdPlaying, which outside callers toggle.
 */
package com.garlenor.nanshanbbx

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.databinding.ActivityMainBinding
import com.garlenor.nanshanbbx.utils.AdTriggerPoint

class MainActivity : AppCompatActivity() {

    /**
     * This is assigned in onCreate before initListeners and updateBottomTab run; touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * This flag is read only by onBackPressed.
     */
    private var isAdPlaying = false
    
    // 定时插屏广告管理器
    private val interstitialAdManager = InterstitialAdManager.getInstance()

    // Fragment 懒加载
    private val shelfFragment: ShelfFragment by lazy { restored() ?: ShelfFragment() }
    private val storeClassicFragment: StoreClassicFragment by lazy { StoreClassicFragment() }
    /**
     * restored() looks the fragment up by its class-name tag, so after recreation the instance
     * held by the fragment manager is reused rather than created again.
     */
    private val storeCsjFragment: StoreCsjFragment by lazy { restored() ?: StoreCsjFragment.newInstance(0) }
    private val dramaFragment: DramaFragment by lazy { restored() ?: DramaFragment() }
    private val videoFragment: VideoFragment by lazy { restored() ?: VideoFragment() }
    private val settingsFragment: SettingsFragment by lazy { restored() ?: SettingsFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
        
        // The binding must exist before initListeners and updateBottomTab below, because both read
        // its views.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initListeners()
        
        // 启动数据预加载
        NovelDataRepo.startPreload(applicationContext)
        
        // 默认选中贴子Tab
        updateBottomTab(0)

        // Initialize Taku SDK and preload ads after a delay
        try {
            TakuSDKMgr.getInstance().initSDK(this)
            // The extra defaults to false, so an interstitial shows here only when the launching
            // intent explicitly sets it.
            if (intent.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false)) TakuSDKMgr.getInstance().showInterstitialAd(this, AdTriggerPoint.INTER_OUT_BACK, true, 0, 0)
            // Ad preloading is delayed 2000 ms after SDK init. If initSDK throws, the exception is
            // logged and no preload is scheduled.
            Handler(mainLooper).postDelayed({
                preloadAds()
            }, 2000L)
        } catch (e: Exception) {
            // The failure is only logged and onCreate carries on, so the timed interstitial
            // manager still starts.
            Log.e("MainActivity", "Taku SDK 初始化失败", e)
        }
        
        // 全局定时插屏广告
        interstitialAdManager.start(this)
        Log.d("MainActivity", "✅ 全局定时插屏广告已启动")
    }

    /**
     * The click indexes 0–4 must match the indexes updateBottomTab uses for styling and for
     * choosing the fragment.
     */
    private fun initListeners() {
        binding.tabStore2Container.setOnClickListener { updateBottomTab(0) }
        binding.tabDramaContainer.setOnClickListener { updateBottomTab(1) }
        binding.tabVideoContainer.setOnClickListener { updateBottomTab(2) }
        binding.tabShelfContainer.setOnClickListener { updateBottomTab(3) }
        binding.tabSettingsContainer.setOnClickListener { updateBottomTab(4) }
    }

    /**
     * The valid range is 0–4. For example, index 7 leaves every tab gray, yet the else branch
     * still shows settings and setStoreTabActive receives false.
     */
    fun updateBottomTab(index: Int) {
        val blue = Color.parseColor("#2196F3")
        val gray = Color.parseColor("#666666")

        // 贴子Tab
        binding.ivTabStore2.setImageResource(
            if (index == 0) R.drawable.tab_store_selected else R.drawable.tab_store_normal
        )
        binding.tvTabStore2.setTextColor(if (index == 0) blue else gray)

        // 短剧Tab
        binding.ivTabDrama.setImageResource(
            if (index == 1) R.drawable.tab_drama_selected else R.drawable.tab_drama_normal
        )
        binding.tvTabDrama.setTextColor(if (index == 1) blue else gray)

        // 视频Tab
        binding.ivTabVideo.setImageResource(
            if (index == 2) R.drawable.tab_video_selected else R.drawable.tab_video_normal
        )
        binding.tvTabVideo.setTextColor(if (index == 2) blue else gray)

        // 书架Tab
        binding.ivTabShelf.setImageResource(
            if (index == 3) R.drawable.tab_shelf_selected else R.drawable.tab_shelf_normal
        )
        binding.tvTabShelf.setTextColor(if (index == 3) blue else gray)

        // 设置Tab
        binding.ivTabSettings.setImageResource(
            if (index == 4) R.drawable.tab_settings_selected else R.drawable.tab_settings_normal
        )
        binding.tvTabSettings.setTextColor(if (index == 4) blue else gray)

        // 切换Fragment
        val targetFragment = when (index) {
            // The first access to each lazy property either restores the fragment or creates it.
            0 -> storeCsjFragment     // 贴子Tab
            1 -> dramaFragment        // 短剧Tab
            2 -> videoFragment        // 视频Tab
            3 -> shelfFragment        // 书架Tab
            else -> settingsFragment  // 设置Tab
        }
        // The tab visuals are updated before the transaction is built, and both steps happen on
        // every call, including a repeat tap on the current tab.
        switchFragment(targetFragment)
        
        // 通知插屏广告管理器当前Tab状态（Tab 0/1/2 视为激活）
        interstitialAdManager.setStoreTabActive(index == 0 || index == 1 || index == 2)
    }

    /**
     * This returns null when no fragment has the tag, or when the tagged fragment is not a T.
     */
    private inline fun <reified T : Fragment> restored(): T? =
        supportFragmentManager.findFragmentByTag(T::class.java.name) as? T

    /**
     * Every fragment that is not hidden, restored ones included, is hidden before the target is
     * shown. A fragment is added only once, so later switches reuse the existing instance.
     */
    private fun switchFragment(fragment: Fragment) {
        // Hiding the old fragments and showing the target go into one transaction, so they take
        // effect together.
        val transaction = supportFragmentManager.beginTransaction()
        
        // 隐藏所有可见的 Fragment
        supportFragmentManager.fragments.forEach { f ->
            if (f.isAdded && !f.isHidden) {
                // This also hides fragments restored after recreation that no lazy property
                // references yet.
                transaction.hide(f)
            }
        }
        
        // 添加或显示目标 Fragment
        if (!fragment.isAdded) {
            // Tagged with its class name, so that after recreation restored() hands the restored
            // instance back to the lazy property instead of a second one being added.
            transaction.add(R.id.fragment_container, fragment, fragment.javaClass.name)
        }
        // show() is called even right after add(), so a fragment hidden in an earlier switch
        // becomes visible again.
        transaction.show(fragment)
        
        // 使用 commitAllowingStateLoss 避免在 Activity 状态保存后提交的崩溃
        transaction.commitAllowingStateLoss()
    }

    /**
     * 切换到贴子Tab并显示调试页（用于debug按钮）
     */
    fun switchToStoreCsjWithDebug() {
        // Switching tabs first creates and shows the fragment before its debug page is requested.
        updateBottomTab(0)  // 切换到贴子Tab
        storeCsjFragment.showDebugPage()  // 显示调试页
    }

    /**
     * 广告播放期间禁用返回按钮
     */
    fun disableBackPressDuringAd() {
        isAdPlaying = true
    }

    /**
     * 广告播放结束后恢复返回按钮
     */
    fun enableBackPressAfterAd() {
        isAdPlaying = false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 如果 StoreCsjFragment 正在显示调试页，先隐藏调试页
        if (storeCsjFragment.isVisible && storeCsjFragment.isDebugPageShowing()) {
            // This check runs before the ad check, so back hides the debug page even while an ad
            // is playing.
            storeCsjFragment.hideDebugPage()
            return
        }
        
        // 广告播放期间禁止返回
        if (isAdPlaying) {
            // Returning without calling super consumes the back press, so the activity stays open.
            return
        }
        super.onBackPressed()
    }

    private fun setupStatusBar() {
        // The status bar is transparent and content is laid out behind it. The light-status-bar
        // flag draws dark icons on top of it.
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                )
    }

    /**
     * Only the "All" entry is used; if the map lacks that key, no rewarded ad is loaded and
     * nothing is logged.
     */
    private fun preloadAds() {
        // Preload rewarded video ad
        val placements = PlacementIdUtil.getRewardedVideoPlacements(this)
        val placementId = placements["All"]

        if (placementId != null) {
            TakuSDKMgr.getInstance().loadRewardVideoAd(this, placementId)
        }
    }
}
