/*
 * Keeps one shared blocker whose flag, once set, stays on. installHook reads the current
 * notification service through Toast's private getter, wraps it in a dynamic proxy that swallows
 * toast-enqueue calls while the flag is set, and writes the proxy back into Toast's private static
 * field. All other calls pass through to the wrapped service, and onActivityCreated repeats the
 * install whenever the flag is on.
 */
package com.garlenor.nanshanbbx.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Toast 拦截：forceBlockToast() 之后，把 Toast 用的通知服务换成代理，丢弃 enqueueToast / enqueueTextToast，
 * 应用内的 Toast 不再显示。SDK 可能换回原服务，所以每个 Activity 创建时再接管一次。
 * 注意：Android 10+ 上 targetSdk >= 29 的应用不允许反射 Toast.sService，此时只记日志、无法拦截。
 */
public class ToastBlocker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ToastBlocker";
    private static final ToastBlocker INSTANCE = new ToastBlocker();

    /**
     * volatile because the proxy may read it on whatever thread shows a toast; nothing here sets
     * it back to false.
     */
    private volatile boolean blocked = false;

    public static ToastBlocker getInstance() {
        return INSTANCE;
    }

    public void forceBlockToast() {
        blocked = true;
        installHook();
    }

    private void installHook() {
        try {
            Method getService = Toast.class.getDeclaredMethod("getService");
            getService.setAccessible(true);
            final Object service = getService.invoke(null);
            // Skips when the service is already some dynamic proxy, so repeated installs don't
            // wrap a proxy inside another proxy.
            if (service == null || Proxy.isProxyClass(service.getClass())) {
                return;
            }
            Class<?> iface = Class.forName("android.app.INotificationManager");
            Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, method, args) -> {
                String name = method.getName();
                // Matches methods named enqueue…Toast, such as enqueueToast and enqueueTextToast;
                // others such as cancelToast pass through.
                if (blocked && name.startsWith("enqueue") && name.endsWith("Toast")) {
                    Log.d(TAG, "已拦截 Toast");
                    // A proxy returning null for a primitive return type throws, so boolean
                    // methods get false and the rest null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the service's own exception, so callers see it unwrapped rather
                    // than as an InvocationTargetException.
                    throw e.getCause();
                }
            });
            Field field = Toast.class.getDeclaredField("sService");
            field.setAccessible(true);
            // The field is static, so the null receiver sets it for all Toasts in the process.
            field.set(null, proxy);
            Log.d(TAG, "Toast 拦截已生效");
        } catch (Throwable t) {
            Log.w(TAG, "无法拦截 Toast：" + t);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (blocked) {
            installHook();
        }
    }

    /**
     * Only creation matters here; these callbacks exist to complete the interface.
     */
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
