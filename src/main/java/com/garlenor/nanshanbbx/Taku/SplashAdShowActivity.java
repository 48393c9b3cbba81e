/*
 * Shows one splash ad when the app opens, then leaves for the next screen at most once. onCreate
 * takes the placement from the intent or from PlacementIdUtil. It then either reuses a ready ad
 * preloaded by TakuSDKMgr or starts a new load, and separately starts Pangle setup, which triggers
 * book preloading. The SDK listener callbacks decide what happens next: onAdLoaded shows the ad,
 * or defers it to onResume when the page is in the background; timeout, no-fill, show errors and
 * dismiss all end in forceJump. The flags isAdShowing and hasHandledJump are shared by these
 * callbacks, the lifecycle methods and forceJump, so navigation waits while an ad is on screen and
 * never runs twice. Show, click and close events go to AdBehaviorReporter tagged with the same
 * groupId and adRequestId.
 */
package com.garlenor.nanshanbbx.Taku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.bumptech.glide.Glide;
import com.garlenor.nanshanbbx.AdBehaviorReporter;
import com.garlenor.nanshanbbx.AdConfig;
import com.garlenor.nanshanbbx.AdsActivity3;
import com.garlenor.nanshanbbx.MainActivity;
import com.garlenor.nanshanbbx.NovelDataRepo;
import com.garlenor.nanshanbbx.PangleSDKManager;
import com.garlenor.nanshanbbx.R;
import com.garlenor.nanshanbbx.utils.Tools;

/**
 * SplashAdShowActivity - 开屏广告展示页面
 * 
 * <p>
 * 要点：
 * <ul>
 * <li>自动处理预加载或重新加载逻辑</li>
 * <li>复用 TakuSDKMgr 统一管理的广告实例</li>
 * <li>超时立即跳转，不展示兜底逻辑</li>
 * </ul>
 */
public class SplashAdShowActivity extends Activity implements ATSplashExListener {
        private static final String TAG = "SplashAdShow";

        /**
         * The ad in use: either the preloaded instance taken from TakuSDKMgr or one created here.
         * Its listener is detached in onDestroy.
         */
        ATSplashAd splashAd;
        ImageView backgroundImageView;
        FrameLayout container;

        /**
         * Set by forceJump only when it actually starts navigation; every later call then returns
         * at once.
         */
        private boolean hasHandledJump = false;

        // 标记页面是否在前台，避免后台时 onAdLoaded 调用 show 导致崩溃
        private boolean inForeground = false;

        // 标记广告 ready 的时候，页面不在前台，需要在onResume的时候展示
        private boolean needShowSplashAd = false;

        // 标记是否从启动进度页面过来的
        private boolean fromStartupProgress = false;

        // 标记广告是否正在展示中，用于防止重复调用
        private volatile boolean isAdShowing = false;

        // 标记是否已经上报过点击，防止重复上报
        private boolean hasReportedClick = false;

        // 上报用的变量
        private double currentSplashEcpm = 0.0;
        /**
         * Filled only in reportSplashShow, so click and close reports reuse the network name
         * recorded when the ad was shown.
         */
        private String splashAdNetworkId = "";
        /**
         * Generated once per onCreate, so the show, click and close reports of this screen share
         * one request id.
         */
        private String adRequestId = "";
        private String groupId = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Layout, intent flag, background image and SDK init share one try; any exception
                // skips the ad entirely. isAdShowing is still false at this point, so forceJump
                // navigates.
                try {
                        setContentView(R.layout.splash_ad_show);

                        // 检查是否从启动进度页面过来
                        Intent intent = getIntent();
                        fromStartupProgress = intent.getBooleanExtra("from_startup", false);

                        backgroundImageView = findViewById(R.id.splash_background_image);
                        container = findViewById(R.id.splash_ad_container);
                        loadSplashBackgroundImage();

                        // 先初始化 TakuSDK
                        TakuSDKMgr.getInstance().initSDK(this);

                } catch (Exception e) {
                        forceJump();
                        return;
                }
                // 获取开屏广告位
                String placementId = getIntent().getStringExtra("placementId");
                if (placementId == null || placementId.isEmpty()) {
                        try {
                                java.util.Map<String, String> placements = PlacementIdUtil.getSplashPlacements(this);
                                if (placements != null) {
                                        placementId = placements.get("All");
                                }
                        } catch (Exception e) {
                                // 获取失败，直接跳转
                                forceJump();
                                return;
                        }

                }
                // 检查是否启用开屏广告
                if (!AdConfig.isSplashAdsEnabled() || placementId == null || placementId.isEmpty()) {
                        forceJump();
                        return;
                }

