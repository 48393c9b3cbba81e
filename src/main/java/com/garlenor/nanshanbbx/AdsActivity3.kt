/*
 * Gates entry to MainActivity behind a server-configured number of rewarded video ads, counting
 * each reward and moving on once that count is reached. onCreate builds the page in a fixed order:
 * diagnostics, layout, a behavior report, view binding, the background image, the progress texts
 * and then the click mode. The click mode is either a visible button or a tap anywhere on the
 * page, chosen by the second entry of the server button settings. A click passes the cooldown and
 * completion checks in handleAdClick and shows a rewarded video through TakuSDKMgr. onReward
 * raises watchedCount and refreshes the progress views, and onAdClosed starts the cooldown and
 * runs the interstitial step, which calls InMain once watchedCount reaches
 * AdConfig.getServerNumberOfAds(). watchedCount, isButtonCooldown and the main-thread handler with
 * its countdown runnable are the state these calls share.
 */
package com.garlenor.nanshanbbx

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr
import com.garlenor.nanshanbbx.utils.AdDiagnosticsHelper
import com.garlenor.nanshanbbx.utils.AdTriggerPoint
import com.garlenor.nanshanbbx.utils.ImageLoaderUtils
import com.garlenor.nanshanbbx.utils.UserBehaviorTracker

/**
 * Nothing in the class writes its fields to savedInstanceState, so every new instance starts the
 * ad sequence again with watchedCount at 0.
 */
class AdsActivity3 : AppCompatActivity() {
    /**
     * Number of rewards received on this page. Only onReward raises it, and every completion check
     * compares it with the raw server ad count. showRealRewardVideoAd passes watchedCount + 1, the
     * position of the ad about to play, to the SDK.
     */
    private var watchedCount = 0
    /**
     * Set only when a positive cooldown starts and cleared in endButtonCooldown. In full-screen
     * tap mode the click listener sits on the content root, which the cooldown never disables, so
     * this flag is what blocks repeat clicks there.
     */
    private var isButtonCooldown = false
    /**
     * Bound to the main looper, so the countdown ticks run on the UI thread and may change the
     * button's enabled state and alpha.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so onDestroy can remove a pending countdown tick. endButtonCooldown sets it back to
     * null when the countdown finishes.
     */
    private var cooldownRunnable: Runnable? = null

    /**
     * These lateinit views are assigned inside initView's try block. An exception there leaves the
     * later fields unset, and updateProgressBar checks isInitialized on its four views before it
     * uses them.
     */
    private lateinit var button: LinearLayout
    private lateinit var backgroundImageView: ImageView
    private lateinit var logoImageView: ImageView
    private lateinit var subtitleText: TextView
    private lateinit var overlayView: View

    /**
     * Shows the popup word that updatePopupWords picks for the current watchedCount.
     */
    private lateinit var text: TextView

    /**
     * There are only three dot views, so updateProgressDots lights at most three dots, even when
     * the server count is larger.
     */
    private lateinit var progressDot1: View
    private lateinit var progressDot2: View
    private lateinit var progressDot3: View

    private lateinit var popupWordsText: TextView

    /**
     * Every shown path sets the title and bar containers to GONE, but updateProgressBar still
     * keeps the text, the bar values and the slider position current.
     */
    private lateinit var progressBarTitleContainer: LinearLayout
    private lateinit var progressBarTitleImage: ImageView
    private lateinit var progressBarContainer: LinearLayout
    private lateinit var progressBarText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressSliderIcon: ImageView

