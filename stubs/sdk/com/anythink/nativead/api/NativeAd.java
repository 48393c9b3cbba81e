// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

/** Renders as the one placeholder view; rendering is the impression, a tap on it the click. */
public class NativeAd {
    private final String placementId;
    private final ATNativeMaterial material;
    private ATNativeEventListener listener;

    NativeAd(String placementId) {
        this.placementId = placementId;
        this.material = new ATNativeMaterial("广告标题 " + placementId, "广告描述");
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    /**
     * selfRenderView is ignored in this stub; the Taku SDK renders that view as the ad's layout.
     */
    public void renderAdContainer(ATNativeView view, View selfRenderView) {
        ATAdInfo info = new ATAdInfo(placementId);
        view.removeAllViews();
        view.addView(StandIn.placeholder(view.getContext(), material.getTitle(), () -> {
            if (listener != null) listener.onAdClicked(view, info);
        }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (listener != null) listener.onAdImpressed(view, info);
    }

    public void destroy() {
        listener = null;
    }
}