                // 初始化上报信息
                groupId = TakuSDKMgr.getInstance().getGroupId();
                adRequestId = Tools.generateGroupId();

                // 1. 尝试复用预加载的广告
                ATSplashAd preloadedAd = TakuSDKMgr.getInstance().getPreloadedSplashAd();
                // A preloaded ad is reused only if it is already ready; one that exists but is not
                // ready is ignored and a fresh ATSplashAd is loaded instead.
                if (preloadedAd != null && preloadedAd.isAdReady()) {
                        Log.i(TAG, "Using ready preloaded ad.");
                        splashAd = preloadedAd;
                        // 关键：重新绑定 Listener 到当前 Activity，否则回调不到
                        splashAd.setAdListener(this);
                        // Called from onCreate, before onResume has set inForeground; showSplashAd
                        // does not check that flag, so the ready preloaded ad is shown right away.
                        showSplashAd();
                } else {
                // 2. 预加载不存在或未就绪，触发新的加载
                        Log.i(TAG, "Loading new splash ad.");
                        // This Activity is both the context and the listener, so all load results
                        // arrive in the callbacks below; 15000 is passed to the SDK as the load
                        // timeout value.
                        splashAd = new ATSplashAd(this, placementId, this, 15000);
                        splashAd.loadAd();
                }

                // 3. 初始化 Pangle SDK，成功后触发书籍预加载
                long preloadStart = System.currentTimeMillis();
                Log.i(TAG, "=== [书籍预加载] 广告开始时间: " + preloadStart + "ms ===");
                // Runs whichever ad path was taken and does not wait for the ad. On success, book
                // preloading starts with this Activity as context, whether or not the screen is
                // still open by then.
                PangleSDKManager.INSTANCE.initAndStartForJava(this, success -> {
                        long elapsed = System.currentTimeMillis() - preloadStart;
                        Log.i(TAG, "=== [书籍预加载] Pangle SDK ready: " + success + " | 耗时: " + elapsed + "ms | 广告开始至今: " + elapsed + "ms ===");
                        if (success) {
                                Log.i(TAG, "=== [书籍预加载] 触发 startPreload ===");
                                NovelDataRepo.INSTANCE.startPreload(this);
                        } else {
                                Log.i(TAG, "=== [书籍预加载] SDK 初始化失败，跳过 ===");
                        }
                });
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Set before the early return, so onAdLoaded sees the page as in front even while
                // an ad is on screen.
                inForeground = true;

                // 如果广告正在展示中，忽略所有 onResume 触发的重复显示逻辑
                if (isAdShowing) {
                        Log.d(TAG, "Ad is already showing, ignore onResume");
                        return;
                }

