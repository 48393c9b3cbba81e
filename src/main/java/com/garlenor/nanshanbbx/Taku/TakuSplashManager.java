/*
 * Keeps one app-wide splash ad for the placement stored under the "All" key. It loads that ad
 * ahead of time, waiting 15 seconds before a repeat load of the same placement. showSplashAd
 * either attaches a fresh listener to the ready ad or starts a fallback load. Click and dismiss
 * events from any listener send a behavior report through AdBehaviorReporter and then go to the
 * registered SplashCallback. Set the callback before events arrive. Run preloadSplashAd before
 * showSplashAd if showSplashAd should find a ready ad and return true. The older list-based state
 * is only read, trimmed and cleared here.
 */
package com.garlenor.nanshanbbx.Taku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.garlenor.nanshanbbx.AdBehaviorReporter;
import com.garlenor.nanshanbbx.AdConfig;
import com.garlenor.nanshanbbx.utils.AdTriggerPoint;
import com.garlenor.nanshanbbx.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TakuSplashManager {
    private static final String TAG = "TakuSplash";

    /**
     * Upper bound used only by removeLowestEcpmAds: the lists are trimmed only once they hold more
     * than 8 ads.
     */
    private static final int MAX_SPLASH_COUNT = 8;
    /**
     * Cap on how many low-eCPM ads one trim pass may remove.
     */
    private static final int LOAD_SPLASH_COUNT = 4;

    /**
     * Time in milliseconds of the last load that preloadSplashAd started, paired with
     * lastSplashPlacementId for the 15 second wait; clearSplashAd resets both.
     */
    private long lastSplashLoadTime = 0;
    private String lastSplashPlacementId = "";

    private static class Holder {
        /**
         * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance
         * call, with no explicit locking.
         */
        private static final TakuSplashManager INSTANCE = new TakuSplashManager();
    }

    public static TakuSplashManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * May be null, and destroy sets it back to null, so every listener checks it before forwarding
     * an event.
     */
    private TakuSDKMgr.SplashCallback splashCallback;

    public void setSplashCallback(TakuSDKMgr.SplashCallback callback) {
        this.splashCallback = callback;
    }

    /**
     * The single current ad. It comes from preloadSplashAd or from the fallback in showSplashAd,
     * whichever assigned last.
     */
    private ATSplashAd splashAd;

    /**
     * Set only by preloadSplashAd. The fallback load in showSplashAd does not renew it, so its
     * reports carry the id from the last preload, or null if no preload has run.
     */
    private String adRequestId;

    /**
     * Parallel lists kept in step by index: the ad, its loaded flag and its eCPM at the same
     * position.
     */
    private List<ATSplashAd> splashAdList = new ArrayList<>();
    private List<Boolean> splashLoadedList = new ArrayList<>();
    private List<Double> splashEcpmList = new ArrayList<>();

    /**
     * Overwritten with the event's eCPM just before each click or dismiss report.
     */
    private double currentSplashEcpm = 0;
    private String splashAdNetworkId = "";

    private TakuSplashManager() {}

    public void preloadSplashAd(Context context) {
        Log.i(TAG, ">>> 开始检查预加载开屏广告 (单实例模式)...");

        if (!AdConfig.isSplashAdsEnabled()) {
            Log.w(TAG, "开屏广告开关已关闭");
            return;
        }

        Map<String, String> placementIds = PlacementIdUtil.getSplashPlacements(context);
        // A null map or a missing "All" key ends the call with nothing loaded and the wait state
        // untouched.
        if (placementIds == null || !placementIds.containsKey("All")) {
            Log.e(TAG, "无法获取广告位 ID");
            return;
        }

        String placementId = placementIds.get("All");

        long currentTime = System.currentTimeMillis();

        // This runs before the placement comparison, so a ready ad is kept even when the placement
        // id has changed.
        if (splashAd != null && splashAd.isAdReady()) {
            Log.i(TAG, "广告已 Ready，跳过预加载");
            return;
        }

        boolean isSameId = placementId.equals(lastSplashPlacementId);
        // Example: a load at t=1000 ms and a call at t=10000 ms gives 9000 < 15000, so it is
        // skipped; a call at t=17000 ms gives 16000, so it loads. A different placement id always
        // loads.
        if (isSameId && (currentTime - lastSplashLoadTime < 15000)) {
            Log.d(TAG, "15 秒防抖期内，跳过预加载");
            return;
        }

        Log.i(TAG, "正式发起拉取，ID: " + placementId + (isSameId ? "" : " (ID 变更，强制拉取)"));
        // These are recorded when the load starts, not when it succeeds, so a failed load still
        // blocks retries of the same id for 15 seconds.
        lastSplashLoadTime = currentTime;
        lastSplashPlacementId = placementId;

        adRequestId = Tools.generateGroupId();
        // An Activity is kept as given; any other Context is swapped for its application context.
        Context activityContext = (context instanceof Activity) ? context : context.getApplicationContext();

        // The last constructor argument, 10000, is the fetch timeout in milliseconds; the fallback
        // in showSplashAd uses 5000. Replacing splashAd drops the reference to any earlier,
        // unready ad without detaching its listener.
        splashAd = new ATSplashAd(activityContext, placementId, new ATSplashExListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.i(TAG, "加载成功，超时标志：" + isTimeout);
            }

            @Override
            public void onAdLoadTimeout() {
                Log.e(TAG, "加载超时");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.e(TAG, "加载失败：" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.i(TAG, "=== 开屏广告展示 (传统单实例模式) ===");
                Log.i(TAG, "广告位 ID: " + entity.getPlacementId());
                Log.i(TAG, "showId: " + entity.getShowId());
                Log.i(TAG, "eCPM: " + entity.getEcpm());

                // handleSplashShow only logs; a show sends no behavior report, unlike a click or
                // dismiss.
                handleSplashShow(entity);

                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.i(TAG, "广告被点击");

                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();

                    currentSplashEcpm = entity.getEcpm();
                    // The report arguments match those in onAdDismiss except for the second one:
                    // BEHAVIOR_CLICK is sent on click and BEHAVIOR_CLOSE on dismiss. A failed report
                    // is logged and does not stop the callback below.
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLICK, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) {
                    Log.w(TAG, "上报点击失败", e);
                }

                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                Log.i(TAG, "广告已关闭");

                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();

                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLOSE, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) {
                    Log.w(TAG, "上报关闭失败", e);
                }

                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {}

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {}
        }, 10000);

        // The source status listener only logs each network's bidding and fill steps; it changes
        // no state.
        splashAd.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                Log.v(TAG, "Source 竞价：" + atAdInfo.getNetworkFirmId());
            }
            @Override
            public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                Log.v(TAG, "Source 竞价成功：" + atAdInfo.getNetworkFirmId());
            }
            @Override
            public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                Log.w(TAG, "Source 竞价失败：" + atAdInfo.getNetworkFirmId());
            }
            @Override
            public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                Log.v(TAG, "Source 请求：" + atAdInfo.getNetworkFirmId());
            }
            @Override
            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                Log.i(TAG, "Source 填充成功：" + atAdInfo.getNetworkFirmId());
            }
            @Override
            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                Log.w(TAG, "Source 填充失败：" + atAdInfo.getNetworkFirmId() + ", 原因：" + adError.getDesc());
            }
        });

        // Loading is asynchronous: the method returns at once, and readiness is known later
        // through isAdReady or the listener.
        splashAd.loadAd();
    }

    @Deprecated
    public void loadBatchSplashAds(Context context) {
        Log.w(TAG, "⚠️ loadBatchSplashAds 已废弃！请勿使用批量模式，改用 preloadSplashAd() 单实例模式");
    }
    
    /**
     * May return null or an ad that is still loading; callers check isAdReady, as showSplashAd
     * does.
     */
    public ATSplashAd getPreloadedSplashAd() {
        return splashAd;
    }

    @Deprecated
    public ATSplashAd getBatchSplashAd() {
        Log.w(TAG, "⚠️ getBatchSplashAd 已废弃！请勿使用批量模式，改用 getPreloadedSplashAd()");
        if (splashAdList == null || splashAdList.isEmpty()) {
            Log.w(TAG, "批量广告 List 未初始化或为空");
            return null;
        }

        // Returns the first ready ad in list order, not the one with the highest eCPM.
        for (int i = 0; i < splashAdList.size(); i++) {
            ATSplashAd ad = splashAdList.get(i);
            if (ad != null && ad.isAdReady()) {
                Log.w(TAG, "警告：发现旧批量模式的广告实例，请立即迁移到单实例模式！");
                return ad;
            }
        }
        Log.w(TAG, "没有可用的批量广告");
        return null;
    }

    /**
     * True as soon as any list entry is ready; null entries are skipped.
     */
    public boolean isBatchSplashReady() {
        if (splashAdList == null || splashAdList.isEmpty()) {
            return false;
        }

        for (ATSplashAd ad : splashAdList) {
            if (ad != null && ad.isAdReady()) {
                return true;
            }
        }
        return false;
    }

    private void removeLowestEcpmAds() {
        // Example: with 8 or fewer ads nothing happens.
        if (splashAdList.size() <= MAX_SPLASH_COUNT) {
            return;
        }

        List<AdEcpmPair> adEcpmList = new ArrayList<>();
        for (int i = 0; i < splashAdList.size(); i++) {
            // An ad with no matching eCPM entry counts as 0, so it sorts among the first to go.
            double ecpm = (i < splashEcpmList.size()) ? splashEcpmList.get(i) : 0;
            adEcpmList.add(new AdEcpmPair(i, ecpm));
        }

        // Ascending eCPM order, so the removal loop takes the cheapest ads first.
        Collections.sort(adEcpmList, new Comparator<AdEcpmPair>() {
            @Override
            public int compare(AdEcpmPair o1, AdEcpmPair o2) {
                return Double.compare(o1.ecpm, o2.ecpm);
            }
        });

        // Example: 11 ads gives min(4, 11 - 8) = 3 removals; 14 ads gives min(4, 6) = 4, leaving
        // 10.
        int removeCount = Math.min(LOAD_SPLASH_COUNT, adEcpmList.size() - MAX_SPLASH_COUNT);
        Log.i(TAG, "准备移除 " + removeCount + " 个低 eCPM 广告");

        for (int i = 0; i < removeCount; i++) {
            int indexToRemove = adEcpmList.get(i).index;
            Log.d(TAG, "移除广告 " + indexToRemove + " (eCPM: " + adEcpmList.get(i).ecpm + ")");

            // Bounds checks keep a stale index from throwing; each parallel list shrinks only when
            // it has that position.
            if (indexToRemove < splashAdList.size()) {
                ATSplashAd ad = splashAdList.get(indexToRemove);
                if (ad != null) {
                    // The listener is detached before the ad leaves the list, so a removed ad no
                    // longer reaches this manager's handlers.
                    ad.setAdListener(null);
                }
                splashAdList.remove(indexToRemove);
                if (indexToRemove < splashLoadedList.size()) {
                    splashLoadedList.remove(indexToRemove);
                }
                if (indexToRemove < splashEcpmList.size()) {
                    splashEcpmList.remove(indexToRemove);
                }
            }
        }

        Log.i(TAG, "移除完成，当前 List 大小：" + splashAdList.size());
    }

    public boolean isSplashReady() {
        // List ads are checked first, then the single preloaded ad.
        if (isBatchSplashReady()) {
            return true;
        }

        return splashAd != null && splashAd.isAdReady();
    }

    public void clearSplashAd() {
        if (splashAd != null) {
            // The listener is detached first so a late event from the discarded ad cannot fire the
            // callback.
            splashAd.setAdListener(null);
        }
        splashAd = null;
        // Resetting both wait fields lets the next preloadSplashAd load at once, even for the same
        // placement.
        lastSplashLoadTime = 0;
        lastSplashPlacementId = "";
    }

    /**
     * Returns true only when the preloaded ad is ready. In that case the method swaps in a new
     * listener and does not itself display the ad. Otherwise it starts a fallback load and returns
     * false.
     */
    public boolean showSplashAd(Activity activity, String spaceId) {
        Log.i(TAG, "尝试展示开屏广告 (单实例模式)，广告位：" + spaceId);

        ATSplashAd ad = getPreloadedSplashAd();
        if (ad != null && ad.isAdReady()) {
            Log.i(TAG, "使用预加载的广告");
            // Replaces the listener installed at load time, so from here on show, click and
            // dismiss go through setupSplashAdCallback's handlers, and load events are ignored.
            setupSplashAdCallback(ad);
            return true;
        }

        Log.i(TAG, "没有可用的预加载广告，新加载广告");
        // The Activity is used only to reach its application context.
        Context context = activity.getApplicationContext();

        // This fallback ad becomes the preloaded ad, so getPreloadedSplashAd() returns it once it
        // is ready. It always uses the application context and the spaceId passed in, not the
        // placement from PlacementIdUtil.
        ATSplashAd newAd = new ATSplashAd(context, spaceId, new ATSplashExListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.i(TAG, "新广告加载成功，超时：" + isTimeout);
            }

            @Override
            public void onAdLoadTimeout() {
                Log.e(TAG, "新广告加载超时");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.e(TAG, "新广告加载失败：" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.i(TAG, "=== 开屏广告展示 (新加载单实例模式) ===");
                Log.i(TAG, "showId: " + entity.getShowId());
                Log.i(TAG, "eCPM: " + entity.getEcpm());

                // Same show handling as the preload listener, so callbacks look the same whichever
                // path produced the ad.
                handleSplashShow(entity);

                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.i(TAG, "新广告被点击");
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();

                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLICK, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) {
                    Log.w(TAG, "上报点击失败", e);
                }
                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo info) {
                Log.i(TAG, "新广告已关闭");
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();

                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLOSE, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) {
                    Log.w(TAG, "上报关闭失败", e);
                }
                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {}
            @Override public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {}
        }, 5000);

        // Assigned before loadAd starts. A later preloadSplashAd sees an ad that is not yet ready
        // and may replace it if the 15 second wait has passed or the placement differs.
        splashAd = newAd;
        newAd.loadAd();
        // No ad is ready yet: only the load has started.
        return false;
    }

    /**
     * A null ad is ignored. The listener built here reports and forwards only show, click and
     * dismiss; its load, timeout and error methods are empty because the ad is already ready when
     * it is attached.
     */
    private void setupSplashAdCallback(ATSplashAd ad) {
        if (ad == null) {
            return;
        }
        ad.setAdListener(new ATSplashExListener() {
            @Override
            public void onAdShow(ATAdInfo entity) {
                handleSplashShow(entity);

                if (splashCallback != null) {
                    splashCallback.onAdShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    // Same arguments as the other click reports, so an ad reports the same data
                    // whichever listener it ended up with.
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLICK, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) { Log.w(TAG, "上报点击失败", e); }

                if (splashCallback != null) {
                    splashCallback.onAdClicked(entity.getPlacementId());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                try {
                    String groupId = TakuSDKMgr.getInstance().getGroupId();
                    currentSplashEcpm = entity.getEcpm();
                    AdBehaviorReporter.reportAdBehavior(
                            2, TakuSDKMgr.BEHAVIOR_CLOSE, groupId, adRequestId, entity.getRequestId(), entity.getPlacementId(),
                            splashAdNetworkId, currentSplashEcpm,
                            AdTriggerPoint.SPLASH_LOAD.getValue(), false, 0, 0, entity.getShowId()
                    );
                } catch (Exception e) { Log.w(TAG, "上报关闭失败", e); }

                if (splashCallback != null) {
                    splashCallback.onAdDismissed(entity.getPlacementId());
                }
            }

            @Override public void onAdLoaded(boolean isTimeout) { }
            @Override public void onAdLoadTimeout() { }
            @Override public void onNoAdError(AdError adError) {}
            @Override public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {}
            @Override public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {}
        });
    }

    /**
     * Null until the first preloadSplashAd reaches its load step.
     */
    public String getAdRequestId() {
        return adRequestId;
    }

    /**
     * Only logs the show id, placement and eCPM; it sends no report and changes no state.
     */
    private void handleSplashShow(ATAdInfo entity) {
        Log.d(TAG, "开屏广告展示 (showId: " + entity.getShowId() + "), 等待 Activity 层上报（避免重复）");
        Log.i(TAG, "=== handleSplashShow 被调用 ===");
        Log.i(TAG, "showId: " + entity.getShowId());
        Log.i(TAG, "placementId: " + entity.getPlacementId());
        Log.i(TAG, "ecpm: " + entity.getEcpm());
    }

    /**
     * Detaches listeners from the single ad and from every list ad, then empties the lists and
     * drops the callback. lastSplashLoadTime and lastSplashPlacementId are kept, so a
     * same-placement preload within 15 seconds is still skipped.
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd.setAdListener(null);
            splashAd = null;
        }

        if (splashAdList != null) {
            for (ATSplashAd ad : splashAdList) {
                if (ad != null) {
                    ad.setAdListener(null);
                }
            }
            splashAdList.clear();
            splashLoadedList.clear();
            splashEcpmList.clear();
        }

        splashCallback = null;
    }

    /**
     * Pairs an ad's list position with its eCPM, so sorting by eCPM still yields the index to
     * remove.
     */
    private static class AdEcpmPair {
        int index;
        double ecpm;

        AdEcpmPair(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }
}