    /**
     * The setup steps run inside one try block. Any exception in them sends the user to
     * MainActivity and finishes this page instead of leaving a half-built screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        Log.d("AdsActivity3", "=== AdsActivity3 onCreate开始执行 ===")
        Log.d("AdsActivity3", "Activity生命周期: onCreate被调用")
        Log.d("AdsActivity3", "当前线程: ${Thread.currentThread().name}")
        Log.d("AdsActivity3", "进程名: ${android.os.Process.myPid()}")
        
        try {
            // 添加调试信息：打印广告系统诊断
            Log.d("AdsActivity3", "开始执行广告系统诊断")
            // Runs before setContentView, so an exception here skips the layout entirely and goes
            // straight to the fallback.
            AdDiagnosticsHelper.performFullDiagnostics(this)
            Log.d("AdsActivity3", "广告系统诊断完成")
            
            Log.d("AdsActivity3", "准备设置ContentView")
            // Must come before initView, because findViewById only finds these ids once this
            // layout is inflated.
            setContentView(R.layout.activity_ads3_enhanced)
            Log.d("AdsActivity3", "ContentView 设置完成")
            
            // 上报进入前置广告页面行为
            reportEnterPreAdPage()
            
            // initView binds the views that the next three steps use. initAttr may call InMain,
            // but finish() does not return, so initAction still runs on the finishing activity.
            initView()
            loadBackgroundImage()
            initAttr()
            initAction()
            
            Log.d("AdsActivity3", "Activity初始化完成")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "AdsActivity3 onCreate执行过程中发生异常", e)
            Log.e("AdsActivity3", "异常堆栈: ${Log.getStackTraceString(e)}")
            
            // 尝试启动主界面作为回退
            try {
                Log.d("AdsActivity3", "尝试启动主界面作为回退方案")
                // Unlike InMain, this fallback intent carries no SHOW_OUT_ADS_BACK_INTERSTITIAL
                // extra.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            } catch (backupException: Exception) {
                Log.e("AdsActivity3", "回退到主界面也失败了", backupException)
            }
        }
        // Sits after the try block, so the interstitial preload is requested in both the normal
        // path and the fallback path.
        val placementIds = PlacementIdUtil.getInterstitialPlacements(this)
        // A map lookup gives null when the "All" key is absent, and that value is passed to
        // loadInterstitialAd as it is.
        val popPid = placementIds["All"]
        TakuSDKMgr.getInstance().loadInterstitialAd(this, popPid)
    }

    /**
     * Binds every view and then hides the logo. The dot refresh at the end runs while watchedCount
     * is still 0, so all three dots show the inactive drawable.
     */
    private fun initView() {
        try {
            // 获取按钮和背景图片
            button = findViewById(R.id.button)
            backgroundImageView = findViewById(R.id.background_image)

            // 新添加的控件
            logoImageView = findViewById(R.id.logo)
            subtitleText = findViewById(R.id.subtitle_text)
            overlayView = findViewById(R.id.overlay_view)
            text = findViewById(R.id.text)
            progressDot1 = findViewById(R.id.progress_dot_1)
            progressDot2 = findViewById(R.id.progress_dot_2)
            progressDot3 = findViewById(R.id.progress_dot_3)
            popupWordsText = findViewById(R.id.popup_words_text)
            progressBarTitleContainer = findViewById(R.id.progress_bar_title_container)
            progressBarTitleImage = findViewById(R.id.progress_bar_title_image)
            progressBarContainer = findViewById(R.id.progress_bar_container)
            progressBarText = findViewById(R.id.progress_bar_text)
            progressBar = findViewById(R.id.progress_bar)
            progressSliderIcon = findViewById(R.id.progress_slider_icon)

            // Hidden every time, whatever the layout declares.
            logoImageView.visibility = View.GONE

            // 更新进度点
            updateProgressDots()
        } catch (e: Exception) {
            Log.e("AdsActivity3", "initView异常: ${e.message}", e)
        }
    }