                // 如果广告之前加载完成但不在前台，现在进入前台时显示
                if (needShowSplashAd && splashAd != null && splashAd.isAdReady()) {
                        needShowSplashAd = false;
                        showSplashAd();
                }
        }

        @Override
        protected void onPause() {
                super.onPause();
                // From here on, onAdLoaded defers display instead of calling show.
                inForeground = false;
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Removing the ad views and detaching the listener keep late SDK callbacks from
                // touching this finished Activity.
                if (container != null) {
                        container.removeAllViews();
                }
                if (splashAd != null) {
                        splashAd.setAdListener(null);
                }
                // 清空 TakuSdk 缓存，防止出现多次回调
                TakuSDKMgr.getInstance().clearSplashAd();
        }

        private void loadSplashBackgroundImage() {
                // Loads a server-provided background image center-cropped into the layout's image
                // view. The view is made visible only when a non-empty URL exists, and any failure
                // is swallowed so the ad flow continues.
                try {
                        String openScreenImageUrl = AdConfig.getServerOpenScreenImage();
                        if (openScreenImageUrl != null && !openScreenImageUrl.isEmpty()) {
                                Glide.with(this)
                                                .load(openScreenImageUrl)
                                                .centerCrop()
                                                .into(backgroundImageView);
                                backgroundImageView.setVisibility(View.VISIBLE);
                        }
                } catch (Exception e) {
                        // 加载失败，继续
                }
        }

        private void showSplashAd() {
                // Returns quietly when the screen is closing or views are missing; a later
                // callback can still reach forceJump.
                if (isFinishing() || isDestroyed() || splashAd == null || container == null) {
                        return;
                }
                try {
                        Log.i(TAG, "=== splashAd.show() 调用前 ===");
                        Log.i(TAG, "当前 splashAd 对象哈希：" + System.identityHashCode(splashAd));
                        // This log line calls through checkAdStatus().getATTopAdInfo(); if that
                        // throws, the catch below runs and the screen exits.
                        Log.i(TAG, "placementId: " + splashAd.checkAdStatus().getATTopAdInfo().getPlacementId());
                        Log.i(TAG, "isAdReady: " + splashAd.isAdReady());
                        Log.i(TAG, "splashAd.show() called");
                        // Set before show so that a repeated onAdLoaded or onResume does nothing
                        // and forceJump stays blocked while the SDK draws the ad.
                        isAdShowing = true; // 标记为展示中
                        splashAd.show(this, container, null, new com.anythink.core.api.ATShowConfig.Builder().build());
                } catch (Exception e) {
                        Log.e(TAG, "Show splash error: " + e.getMessage());
                        // Must be reset before forceJump, otherwise forceJump would see an ad
                        // showing, return, and leave the user on this screen.
                        isAdShowing = false; // 展示失败，立即标记为不再展示，以便后续逻辑能跳转
                        forceJump();
                }
        }

        // ================= 上报方法 =================

        /**
         * 上报开屏广告展示
         */
        private void reportSplashShow(ATAdInfo adInfo) {
                // Stores eCPM and network name in fields for later click and close reports. It
                // then sends two events with identical arguments except the behavior code: code 1
                // immediately, and TakuSDKMgr.BEHAVIOR_SHOW 50 ms later.
                try {
                        currentSplashEcpm = adInfo.getEcpm();
                        splashAdNetworkId = adInfo.getNetworkName() + "";
                        
                        Log.i(TAG, "=== 上报开屏广告展示 ===");
                        Log.i(TAG, "eCPM: " + currentSplashEcpm);
                        Log.i(TAG, "groupId: " + groupId);
                        Log.i(TAG, "adRequestId: " + adRequestId);
                        
                        // IMPRESSION (REQUEST) - 广告展示时
                        AdBehaviorReporter.reportAdBehavior(
                                2,
                                1,
                                groupId,
                                adInfo.getPlacementId(),
                                adRequestId,
                                adInfo.getPlacementId(),
                                splashAdNetworkId,
                                currentSplashEcpm,
                                "splash_load",
                                false,
                                0,
                                0,
                                adInfo.getShowId()
                        );
                        
                        // SHOW - 延迟 50ms 上报
                        container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        try {
                                                AdBehaviorReporter.reportAdBehavior(
                                                        2,
                                                        TakuSDKMgr.BEHAVIOR_SHOW,
                                                        groupId,
                                                        adInfo.getPlacementId(),
                                                        adRequestId,
                                                        adInfo.getPlacementId(),
                                                        splashAdNetworkId,
                                                        currentSplashEcpm,
                                                        "splash_load",
                                                        false,
                                                        0,
                                                        0,
                                                        adInfo.getShowId()
                                                );
                                                Log.i(TAG, "SHOW 上报完成（延时 50ms）");
                                        } catch (Exception e) {
                                                Log.w(TAG, "上报 SHOW 失败", e);
                                        }
                                }
                        }, 50);
                        
                        Log.i(TAG, "REQUEST 上报完成，SHOW 延迟 50ms 上报");
                } catch (Exception e) {
                        Log.w(TAG, "上报展示失败", e);
                }
        }

        /**
         * 上报开屏广告点击
         */
        private void reportSplashClick(ATAdInfo adInfo) {
                // eCPM is refreshed from the click's info, while the network id stays as recorded
                // at show time.
                try {
                        currentSplashEcpm = adInfo.getEcpm();
                        
                        Log.i(TAG, "=== 上报开屏广告点击 ===");
                        AdBehaviorReporter.reportAdBehavior(
                                2,
                                TakuSDKMgr.BEHAVIOR_CLICK,
                                groupId,
                                adInfo.getPlacementId(),
                                adRequestId,
                                adInfo.getPlacementId(),
                                splashAdNetworkId,
                                currentSplashEcpm,
                                "splash_load",
                                false,
                                0,
                                0,
                                adInfo.getShowId()
                        );
                        Log.i(TAG, "上报完成");
                } catch (Exception e) {
                        Log.w(TAG, "上报点击失败", e);
                }
        }

        /**
         * 上报开屏广告关闭
         */
        private void reportSplashClose(ATAdInfo adInfo) {
                // Same argument layout as the click report, only the behavior code differs; a
                // failure is logged and never blocks the dismiss handling that follows.
                try {
                        currentSplashEcpm = adInfo.getEcpm();
                        
                        Log.i(TAG, "=== 上报开屏广告关闭 ===");
                        AdBehaviorReporter.reportAdBehavior(
                                2,
                                TakuSDKMgr.BEHAVIOR_CLOSE,
                                groupId,
                                adInfo.getPlacementId(),
                                adRequestId,
                                adInfo.getPlacementId(),
                                splashAdNetworkId,
                                currentSplashEcpm,
                                "splash_load",
                                false,
                                0,
                                0,
                                adInfo.getShowId()
                        );
                        Log.i(TAG, "上报完成");
                } catch (Exception e) {
                        Log.w(TAG, "上报关闭失败", e);
                }
        }

        // --- ATSplashExListener 回调 ---

        @Override
        public void onAdLoaded(boolean isTimeout) {
                // Four outcomes: ad already showing means ignore; page in background means defer
                // to onResume; in front and ready means show; in front but not ready means leave.
                Log.i(TAG, "onAdLoaded: isTimeout=" + isTimeout);
                // 如果广告已经在展示中，忽略重复的 onAdLoaded 回调
                if (isAdShowing) {
                        Log.w(TAG, "广告正在展示中，忽略 onAdLoaded 回调");
                        return;
                }
                // 检查页面是否还在前台
                if (!inForeground) {
                        // 页面在后台，标记需要展示，等 onResume 时再显示
                        needShowSplashAd = true;
                        return;
                }
                // 页面在前台，直接显示
                if (splashAd != null && splashAd.isAdReady()) {
                        showSplashAd();
                } else {
                        // A load callback with no ready ad leaves nothing to display, so the
                        // screen exits rather than waiting.
                        forceJump();
                }
        }

        @Override
        public void onAdLoadTimeout() {
                // Load timeout and no-fill both exit at once; isAdShowing is false here, so
                // forceJump navigates.
                Log.w(TAG, "onAdLoadTimeout");
                forceJump();
        }

        @Override
        public void onNoAdError(com.anythink.core.api.AdError adError) {
                Log.w(TAG, "onNoAdError: " + adError.getFullErrorInfo());
                forceJump();
        }

        @Override
        public void onAdShow(ATAdInfo entity) {
                Log.i(TAG, "onAdShow: Splash ad displayed successfully");
                Log.i(TAG, "=== onAdShow 关键信息 ===");
                Log.i(TAG, "showId: " + entity.getShowId());
                Log.i(TAG, "placementId: " + entity.getPlacementId());
                Log.i(TAG, "ecpm: " + entity.getEcpm());
                Log.i(TAG, "networkName: " + entity.getNetworkName());

                // Set again here even though showSplashAd already set it. Clearing
                // hasReportedClick lets each impression report one click.
                isAdShowing = true; // 标记广告已展示
                hasReportedClick = false; // 重置点击上报标志
                // 上报展示
                reportSplashShow(entity);
        }

        @Override
        public void onAdClick(ATAdInfo entity) {
                Log.i(TAG, "onAdClick: Splash ad clicked");
                // 防止重复上报
                if (hasReportedClick) {
                        Log.w(TAG, "点击已上报，忽略本次点击");
                        return;
                }
                hasReportedClick = true;
                // 上报点击
                reportSplashClick(entity);
        }

        @Override
        public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo extra) {
                Log.i(TAG, "onAdDismiss: Splash ad closed");
                // Cleared before the jump is scheduled, otherwise forceJump would still be blocked
                // by the showing flag.
                isAdShowing = false; // 重置标志
                // 上报关闭
                reportSplashClose(entity);
                // 延迟一下再跳转，确保广告已完全关闭，避免时序问题
                if (container != null) {
                        // The delayed forceJump still checks hasHandledJump, so an exit that
                        // already happened elsewhere is not repeated.
                        container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        forceJump();
                                }
                        }, 100);
                } else {
                        forceJump();
                }
        }

        /**
         * Left empty: deeplink results need no action on this screen.
         */
        @Override
        public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
        }

        /**
         * Left empty: the download confirmation from the network gets no handling here.
         */
        @Override
        public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo info) {
        }

        /**
         * Single exit point for the screen. hasHandledJump makes it run at most once, however many
         * callbacks (timeout, no-ad, dismiss, show failure) reach it. While isAdShowing is true it
         * returns without setting hasHandledJump, so a later call after dismiss can still navigate.
         */
        private synchronized void forceJump() {
                // Checked before isAdShowing, so once navigation has happened nothing else in this
                // method runs.
                if (hasHandledJump)
                        return;
                // 如果广告正在展示中，不执行跳转，防止时序问题导致广告被强制关闭
                if (isAdShowing) {
                        Log.w(TAG, "forceJump blocked: Ad is currently showing.");
                        return;
                }

                hasHandledJump = true;
                Log.i(TAG, "Executing forceJump. fromStartup: " + fromStartupProgress);

                Intent intent;
                // From the startup screen, a server status type of 3 opens AdsActivity3 and any
                // other value opens MainActivity; an exception while reading the config falls back
                // to MainActivity.
                if (fromStartupProgress) {
                        // 从启动进度页面过来时，根据 status_type 决定跳转目标
                        try {
                                int statusType = AdConfig.getServerStatusType();
                                if (statusType == 3) {
                                        intent = new Intent(this, AdsActivity3.class);
                                } else {
                                        intent = new Intent(this, MainActivity.class);
                                }
                        } catch (Exception e) {
                                intent = new Intent(this, MainActivity.class);
                        }
                } else {
                        // 普通情况，直接回主页面
                        intent = new Intent(this, MainActivity.class);
                }

                // Every target gets the from_splash extra. finish then closes this screen, so Back
                // does not return to the splash.
                intent.putExtra("from_splash", true);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
        }
}
