/*
 * Sets up the app process: in the main process only, it starts analytics, ad configuration, the
 * content and ad SDKs, the behavior trackers, activity lifecycle callbacks and a keep-alive job,
 * then runs a login. The login pairs a device ID from SmRiskUtils with an ad ID from the
 * system-info service. A background thread waits up to five seconds on a latch for both, then
 * posts the login to the main thread, or else falls back to a device-ID-only login with adId 0.
 * The static hasLoggedIn flag, checked under loginLock, is shared by both paths, so calls made
 * after a successful login return early. Static accessors expose the application instance and a
 * cached SystemInfoResponse to other code.
 */
package com.garlenor.nanshanbbx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.garlenor.nanshanbbx.Taku.PlacementIdUtil;
import com.garlenor.nanshanbbx.Taku.TakuSDKMgr;
import com.garlenor.nanshanbbx.api.model.SystemInfoResponse;
import com.garlenor.nanshanbbx.service.KeepAliveJobService;
import com.garlenor.nanshanbbx.utils.AdBehaviorTracker;
import com.garlenor.nanshanbbx.utils.SmRiskUtils;
import com.garlenor.nanshanbbx.utils.ToastBlocker;
import com.garlenor.nanshanbbx.utils.UserBehaviorTracker;

import java.util.Collections;

