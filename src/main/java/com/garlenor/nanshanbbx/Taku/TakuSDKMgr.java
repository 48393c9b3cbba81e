/*
 * Singleton that initialises the Taku ad SDK and loads, shows and reports rewarded video,
 * interstitial, banner and native ads, passing splash calls on to TakuSplashManager. Rewarded and
 * interstitial ads each keep one current ad, its placement, a caller callback, and a ShowContext
 * holding report parameters and a weakly held activity that waits for loading to finish. A show
 * call first stores the parameters, then either shows at once or records the activity and loads.
 * Each close reports the event, clears the callback and loads again for the same placement, so the
 * callback must be set again before the next show. All reports share one process-wide groupId.
 */
package com.garlenor.nanshanbbx.Taku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.garlenor.nanshanbbx.AdBehaviorReporter;
import com.garlenor.nanshanbbx.R;
import com.garlenor.nanshanbbx.utils.AdTriggerPoint;
import com.garlenor.nanshanbbx.utils.Tools;

import java.lang.ref.WeakReference;

/**
 * Taku 广告统一管理：SDK 初始化、开屏（交给 TakuSplashManager）、激励视频、插屏、Banner、原生。
 * 每种广告的展示、点击、关闭都通过 AdBehaviorReporter 上报。
 * 全屏广告（激励视频、插屏）的回调只服务一次展示：关闭后即清除，避免回调到已离开的页面。
 */
public class TakuSDKMgr {
    private static final String TAG = "TakuSDKMgr";
    private static final String APP_ID = "nanshanbbx";
    private static final String APP_KEY = "nanshanbbx";

    // 上报用的广告类型（开屏为 2，由 TakuSplashManager / SplashAdShowActivity 上报）
    private static final int AD_TYPE_REWARD = 1;
    /**
     * These ad-type and behaviour numbers are passed unchanged to AdBehaviorReporter.
     */
    private static final int AD_TYPE_INTERSTITIAL = 3;
    private static final int AD_TYPE_BANNER = 4;
    private static final int AD_TYPE_NATIVE = 5;
    // 上报用的行为类型
    static final int BEHAVIOR_SHOW = 2;
    static final int BEHAVIOR_CLOSE = 4;
    static final int BEHAVIOR_CLICK = 5;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TakuSDKMgr instance;