    /**
     * Has three outcomes. An empty URL and a URL that fails the format check both show the bundled
     * ads_bg6 drawable. Any other URL goes to ImageLoaderUtils, with two logging checks on the
     * view state.
     */
    private fun loadBackgroundImage() {
        // 从服务器配置获取背景图片URL
        Log.d("AdsActivity3", "=== 开始加载背景图片 ===")
        val backgroundImageUrl = AdConfig.getServerImageOfAds()
        Log.d("AdsActivity3", "从AdConfig获取到背景图片URL: $backgroundImageUrl")

        // 检查服务器配置是否存在
        val hasServerConfig = AdConfig.hasServerConfig()
        Log.d("AdsActivity3", "是否有服务器配置: $hasServerConfig")

        // Logging only: this block reads the server config to record its fields and changes
        // nothing.
        if (hasServerConfig) {
            val serverConfig = AdConfig.getServerConfig()
            if (serverConfig != null) {
                Log.d("AdsActivity3", "服务器配置详情:")
                Log.d("AdsActivity3", "  statusType: ${serverConfig.statusType}")
                Log.d("AdsActivity3", "  numberOfAds: ${serverConfig.numberOfAds}")
                Log.d("AdsActivity3", "  imageOfAds: ${serverConfig.imageOfAds}")
                Log.d("AdsActivity3", "  configName: ${serverConfig.configName}")
                Log.d("AdsActivity3", "imageOfAds字段值: '${serverConfig.imageOfAds}'")
                Log.d("AdsActivity3", "imageOfAds是否为空: ${serverConfig.imageOfAds.isNullOrEmpty()}")
            }
        }

        if (backgroundImageUrl.isNullOrEmpty()) {
            Log.w("AdsActivity3", "背景图片URL为空或null，使用默认背景")
            Log.w("AdsActivity3", "backgroundImageUrl值: '$backgroundImageUrl'")
            Log.w("AdsActivity3", "backgroundImageUrl是否为空: ${backgroundImageUrl.isNullOrEmpty()}")
            // 使用默认背景图片
            backgroundImageView.setImageResource(R.drawable.ads_bg6)
            Log.d("AdsActivity3", "已设置默认背景图片")
        } else {
            Log.d("AdsActivity3", "使用服务器配置的背景图片URL: '$backgroundImageUrl'")

            // 检查URL格式
            if (!isValidImageUrl(backgroundImageUrl)) {
                Log.w("AdsActivity3", "图片URL格式无效: '$backgroundImageUrl'")
                // 设置默认背景图片
                backgroundImageView.setImageResource(R.drawable.ads_bg6)
                return
            }

            Log.d("AdsActivity3", "URL格式验证通过，准备加载图片")

            // 清除背景色
            backgroundImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

            // 使用ImageLoaderUtils加载背景图片
            Log.d("AdsActivity3", "开始调用ImageLoaderUtils加载图片")

            // 添加ImageView状态检测
            backgroundImageView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                Log.d("AdsActivity3", "ImageView布局变化检测")
                checkImageViewState()
            }

            // The check two seconds later reads whatever drawable the view holds at that moment.
            ImageLoaderUtils.loadBackgroundImage(this, backgroundImageUrl, backgroundImageView)
            Log.d("AdsActivity3", "背景图片加载请求已发送，URL: '$backgroundImageUrl'")
            Log.d("AdsActivity3", "=== 背景图片加载完成 ===")

            // 延迟检测，检查图片是否真的加载成功
            Handler().postDelayed({
                checkImageViewState()
            }, 2000) // 2秒后检测
        }
    }

    private fun initAttr() {
        // Uses the raw server count with no default. The progress views later fall back to 3 when
        // this value is not positive.
        val numberOfAds = AdConfig.getServerNumberOfAds()

        if (watchedCount >= numberOfAds) {
            // watchedCount is always 0 when the activity is created, so this jump only happens when
            // the server ad count is 0 or negative.
            InMain()
        }
        // The subtitle is set first, then updateText refreshes the dots, the progress bar and the
        // popup word. updateProgressBar is then run once more after the button text is set.
        updateServerTexts()
        updateText()
        updateWatchAdButtonText()
        updateProgressBar()
    }

    /**
     * 更新从服务器获取的文本内容
     */
    private fun updateServerTexts() {
        // Only the subtitle comes from the server here, from titleOfAds. Without a config, the
        // subtitle keeps the text from the layout.
        try {
            // 使用AdConfig的统一方法获取配置
            val hasServerConfig = AdConfig.hasServerConfig()
            Log.d("AdsActivity3", "是否有服务器配置: $hasServerConfig")

            if (hasServerConfig) {
                // 从服务器配置获取文本
                val serverConfig = AdConfig.getServerConfig()
                if (serverConfig != null) {
                    val conciseTitle = serverConfig.titleOfAds

                    subtitleText.text = conciseTitle
                    Log.d("AdsActivity3", "副标题已更新为: $conciseTitle")

                    Log.d("AdsActivity3", "服务器文本更新完成")
                }
            } else {
                Log.w("AdsActivity3", "无服务器配置，使用默认文本")
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "更新服务器文本异常", e)
        }
    }

    /**
     * Called once from initAttr and again after each reward, so the dots, the bar and the popup
     * word always follow the current watchedCount.
     */
    private fun updateText() {
        // 更新圆点状态
        updateProgressDots()

        // 更新进度条显示
        updateProgressBar()

        // 更新弹窗文字
        updatePopupWords()
    }

    /**
     * 更新观看视频按钮文本
     */
    private fun updateWatchAdButtonText() {
        // Looks up button_text inside the button layout. If that child is missing, the safe call
        // skips the update and the layout text stays.
        try {
            // 从服务器配置获取按钮文本
            val buttonText = AdConfig.getExternalModeButtonText()
            Log.d("AdsActivity3", "从服务器获取到按钮文本：${buttonText}")

            // 更新按钮文本
            button.findViewById<TextView>(R.id.button_text)?.let { textView ->
                textView.text = buttonText
            }

            Log.d("AdsActivity3", "看广告按钮文本已更新为：${buttonText}")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "更新按钮文本异常", e)
        }
    }

    /**
     * 更新进度条显示
     */
    private fun updateProgressBar() {
        try {
            // Falls back to 3 when the server count is 0 or negative. For example, a server count
            // of 5 with 2 ads watched gives remaining 3, bar max 5 and progress 2.
            val totalAds = AdConfig.getServerNumberOfAds().takeIf { it > 0 } ?: 3
            val remaining = totalAds - watchedCount

            // 检查UI组件是否已初始化
            if (!::progressBarContainer.isInitialized) {
                return
            }

            // 检查TextView是否已初始化
            if (!::progressBarText.isInitialized) {
                return
            }

            // 检查ProgressBar是否已初始化
            if (!::progressBar.isInitialized) {
                return
            }

            // 检查滑块图标是否已初始化
            if (!::progressSliderIcon.isInitialized) {
                return
            }

            // 更新进度条文字
            progressBarText.text = "还差 $remaining 个视频即可免费使用"

            // 更新进度条
            progressBar.max = totalAds
            progressBar.progress = watchedCount

            // 更新滑块位置
            updateSliderIconPosition(watchedCount, totalAds)

            Log.d("AdsActivity3", "进度条更新 - 已观看：$watchedCount, 总数：$totalAds, 剩余：$remaining")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "updateProgressBar 异常：${e.message}", e)
        }
    }

    /**
     * 更新滑块图标位置 - 添加尺寸检测
     */
    private fun updateSliderIconPosition(current: Int, max: Int) {
        // Prevents a division by zero in the ratio below.
        if (max <= 0) return

        // 计算进度比例
        val progressRatio = current.toFloat() / max

        // 检查ProgressBar是否已经布局完成
        progressBar.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 移除监听器，避免重复调用
                progressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // 获取进度条的实际宽度
                val progressBarWidth = progressBar.width
                val iconWidth = progressSliderIcon.width.toFloat() // 图标的宽度

                Log.d("AdsActivity3", "滑块位置计算 - 进度条宽度：$progressBarWidth, 图标宽度：$iconWidth, 进度比例：$progressRatio")

                // 检查视图是否已经测量完成
                if (progressBarWidth > 0 && iconWidth > 0) {
                    // 计算可移动的范围（总宽度减去图标宽度）
                    val maxMovableWidth = progressBarWidth - iconWidth

                    // 根据进度计算滑块的X坐标
                    val sliderX = maxMovableWidth * progressRatio

                    // 设置滑块的位置
                    val layoutParams = progressSliderIcon.layoutParams as android.widget.FrameLayout.LayoutParams
                    layoutParams.leftMargin = sliderX.toInt()
                    progressSliderIcon.layoutParams = layoutParams

                    // 确保滑块可见性正确
                    progressSliderIcon.visibility = View.VISIBLE
                    if (progressSliderIcon.alpha == 0f) {
                        progressSliderIcon.alpha = 1f
                    }

                    Log.d("AdsActivity3", "滑块位置更新成功 - X 坐标：$sliderX, 当前进度：$current/$max")
                } else {
                    Log.w("AdsActivity3", "视图尺寸为 0，延迟重试 - 进度条宽：$progressBarWidth, 图标宽：$iconWidth")
                    // 如果尺寸还是0，可以稍后再试
                    progressBar.postDelayed({
                        updateSliderIconPosition(current, max)
                    }, 100)
                }
            }
        })
    }

    /**
     * 更新进度点显示
     */
    private fun updateProgressDots() {
        try {
            // Uses the same default of 3 as updateProgressBar, so both views agree on the total.
            val totalAds = AdConfig.getServerNumberOfAds().takeIf { it > 0 } ?: 3
            
            // 先重置为默认状态
            progressDot1.setBackgroundResource(R.drawable.progress_dot_inactive)
            progressDot2.setBackgroundResource(R.drawable.progress_dot_inactive)
            progressDot3.setBackgroundResource(R.drawable.progress_dot_inactive)
            
            // 根据已完成的任务数设置激活状态
            val completedCount = watchedCount.coerceAtMost(totalAds)
            for (i in 1..completedCount) {
                when (i) {
                    1 -> progressDot1.setBackgroundResource(R.drawable.progress_dot_active)
                    2 -> progressDot2.setBackgroundResource(R.drawable.progress_dot_active)
                    3 -> progressDot3.setBackgroundResource(R.drawable.progress_dot_active)
                }
            }
            
            Log.d("AdsActivity3", "进度点更新 - 已观看: $watchedCount, 总数: $totalAds")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "updateProgressDots异常: ${e.message}", e)
        }
    }
    
    /**
     * 更新弹窗提示词
     */
    private fun updatePopupWords() {
        // Picks the word at position watchedCount, capped at the last index, then walks backwards
        // to the first non-blank word. For example, with ["a", "", "c"] and 1 ad watched, index 1
        // is blank, so "a" is shown. With 5 ads watched the index caps at 2 and "c" is shown.
        val popupWordsList = AdConfig.getPopupWords()
        if (popupWordsList.isNullOrEmpty()) {
            Log.d("AdsActivity3", "未配置弹窗提示词")
            return
        }
        
        // 根据已完成数量选择对应位置的提示词
        val index = if (watchedCount < popupWordsList.size) watchedCount else popupWordsList.size - 1
        
        // 确保索引有效且提示词不为空
        var selectedWord: String? = null
        var wordIndex = index
        // If no word at or below the index is blank-free, the loop ends at -1 and the text keeps
        // its previous value.
        while (wordIndex >= 0 && wordIndex < popupWordsList.size) {
            val word = popupWordsList[wordIndex]
            if (word.isNotBlank()) {
                selectedWord = word
                break
            }
            wordIndex--
        }
        
        if (selectedWord != null) {
            text.text = selectedWord
            Log.d("AdsActivity3", "显示第${wordIndex + 1}个广告的提示词: $selectedWord")
        } else {
            Log.d("AdsActivity3", "所有提示词均为空")
        }
    }

    /**
     * Chooses between the two click modes. With the button enabled, the button, subtitle, text,
     * dots and overlay are shown. Otherwise they are all hidden and the whole content area takes
     * the click. This method is only called from onCreate, where watchedCount is still 0.
     */
    private fun initAction() {
        // 外置模式下，只显示背景图，触摸背景查看广告
        val isExternalModeButtonEnabled = isExternalModeButtonEnabled()
        Log.d("AdsActivity3", "外置模式下标 1 按钮是否启用：$isExternalModeButtonEnabled")

        if (isExternalModeButtonEnabled) {
            // 按钮启用，显示所有UI元素
            button.visibility = View.VISIBLE
            subtitleText.visibility = View.VISIBLE
            text.visibility = View.VISIBLE
            progressDot1.visibility = View.VISIBLE
            progressDot2.visibility = View.VISIBLE
            progressDot3.visibility = View.VISIBLE
            overlayView.visibility = View.VISIBLE

            progressBarTitleContainer.visibility = View.GONE
            progressBarContainer.visibility = View.GONE

            // 设置按钮点击事件
            button.setOnClickListener {
                handleAdClick()
            }
        } else {
            // 按钮未启用，只显示背景图片，使整个界面响应点击事件
            button.visibility = View.GONE
            subtitleText.visibility = View.GONE
            text.visibility = View.GONE
            progressDot1.visibility = View.GONE
            progressDot2.visibility = View.GONE
            progressDot3.visibility = View.GONE
            overlayView.visibility = View.GONE

            // 首次进入不显示
            if (watchedCount > 0) {
                // Both branches keep the progress bar hidden. The watchedCount > 0 branch still
                // refreshes its values so they are current if it is shown.
                progressBarTitleContainer.visibility = View.GONE
                progressBarContainer.visibility = View.GONE
                updateProgressBar()
            } else {
                progressBarTitleContainer.visibility = View.GONE
                progressBarContainer.visibility = View.GONE
            }

            // 设置整个界面的点击事件 - 需要获取根布局
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            rootView.setOnClickListener {
                handleAdClick()
            }

            Log.d("AdsActivity3", "下标 1 按钮未启用，只展示背景图，设置全屏点击响应")
        }
    }
    
    /**
     * 检查外置模式下标1按钮是否启用
     */
    private fun isExternalModeButtonEnabled(): Boolean {
        try {
            // 从服务器配置中获取按钮启用状态
            val serverConfig = AdConfig.getServerConfig()
            if (serverConfig?.buttonSettings != null && serverConfig.buttonSettings.size > 1) {
                // 下标1对应数组的第2个元素，即外置模式的标1按钮
                val button1 = serverConfig.buttonSettings[1]
                val isEnabled = button1?.enabled == 1
                Log.d("AdsActivity3", "从服务器配置获取下标 1 按钮启用状态：$isEnabled")
                return isEnabled
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "检查按钮启用状态异常", e)
        }
        
        // 默认返回false，不启用按钮
        return false
    }
    /**
     * Runs three gates in order: the cooldown flag, the completion check, then the press animation
     * and the ad request. A click rejected by either check changes no state.
     */
    private fun handleAdClick() {
        // 检查按钮是否正在冷却中
        if (isButtonCooldown) {
            Log.d("AdsActivity3", "按钮正在冷却中，忽略点击")
            return
        }
        
        // 检查是否已经完成所有广告
        val totalAds = AdConfig.getServerNumberOfAds()
        // This uses the raw server count with no default of 3. Once watchedCount reaches it, clicks
        // do nothing until InMain() leaves.
        if (watchedCount >= totalAds) {
            Log.d("AdsActivity3", "已完成所有广告，忽略点击")
            return
        }
        
        Log.d("AdsActivity3", "用户点击看广告按钮")
        
        // 播放按钮点击动画
        if (::button.isInitialized) {
            animateButtonPress()
        }
        
        // 展示真实的激励视频广告
        showRealRewardVideoAd()
    }

    /**
     * Both scales pivot on the center of the button. The second starts 100 ms later and returns
     * the size to 0.95 → 1, so a full press lasts about 200 ms.
     */
    private fun animateButtonPress() {
        val scaleDown = ScaleAnimation(
            1f, 0.95f, 1f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
        }

        val scaleUp = ScaleAnimation(
            0.95f, 1f, 0.95f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
            startOffset = 100
        }

        val animationSet = AnimationSet(true).apply {
            addAnimation(scaleDown)
            addAnimation(scaleUp)
        }
        button.startAnimation(animationSet)
    }

    /**
     * 展示真实的激励视频广告
     */
    private fun showRealRewardVideoAd() {
        Log.d("AdsActivity3", "开始展示真实激励视频广告")
        
        try {
            val sdkMgr = TakuSDKMgr.getInstance()
            val totalAds = AdConfig.getServerNumberOfAds()
            if (watchedCount >= totalAds) {
                // 已完成所有广告，立即跳转
                InMain()
            }
            // 设置激励视频广告回调
            sdkMgr.setRewardVideoCallback(object : TakuSDKMgr.RewardVideoCallback {
                override fun onAdLoaded() {
                    Log.d("AdsActivity3", "激励视频广告加载成功")
                }
                
                override fun onAdLoadFailed(errorCode: String?, errorMsg: String?) {
                    Log.e("AdsActivity3", "激励视频广告加载失败：$errorCode - $errorMsg")
                    // 广告加载失败，显示提示让用户重试
                    runOnUiThread {
                        // 不启动冷却，不增加进度，让用户可以再次点击
                    }
                }
                
                override fun onAdPlayStart(placementId: String?) {
                    Log.d("AdsActivity3", "激励视频广告开始播放：$placementId")
                }

                override fun onAdPlayEnd(placementId: String?) {
                    Log.d("AdsActivity3", "激励视频广告播放结束：$placementId")
                    // 广告播放结束，不需要启动冷却（会在用户关闭广告时启动）
                }
                
                override fun onAdPlayFailed(placementId: String?, errorCode: String?, errorMsg: String?) {
                    Log.e("AdsActivity3", "激励视频广告播放失败：$placementId, $errorCode - $errorMsg")
                    // 广告播放失败，显示提示让用户重试
                    runOnUiThread {
                        // 不启动冷却，不增加进度，让用户可以再次点击
                    }
                }
                
                override fun onAdClosed(placementId: String) {
                    Log.d("AdsActivity3", "激励视频广告已关闭：$placementId")
                    // 广告关闭后启动按钮冷却
                    startButtonCooldown()
                    
                    showOutAdsBackInterstitial()
                }
                
                // onReward raises watchedCount. onAdClosed later reads watchedCount in
                // showOutAdsBackInterstitial(), so completion depends on the reward arriving before
                // the close.
                override fun onReward(placementId: String) {
                    Log.d("AdsActivity3", "激励视频广告获得奖励：$placementId")
                    // 增加计数
                    watchedCount++
                    // 更新进度显示
                    updateText() // 这会更新进度点
                    
                    // 如果是第一个广告，刷新进度条
                    if (watchedCount == 1) {
                        // updateText above runs on whichever thread delivers onReward. This block
                        // goes through runOnUiThread, which runs at once when already on the main
                        // thread.
                        runOnUiThread {
                            // 隐藏进度条容器
                            progressBarTitleContainer.visibility = View.GONE
                            progressBarContainer.visibility = View.GONE
                            updateProgressBar()
                            Log.d("AdsActivity3", "已观看第一个广告，显示进度条和提示")
                        }
                    }
                }
                
                override fun onSkippedVideo(placementId: String?) {
                    Log.d("AdsActivity3", "激励视频广告被跳过：$placementId")
                }
            })
            
            // 展示激励视频广告，外置模式下直接显示
            val success = sdkMgr.showRewardVideoAd(
                this, 
                AdTriggerPoint.REWARDED_OUT, 
                true,  // 外置模式，直接显示
                watchedCount + 1,
                if(watchedCount+1 < totalAds)0 else 1
            )
            if (!success) {
                Log.w("AdsActivity3", "广告未准备好，无法显示")
                // 广告未准备好，显示提示
                runOnUiThread {
                    // 不启动冷却，不增加进度，让用户可以再次点击
                }
            }
        } catch (e: Exception) {
            Log.e("AdsActivity3", "展示激励视频广告异常", e)
            // 发生异常，显示提示让用户重试
            runOnUiThread {
                // 不启动冷却，不增加进度，让用户可以再次点击
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Removing the pending tick stops the countdown from touching the button after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cooldownRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 检查URL是否有效
     */
    private fun isValidImageUrl(url: String): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        return try {
            // 检查URL是否包含常见图片扩展名或HTTP协议
            val lowerUrl = url.lowercase()
            val hasValidFormat = lowerUrl.contains("http://") ||
                               lowerUrl.contains("https://") ||
                               lowerUrl.contains(".jpg") ||
                               lowerUrl.contains(".jpeg") ||
                               lowerUrl.contains(".png") ||
                               lowerUrl.contains(".gif") ||
                               lowerUrl.contains(".webp")

            Log.d("AdsActivity3", "URL验证结果: $hasValidFormat, URL: $url")
            hasValidFormat
        } catch (e: Exception) {
            Log.e("AdsActivity3", "URL验证异常: ${e.message}")
            false
        }
    }

    /**
     * 检查ImageView状态
     */
    private fun checkImageViewState() {
        try {
            Log.d("AdsActivity3", "=== ImageView状态检查 ===")
            Log.d("AdsActivity3", "ImageView可见性: ${backgroundImageView.visibility}")
            Log.d("AdsActivity3", "ImageView宽度: ${backgroundImageView.width}")
            Log.d("AdsActivity3", "ImageView高度: ${backgroundImageView.height}")
            Log.d("AdsActivity3", "ImageView是否已附着: ${backgroundImageView.isAttachedToWindow}")

            val background = backgroundImageView.background
            val drawable = backgroundImageView.drawable

            Log.d("AdsActivity3", "Background对象: $background")
            Log.d("AdsActivity3", "Drawable对象: $drawable")
            Log.d("AdsActivity3", "Drawable是否为空: ${drawable == null}")

            if (drawable != null) {
                Log.d("AdsActivity3", "Drawable类型: ${drawable.javaClass.simpleName}")
                Log.d("AdsActivity3", "Drawable是否有效: ${drawable.isVisible}")
                Log.d("AdsActivity3", "Drawable透明度: ${drawable.alpha}")
            }

            // 检查ImageView的父布局
            val parent = backgroundImageView.parent
            Log.d("AdsActivity3", "父布局类型: ${parent?.javaClass?.simpleName}")
            Log.d("AdsActivity3", "ImageView Z轴值: ${backgroundImageView.z}")

            val parentGroup = parent as? ViewGroup
            Log.d("AdsActivity3", "兄弟视图数量: ${parentGroup?.childCount ?: 0}")

            Log.d("AdsActivity3", "=== ImageView状态检查结束 ===")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "检查ImageView状态时发生异常", e)
        }
    }
    
    /**
     * 展示外置模式下独立的插屏广告
     */
    private fun showOutAdsBackInterstitial() {
        Log.d("AdsActivity3", "=== 检查外置模式进入主页插屏广告 ===")
        
        // 外置模式下检查组合插屏开关：关闭时不展示插屏，直接执行下一步流程
        if (!AdConfig.isCombineInterstitialEnabled()) {
            Log.d("AdsActivity3", "组合插屏已关闭，不展示插屏广告，直接进入主页")
            
            // 检查是否已完成所有广告
            val totalAds = AdConfig.getServerNumberOfAds()
            if (watchedCount >= totalAds) {
                // 已完成所有广告，进入主页
                InMain()
            } else {
                // 还需要观看更多广告，继续观看流程
                Log.d("AdsActivity3", "继续观看广告，当前：$watchedCount, 目标：$totalAds")
            }
            return
        }

        
        try {
            // 在展示插屏广告前获取并设置回调
            val sdkMgr = TakuSDKMgr.getInstance()
            // Every path out of the interstitial (load failure, close, exception) applies the same
            // rule: go to the main page only when watchedCount has reached the server count.
            sdkMgr.setInterstitialCallback(object : TakuSDKMgr.InterstitialCallback {
                override fun onAdLoaded() {
                    Log.d("AdsActivity3", "外置模式插屏广告加载成功，准备显示")
                }
                
                override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                    Log.e("AdsActivity3", "外置模式插屏广告加载失败：$errorCode - $errorMsg")
                    // 找不到广告，检查是否已完成所有广告
                    val totalAds = AdConfig.getServerNumberOfAds()
                    if (watchedCount >= totalAds) {
                        // 已完成所有广告，进入主页
                        InMain()
                    } else {
                        // 还需要观看更多广告，继续观看流程
                        Log.d("AdsActivity3", "插屏加载失败，继续观看广告，当前：$watchedCount, 目标：$totalAds")
                    }
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告被点击：$placementId")
                }
                
                override fun onAdShow(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告开始展示：$placementId")
                }
                
                override fun onAdClosed(placementId: String) {
                    Log.d("AdsActivity3", "外置模式插屏广告已关闭：$placementId")
                    // 插屏广告关闭后，检查是否已完成所有广告
                    val totalAds = AdConfig.getServerNumberOfAds()
                    if (watchedCount >= totalAds) {
                        // 已完成所有广告，进入主页
                        InMain()
                    } else {
                        // 还需要观看更多广告，继续观看流程
                        Log.d("AdsActivity3", "继续观看广告，当前：$watchedCount, 目标：$totalAds")
                    }
                }
            })
            
            Log.d("AdsActivity3", "准备调用 showInterstitialAd 展示外置插屏")
            // 外置模式下，直接展示插屏
            sdkMgr.showInterstitialAd(
                this,
                AdTriggerPoint.INTER_OUT,
                true, // 外置模式
                watchedCount, // 传递当前已观看次数
                if (watchedCount >= AdConfig.getServerNumberOfAds()) 1 else 0 // 已完成最后一次后置广告
            )
        } catch (e: Exception) {
            // 发生异常，检查是否已完成所有广告
            val totalAds = AdConfig.getServerNumberOfAds()
            if (watchedCount >= totalAds) {
                // 已完成所有广告，进入主页
                InMain()
            } else {
                Log.d("AdsActivity3", "继续观看广告，当前：$watchedCount, 目标：$totalAds (异常处理)")
            }
        }
    }

    /**
     * 进入主页
     */
    private fun InMain() {
        Log.d("AdsActivity3", "已完成所有广告观看，准备跳转到主页展示插屏广告 (异常处理)")
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", true)
        startActivity(intent)
        finish()
    }
    
    /**
     * 启动按钮冷却
     */
    private fun startButtonCooldown() {
        val cooldownSeconds = AdConfig.getServerButtonCooldown()
        Log.d("AdsActivity3", "=== 开始按钮冷却检查 ===")
        Log.d("AdsActivity3", "配置的冷却时间：${cooldownSeconds}秒")
        
        // A value of 0 or less skips the cooldown, so the flag stays false and the next click is
        // accepted at once.
        if (cooldownSeconds > 0) {
            isButtonCooldown = true
            
            // 禁用按钮
            button.isEnabled = false
            button.alpha = 0.5f
            
            // 验证按钮状态
            Log.d("AdsActivity3", "按钮已禁用，isEnabled=${button.isEnabled}, alpha=${button.alpha}")
            
            Log.d("AdsActivity3", "开始按钮冷却，时长：${cooldownSeconds}秒")
            
            // 创建倒计时任务
            cooldownRunnable = object : Runnable {
                // Each runnable keeps its own countdown value, taken from the configured seconds
                // when the cooldown starts.
                private var remainingSeconds = cooldownSeconds
                
                override fun run() {
                    if (remainingSeconds > 0) {
                        remainingSeconds--
                        Log.d("AdsActivity3", "冷却倒计时：剩余 ${remainingSeconds}秒")
                        // 继续倒计时
                        handler.postDelayed(this, 1000)
                    } else {
                        Log.d("AdsActivity3", "冷却时间到，结束冷却")
                        // 冷却结束
                        endButtonCooldown()
                    }
                }
            }
            
            // 开始倒计时
            handler.post(cooldownRunnable!!)
            Log.d("AdsActivity3", "倒计时 Runnable 已启动")
        } else {
            Log.d("AdsActivity3", "冷却时间为 0 或未配置，不禁用按钮")
        }
    }
    
    /**
     * 结束按钮冷却
     */
    private fun endButtonCooldown() {
        isButtonCooldown = false
        button.isEnabled = true
        button.alpha = 1f
        cooldownRunnable = null
        Log.d("AdsActivity3", "按钮冷却结束")
    }

    /**
     * 上报进入前置广告页面行为
     */
    private fun reportEnterPreAdPage() {
        try {
            UserBehaviorTracker.getInstance().trackBehavior(
                UserBehaviorTracker.TriggerPoint.USER_INFO_PREAD_PAGE2,
                UserBehaviorTracker.BehaviorModule.OTHER,
                UserBehaviorTracker.BehaviorType.USER_INTO,
                "外置广告页面",
                UserBehaviorTracker.BehaviorTargetType.PAGE,
                "外置模式",
                "进入前置广告页面",
                null,
                null,
                null,
                null
            )
            Log.d("AdsActivity3", "已上报进入前置广告页面行为")
        } catch (e: Exception) {
            Log.e("AdsActivity3", "上报进入前置广告页面异常", e)
        }
    }
}