import kotlinx.coroutines.GlobalScope;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Cached system config for other code, written only through setSystemInfoResponse; the login
     * flow in this class keeps its own copy in a local array instead.
     */
    private static SystemInfoResponse systemInfoResponse;
    /**
     * Set to true only in the login success callback; performLogin reads it under loginLock and
     * returns early once it is true, for the rest of the process's lifetime.
     */
    private static boolean hasLoggedIn = false;
    /**
     * Monitor shared by the latch path and the fallback path so their hasLoggedIn checks and login
     * dispatches do not interleave.
     */
    private static final Object loginLock = new Object();

    /**
     * Runs in every process of the app; the instance is stored before the process check, so
     * getContext also works in secondary processes, while all SDK setup and login run only in the
     * main process.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // 保存实例，提供给其他地方使用
        instance = this;

        // 避免在非主进程中重复初始化 SDK
        if (isMainProcess()) {
            // --- 友盟 SDK 初始化 ---
            try {
                String channel = getString(R.string.channel);
                // The policy grant result is reported as true before init, which receives the
                // channel read from string resources.
                UMConfigure.submitPolicyGrantResult(this, true);
                UMConfigure.init(this, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                Log.i(TAG, "友盟 SDK 初始化完成，channel:" + channel);

                // 上报初始化事件
                // 事件格式：app_init，参数 channel
                java.util.Map<String, String> initParams = Collections.singletonMap("channel", channel);
                // Sends one app_init event whose only parameter is the channel; any failure in
                // this block is logged and the rest of startup continues.
                MobclickAgent.onEvent(this, "app_init", initParams);
                Log.i(TAG, "已上报初始化事件，channel: " + channel);
            } catch (Exception e) {
                Log.e(TAG, "友盟 SDK 初始化失败", e);
            }

            // --- 广告配置初始化 ---
            AppConfigManager.INSTANCE.init(this);

            // 加载本地广告配置
            try {
                // Runs after AppConfigManager init; a failure here is logged and does not stop the
                // SDK setup that follows.
                AdConfig.loadLocalConfig(this);
                Log.i(TAG, "本地广告配置加载完成");
            } catch (Exception e) {
                Log.e(TAG, "加载本地广告配置失败", e);
            }

            // --- Pangle SDK 初始化 ---
            PangleSDKManager.INSTANCE.initAndStart(this, (initialized) -> {
                // The callback gets whether the content SDK initialized; only on true does it
                // request the first drama page and, 100 ms later on the main thread, switch on
                // toast blocking.
                Log.d(TAG, "Pangle 内容 SDK 初始状态：" + initialized);
                if (initialized) {
                    // 触发第一页数据加载
                    DramaCacheManager.INSTANCE.fetchNextPage(GlobalScope.INSTANCE);

                    // 100ms 后强制拦截 Toast
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ToastBlocker.getInstance().forceBlockToast();
                    }, 100);
                }
                // The callback is a Kotlin function type, so the Java lambda must return null for
                // Unit.
                return null;
            });

            // --- Taku SDK 初始化和自动拉取开屏广告 ---
            try {
                // 初始化Taku SDK
                TakuSDKMgr.getInstance().initSDK(this);
                
                // 冷启动时自动拉取一次开屏广告
                TakuSDKMgr.getInstance().preloadSplashAd(this);
                
                // 预加载插屏广告
                String interstitialPlacementId = PlacementIdUtil.getInterstitialPlacementId(this);
                // A null or empty placement ID only logs a warning; an exception from init or
                // either preload goes to the single catch below, skipping whatever steps remain.
                if (interstitialPlacementId != null && !interstitialPlacementId.isEmpty()) {
                    TakuSDKMgr.getInstance().loadInterstitialAd(this, interstitialPlacementId);
                    Log.i(TAG, "已预加载插屏广告，placementId: " + interstitialPlacementId);
                } else {
                    Log.w(TAG, "插屏广告 placementId 为空，无法预加载");
                }
            } catch (Exception e) {
                Log.e(TAG, "Taku SDK 初始化失败", e);
            }

            // --- 并行获取设备ID和系统配置，然后统一登录 ---
            // 先处理设备ID和系统配置获取，然后统一执行登录流程
            initializeDeviceInfoAndSystemInfo();

            // --- 行为数据上报 Service ---
            UserBehaviorTracker.Companion.getInstance().init(this);

            // --- 广告行为追踪 Service ---
            AdBehaviorTracker.getInstance().init(this);

            // --- 监听所有Activity的生命周期，在 Activity 恢复时调用打开 APP 接口 ---
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}


                // Called on every resume of any activity, so each resume starts a new open-app
                // thread.
                @Override
                public void onActivityResumed(Activity activity) {

                    // 在后台线程中异步调用打开 APP 接口，避免阻塞主线程
                    callOpenAppAsync();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            });

            // 最后注册 ToastBlocker 来接管 Toast 拦截
            registerActivityLifecycleCallbacks(ToastBlocker.getInstance());

            // 注册内容SDK（Drama短剧）追踪
            ContentSDKIntegration.INSTANCE.registerActivityTracker(this);

            // 启动保活 JobService
            KeepAliveJobService.startKeepAliveJob(this);
        }
    }


    /**
     * 初始化设备ID和系统信息，然后统一执行登录流程
     */
    private void initializeDeviceInfoAndSystemInfo() {
        // Kept as a separate step so startup reads as fetch-then-login; all work happens in
        // getDeviceIdAndSystemInfo.
        getDeviceIdAndSystemInfo(); // 并行获取设备ID和系统信息，然后登录
    }

    /**
     * 并行获取设备ID和系统信息，完成后统一执行登录
     */
    private void getDeviceIdAndSystemInfo() {
        // 使用 CountDownLatch 等待两个异步操作完成
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(2);

        // 用于存储结果
        final String[] deviceId = {null};
        // Single-element arrays let the callbacks, which can only capture effectively final
        // locals, pass results to the waiting thread.
        final SystemInfoResponse[] sysInfo = {null};

        Log.i(TAG, "⏱️ 开始并行获取设备 ID 和系统信息...");

        // 并行任务1：获取设备ID
        SmRiskUtils smRiskUtils = new SmRiskUtils();
        smRiskUtils.setSmRiskListener(new SmRiskUtils.SmRiskListener() {
            @Override
            public void getBoxId(String boxId) {
                deviceId[0] = boxId;
                Log.i(TAG, "✅ 获取到设备 ID: " + boxId);
                // Counts down exactly once for the device ID; the system-info callbacks supply the
                // second count.
                latch.countDown();
            }
        });
        smRiskUtils.getBoxId(this);

        // 并行任务2：获取系统配置
        com.garlenor.nanshanbbx.api.service.SystemInfoService systemInfoService =
            new com.garlenor.nanshanbbx.api.service.SystemInfoService(this);
        // Both outcomes count down, so a failed config request still releases the latch with
        // sysInfo left null.
        systemInfoService.getSystemInfo(new com.garlenor.nanshanbbx.api.service.SystemInfoService.SystemInfoCallback() {
            @Override
            public void onSuccess(SystemInfoResponse data) {
                sysInfo[0] = data;
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                // Leaves sysInfo null, so performLoginWithBothIds logs in with adId 0.
                latch.countDown();
            }
        });

        // 在后台线程中等待两个任务完成
        new Thread(() -> {
            try {
                // Waiting happens on its own thread so the main thread is not blocked; await
                // returns false if fewer than two count-downs arrive in 5 seconds, e.g. the device
                // ID arrives but config never answers, which leads to the fallback.
                boolean completed = latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
                if (completed) {
                    // 两个任务都完成了，在主线程执行登录
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Both branches post to the main looper, so every login path starts on the
                        // main thread.
                        performLoginWithBothIds(deviceId[0], sysInfo[0]);
                    });
                } else {
                    // 超时，使用备用方案
                    new Handler(Looper.getMainLooper()).post(() -> {
                        fallbackToDeviceIdLogin();
                    });
                }
            } catch (InterruptedException e) {
                // 中断，使用备用方案
                new Handler(Looper.getMainLooper()).post(() -> {
                    fallbackToDeviceIdLogin();
                });
            }
        }).start();
    }

    /**
     * 使用设备ID + ad_id 进行登录
     */
    private void performLoginWithBothIds(String deviceId, SystemInfoResponse sysInfo) {
        // A null or empty device ID sends control to the fallback, which asks SmRiskUtils for a
        // new box ID.
        if (deviceId == null || deviceId.isEmpty()) {
            fallbackToDeviceIdLogin();
            return;
        }

        int adId = 0;
        // Each level is checked, and any missing level keeps adId at 0; e.g. data present but ad
        // null gives performLogin(deviceId, 0).
        if (sysInfo != null && sysInfo.getData() != null && sysInfo.getData().getAd() != null) {
            adId = sysInfo.getData().getAd().getId();
        }

        performLogin(deviceId, adId);
    }

    /**
     * 执行登录流程
     */
    private void performLogin(String deviceId, int adId) {
        // The lock covers the hasLoggedIn check and dispatch of the request; the flag itself is
        // set in onSuccess.
        synchronized (loginLock) {
            if (hasLoggedIn) {
                Log.i(TAG, "✅ 已经登录过，跳过登录流程");
                return;
            }

            Log.i(TAG, "🔐 开始执行登录流程 - deviceId: " + deviceId + ", adId: " + adId);

            try {
                com.garlenor.nanshanbbx.api.service.UserService userService =
                    new com.garlenor.nanshanbbx.api.service.UserService(this);
                userService.loginWithDeviceIdAndAdId(deviceId, adId, new com.garlenor.nanshanbbx.api.service.UserService.LoginCallback() {
                    @Override
                    public void onSuccess(com.garlenor.nanshanbbx.api.model.LoginResponse data) {
                        // 保存 uid 到 SharedPreferences
                        if (data.getUid() != null && !data.getUid().isEmpty()) {
                            // The UID is stored under user_uid in the private user_info
                            // preferences, then broadcast with the USER_INFO_UPDATED action so
                            // receivers get it as an extra.
                            android.content.SharedPreferences sharedPref = getApplicationContext()
                                    .getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("user_uid", data.getUid());
                            editor.apply();

                            // 发送广播通知 UID 已更新
                            Intent intent = new Intent("com.garlenor.nanshanbbx.USER_INFO_UPDATED");
                            intent.putExtra("user_uid", data.getUid());
                            getApplicationContext().sendBroadcast(intent);

                            Log.i(TAG, "✅ 登录成功 - UID: " + data.getUid());
                        } else {
                            Log.e(TAG, "❌ 登录失败 - UID 为空");
                        }

                        // 标记以防止重复登录
                        hasLoggedIn = true;
                        // Reached on any success response, including one with an empty UID, so no
                        // later login is attempted.
                        Log.i(TAG, "✅ hasLoggedIn 已设置为 true");
                    }

                    @Override
                    public void onError(String error) {
                        // Leaves hasLoggedIn false, so a later performLogin call may try again.
                        Log.e(TAG, "❌ 登录接口调用失败：" + error);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "❌ 登录过程发生异常", e);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 尝试上报未完成的行为（注意：onTerminate在真实设备上不一定被调用）
        // 此处仅作为一次额外的尝试，不能保证一定执行
        try {
            // Both flushes share one try, so an exception from the first skips the second; errors
            // are ignored.
            UserBehaviorTracker.Companion.getInstance().flushPendingBehaviors();
            AdBehaviorTracker.getInstance().flushPendingBehaviors();
        } catch (Exception e) {
            // 忽略任何异常
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 系统内存紧张时记录日志
        if (isMainProcess()) {
            // Only the moderate and low running levels are logged; no cache is released here.
            if (level == TRIM_MEMORY_RUNNING_MODERATE || level == TRIM_MEMORY_RUNNING_LOW) {
                Log.w(TAG, "⚠️ 内存压力等级: " + level + ", 清理缓存资源");
            }
        }
    }

    /**
     * 在后台线程中异步调用打开 APP 接口
     * 避免在主线程执行网络操作导致的卡顿
     */
    private void callOpenAppAsync() {
        // Each call starts a new thread and a new UserService; getDeclaredMethod finds the
        // no-argument callOpenAppAfterLogin declared on UserService whatever its access, and
        // setAccessible lets it be invoked. A missing method or any exception it throws is caught
        // and logged.
        new Thread(() -> {
            try {
                com.garlenor.nanshanbbx.api.service.UserService userService =
                    new com.garlenor.nanshanbbx.api.service.UserService(this);
                // 使用反射调用私有方法
                java.lang.reflect.Method method = com.garlenor.nanshanbbx.api.service.UserService.class
                    .getDeclaredMethod("callOpenAppAfterLogin");
                method.setAccessible(true);
                method.invoke(userService);
            } catch (Exception e) {
                Log.e(TAG, "调用打开 APP 接口失败", e);
            }
        }).start();
    }

    /**
     * 在后台线程中异步调用关闭 APP 接口
     * 避免在主线程执行网络操作导致的卡顿
     */
    private void callCloseAppAsync() {
        // Same per-call thread pattern as callOpenAppAsync, but calls callCloseApp directly.
        new Thread(() -> {
            try {
                com.garlenor.nanshanbbx.api.service.UserService userService =
                    new com.garlenor.nanshanbbx.api.service.UserService(this);
                userService.callCloseApp();
                Log.d(TAG, "关闭 APP 接口调用完成");
            } catch (Exception e) {
                Log.e(TAG, "调用关闭 APP 接口失败", e);
            }
        }).start();
    }

    /**
     * 判断当前进程是否为主进程
     */
    private boolean isMainProcess() {
        String currentProcInfo = getCurrentProcessName();
        // A null name, from a failed lookup or an unmatched pid, counts as the main process; a
        // name like "<package>:remote" does not.
        return currentProcInfo == null || currentProcInfo.equals(getPackageName());
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName() {
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
                // Scans running processes for this pid; any exception is swallowed and the method
                // returns null.
                for (android.app.ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void setSystemInfoResponse(SystemInfoResponse _systemInfoResponse) {
        systemInfoResponse = _systemInfoResponse;
    }

    public static SystemInfoResponse getSystemInfoResponse() {
        return systemInfoResponse;
    }

    public static boolean hasSystemInfo() {
        // True once any non-null response has been set through setSystemInfoResponse.
        return systemInfoResponse != null;
    }

    // 保存应用上下文实例
    private static MyApplication instance;
    
    /**
     * 获取应用上下文
     * @return 应用上下文
     */
    public static MyApplication getContext() {
        // Returns null until onCreate has assigned the instance.
        return instance;
    }

    /**
     * 备用方案：仅使用设备 ID 登录，adId 为 0
     */
    private void fallbackToDeviceIdLogin() {
        // Requests a fresh box ID and logs in with adId 0 when the listener fires; performLogin's
        // hasLoggedIn check still applies.
        SmRiskUtils smRiskUtils = new SmRiskUtils();
        smRiskUtils.setSmRiskListener(new SmRiskUtils.SmRiskListener() {
            @Override
            public void getBoxId(String boxId) {
                performLogin(boxId, 0);
            }
        });
        smRiskUtils.getBoxId(this);
    }
}