    public static TakuSDKMgr getInstance() {
        if (instance == null) {
            synchronized (TakuSDKMgr.class) {
                // Checked again inside the lock, so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new TakuSDKMgr();
                }
            }
        }
        return instance;
    }

    public interface SplashCallback {
        void onAdShow();
        void onAdClicked(String placementId);
        void onAdDismissed(String placementId);
    }

    public interface RewardVideoCallback {
        void onAdLoaded();
        void onAdLoadFailed(String errorCode, String errorMsg);
        void onAdPlayStart(String placementId);
        void onAdPlayEnd(String placementId);
        void onAdPlayFailed(String placementId, String errorCode, String errorMsg);
        void onAdClosed(String placementId);
        void onReward(String placementId);
        void onSkippedVideo(String placementId);
    }

    public interface InterstitialCallback {
        void onAdLoaded();
        void onAdLoadFailed(String errorCode, String errorMsg);
        void onAdClicked(String placementId);
        void onAdShow(String placementId);
        void onAdClosed(String placementId);
    }

    public interface NativeCallback {
        void onAdLoaded();
        void onAdLoadFailed(String errorCode, String errorMsg);
        void onAdShow(String placementId);
        void onAdClicked(String placementId);
    }

    /** 一次全屏广告展示的上报参数，以及等广告加载完成后要展示它的页面 */
    private static class ShowContext {
        AdTriggerPoint triggerPoint;
        boolean outMode;
        int adIndex;
        int isLastAd;
        String adRequestId;
        WeakReference<Activity> pendingActivity;

        /**
         * Does not touch adRequestId or pendingActivity; loading sets the first and a deferred
         * show sets the second.
         */
        void set(AdTriggerPoint triggerPoint, boolean outMode, int adIndex, int isLastAd) {
            this.triggerPoint = triggerPoint;
            this.outMode = outMode;
            this.adIndex = adIndex;
            this.isLastAd = isLastAd;
        }

        /**
         * Hands out the waiting activity at most once, because the reference is cleared whatever
         * the outcome. A collected, finishing or destroyed activity yields null, so no ad is shown
         * on a page that is being closed.
         */
        Activity takePending() {
            Activity activity = pendingActivity == null ? null : pendingActivity.get();
            pendingActivity = null;
            return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
        }
    }

    // 同一进程内的所有广告上报共用一个 groupId
    private final String groupId = Tools.generateGroupId();
    /**
     * Always the application context, so the singleton does not keep any activity alive; every
     * load refreshes it.
     */
    private Context appContext;

    private ATRewardVideoAd rewardVideoAd;
    private String rewardPlacementId;
    private RewardVideoCallback rewardVideoCallback;
    private final ShowContext rewardShow = new ShowContext();

    private ATInterstitial interstitialAd;
    private String interstitialPlacementId;
    private InterstitialCallback interstitialCallback;
    private final ShowContext interstitialShow = new ShowContext();

    /**
     * The most recently loaded native ad; each successful native load replaces it.
     */
    private NativeAd nativeAd;

    private TakuSDKMgr() {}

    public void initSDK(Context context) {
        // Stored before the init check, so a repeated call still updates the context, while
        // ATSDK.init itself runs only if the SDK is not yet initialised.
        appContext = context.getApplicationContext();
        if (ATSDK.isInited()) {
            return;
        }
        ATSDK.init(appContext, APP_ID, APP_KEY);
        Log.d(TAG, "Taku SDK 初始化完成");
    }

    public String getGroupId() {
        return groupId;
    }

    // ================= 开屏 =================

    public void preloadSplashAd(Context context) {
        TakuSplashManager.getInstance().preloadSplashAd(context);
    }

    public ATSplashAd getPreloadedSplashAd() {
        return TakuSplashManager.getInstance().getPreloadedSplashAd();
    }

    public void clearSplashAd() {
        TakuSplashManager.getInstance().clearSplashAd();
    }

    // ================= 激励视频 =================

    public void setRewardVideoCallback(RewardVideoCallback callback) {
        this.rewardVideoCallback = callback;
    }

    public void loadRewardVideoAd(Context context, String placementId) {
        appContext = context.getApplicationContext();
        // Reloading is skipped only when an ad for this same placement is already ready; a null
        // placement always leads to a new load.
        if (rewardVideoAd != null && rewardVideoAd.isAdReady() && placementId != null && placementId.equals(rewardPlacementId)) {
            Log.d(TAG, "激励视频已就绪，跳过加载：" + placementId);
            return;
        }
        if (rewardVideoAd != null) {
            // Detaches the old ad's listener, so late events from it cannot reach the shared
            // callback or take the activity waiting for the new ad.
            rewardVideoAd.setAdListener(null);
        }
        Log.d(TAG, "开始加载激励视频：" + placementId);
        rewardPlacementId = placementId;
        // A fresh request id for each load; every report for the ad created here uses it.
        rewardShow.adRequestId = Tools.generateGroupId();
        ATRewardVideoAd ad = new ATRewardVideoAd(appContext, placementId);
        ad.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "激励视频加载成功");
                if (rewardVideoCallback != null) rewardVideoCallback.onAdLoaded();
                // If show was called before the ad was ready, the ad is shown now on that
                // activity; takePending clears the activity so this happens only once.
                Activity pending = rewardShow.takePending();
                if (pending != null) ad.show(pending);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e(TAG, "激励视频加载失败：" + adError.getFullErrorInfo());
                // Discards the waiting activity, so a later successful load does not show an ad to
                // it.
                rewardShow.takePending();
                if (rewardVideoCallback != null) rewardVideoCallback.onAdLoadFailed(adError.getCode(), adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo info) {
                Log.d(TAG, "激励视频开始播放：" + info.getPlacementId());
                report(AD_TYPE_REWARD, BEHAVIOR_SHOW, info, rewardShow);
                if (rewardVideoCallback != null) rewardVideoCallback.onAdPlayStart(info.getPlacementId());
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                if (rewardVideoCallback != null) rewardVideoCallback.onAdPlayEnd(info.getPlacementId());
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
                report(AD_TYPE_REWARD, BEHAVIOR_CLICK, info, rewardShow);
            }

            @Override
            public void onReward(ATAdInfo info) {
                Log.d(TAG, "激励视频发放奖励：" + info.getPlacementId());
                if (rewardVideoCallback != null) rewardVideoCallback.onReward(info.getPlacementId());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo info) {
                Log.d(TAG, "激励视频关闭：" + info.getPlacementId());
                report(AD_TYPE_REWARD, BEHAVIOR_CLOSE, info, rewardShow);
                // The callback is copied and cleared before being invoked, so a new callback set
                // inside onAdClosed is kept, not wiped.
                RewardVideoCallback callback = rewardVideoCallback;
                rewardVideoCallback = null;
                if (callback != null) callback.onAdClosed(info.getPlacementId());
                // 预加载下一个
                loadRewardVideoAd(appContext, rewardPlacementId);
            }
        });
        rewardVideoAd = ad;
        ad.load();
    }

    /**
     * 已就绪则立即展示；否则加载，加载完成后展示。没有广告位时返回 false。
     */
    public boolean showRewardVideoAd(Activity activity, AdTriggerPoint triggerPoint, boolean outMode, int adIndex, int isLastAd) {
        // Report parameters are stored before either path, so an immediate show and a deferred
        // show report with the same values.
        rewardShow.set(triggerPoint, outMode, adIndex, isLastAd);
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            Log.d(TAG, "展示激励视频，触发点：" + triggerPoint.getValue());
            rewardVideoAd.show(activity);
            return true;
        }
        // Falls back to the "All" placement from resources when no rewarded ad has been loaded
        // yet.
        String placementId = rewardPlacementId != null && !rewardPlacementId.isEmpty()
                ? rewardPlacementId : PlacementIdUtil.getRewardedVideoPlacements(activity).get("All");
        if (placementId == null || placementId.isEmpty()) {
            Log.w(TAG, "激励视频广告位为空，无法展示");
            return false;
        }
        Log.d(TAG, "激励视频未就绪，加载完成后展示");
        // The activity is held weakly, so a page closed during loading can be collected, and
        // takePending then yields null.
        rewardShow.pendingActivity = new WeakReference<>(activity);
        loadRewardVideoAd(activity, placementId);
        // Returns true even though the ad appears only after loading succeeds; a failure is
        // reported through onAdLoadFailed instead.
        return true;
    }

    // ================= 插屏 =================

    public void setInterstitialCallback(InterstitialCallback callback) {
        this.interstitialCallback = callback;
    }

    public void loadInterstitialAd(Context context, String placementId) {
        appContext = context.getApplicationContext();
        if (interstitialAd != null && interstitialAd.isAdReady() && placementId != null && placementId.equals(interstitialPlacementId)) {
            Log.d(TAG, "插屏已就绪，跳过加载：" + placementId);
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
        Log.d(TAG, "开始加载插屏：" + placementId);
        interstitialPlacementId = placementId;
        interstitialShow.adRequestId = Tools.generateGroupId();
        ATInterstitial ad = new ATInterstitial(appContext, placementId);
        ad.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.d(TAG, "插屏加载成功");
                if (interstitialCallback != null) interstitialCallback.onAdLoaded();
                Activity pending = interstitialShow.takePending();
                if (pending != null) ad.show(pending);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e(TAG, "插屏加载失败：" + adError.getFullErrorInfo());
                // Only when a show was waiting is the callback cleared, since that show has ended;
                // a failed preload with no waiting page keeps the callback for the next attempt.
                boolean hadPendingShow = interstitialShow.takePending() != null;
                InterstitialCallback callback = interstitialCallback;
                if (hadPendingShow) interstitialCallback = null;
                if (callback != null) callback.onAdLoadFailed(adError.getCode(), adError.getDesc());
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo info) {
                Log.d(TAG, "插屏展示：" + info.getPlacementId());
                report(AD_TYPE_INTERSTITIAL, BEHAVIOR_SHOW, info, interstitialShow);
                if (interstitialCallback != null) interstitialCallback.onAdShow(info.getPlacementId());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo info) {
                report(AD_TYPE_INTERSTITIAL, BEHAVIOR_CLICK, info, interstitialShow);
                if (interstitialCallback != null) interstitialCallback.onAdClicked(info.getPlacementId());
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo info) {
                Log.d(TAG, "插屏关闭：" + info.getPlacementId());
                report(AD_TYPE_INTERSTITIAL, BEHAVIOR_CLOSE, info, interstitialShow);
                InterstitialCallback callback = interstitialCallback;
                interstitialCallback = null;
                if (callback != null) callback.onAdClosed(info.getPlacementId());
                // 预加载下一个
                loadInterstitialAd(appContext, interstitialPlacementId);
            }
        });
        interstitialAd = ad;
        ad.load();
    }

    /**
     * 已就绪则立即展示；否则加载，加载完成后展示（失败时回调 onAdLoadFailed）。
     */
    public void showInterstitialAd(Activity activity, AdTriggerPoint triggerPoint, boolean outMode, int adIndex, int isLastAd) {
        // Parameters are stored first so that both the immediate and the deferred path report with
        // them.
        interstitialShow.set(triggerPoint, outMode, adIndex, isLastAd);
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            Log.d(TAG, "展示插屏，触发点：" + triggerPoint.getValue());
            interstitialAd.show(activity);
            return;
        }
        Log.d(TAG, "插屏未就绪，加载完成后展示，触发点：" + triggerPoint.getValue());
        interstitialShow.pendingActivity = new WeakReference<>(activity);
        // Falls back to the interstitial string resource when no interstitial has been loaded yet.
        String placementId = interstitialPlacementId != null && !interstitialPlacementId.isEmpty()
                ? interstitialPlacementId : PlacementIdUtil.getInterstitialPlacementId(activity);
        loadInterstitialAd(activity, placementId);
    }

    // ================= Banner =================

    public ATBannerView createBannerAd(Activity activity, String placementId, ViewGroup container, AdTriggerPoint triggerPoint) {
        // Each banner gets its own ShowContext captured by its listener, so separate banners
        // report independently; the index and last-ad flag are always 0.
        ShowContext show = new ShowContext();
        show.set(triggerPoint, false, 0, 0);
        show.adRequestId = Tools.generateGroupId();
        ATBannerView bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(placementId);
        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                Log.d(TAG, "Banner 加载成功：" + placementId);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(TAG, "Banner 加载失败：" + adError.getFullErrorInfo());
            }

            @Override
            public void onBannerShow(ATAdInfo info) {
                report(AD_TYPE_BANNER, BEHAVIOR_SHOW, info, show);
            }

            @Override
            public void onBannerClicked(ATAdInfo info) {
                report(AD_TYPE_BANNER, BEHAVIOR_CLICK, info, show);
            }
        });
        // The container is emptied first, so it holds only this banner.
        container.removeAllViews();
        container.addView(bannerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView.loadAd();
        return bannerView;
    }

    // ================= 原生 =================

    public void loadNativeAd(Context context, NativeCallback callback) {
        String placementId = context.getString(R.string.placement_native);
        ShowContext show = new ShowContext();
        // The trigger point is fixed to NATIVE_SEARCH for every native load, whatever the caller.
        show.set(AdTriggerPoint.NATIVE_SEARCH, false, 0, 0);
        show.adRequestId = Tools.generateGroupId();
        // The one-element array lets the listener reach the ATNative created in the same
        // statement, because a Java anonymous class can capture only effectively final locals.
        ATNative[] holder = new ATNative[1];
        holder[0] = new ATNative(context, placementId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.d(TAG, "原生广告加载成功：" + placementId);
                // Overwrites the shared field, so getNativeAd returns the ad from the latest
                // successful load.
                nativeAd = holder[0].getNativeAd();
                if (nativeAd != null) {
                    nativeAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeView view, ATAdInfo info) {
                            report(AD_TYPE_NATIVE, BEHAVIOR_SHOW, info, show);
                            callback.onAdShow(info.getPlacementId());
                        }

                        @Override
                        public void onAdClicked(ATNativeView view, ATAdInfo info) {
                            report(AD_TYPE_NATIVE, BEHAVIOR_CLICK, info, show);
                            callback.onAdClicked(info.getPlacementId());
                        }
                    });
                }
                // Called even when getNativeAd returned null, so the callback has to cope with
                // there being no ad object.
                callback.onAdLoaded();
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "原生广告加载失败：" + adError.getFullErrorInfo());
                callback.onAdLoadFailed(adError.getCode(), adError.getDesc());
            }
        });
        holder[0].makeAdRequest();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    private void report(int adType, int behaviorType, ATAdInfo info, ShowContext show) {
        try {
            // A missing trigger point is reported as an empty string.
            String triggerPoint = show.triggerPoint != null ? show.triggerPoint.getValue() : "";
            AdBehaviorReporter.reportAdBehavior(
                    adType, behaviorType, groupId, show.adRequestId, info.getRequestId(), info.getPlacementId(),
                    info.getNetworkName(), info.getEcpm(),
                    triggerPoint, show.outMode, show.adIndex, show.isLastAd, info.getShowId()
            );
        } catch (Exception e) {
            // Any exception thrown while reporting is logged and swallowed, so reporting problems
            // never escape into the SDK callback that triggered them.
            Log.w(TAG, "上报广告行为失败", e);
        }
    }
}
