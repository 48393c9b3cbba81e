// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandIn;

/** Loads at once; show() puts the placeholder into the container and dismisses it after the countdown. */
public class ATSplashAd {
    public static final long COUNTDOWN_MS = 5000;

    private final String placementId;
    private ATSplashExListener listener;
    private ATAdInfo adInfo;
    private boolean ready;

    /**
     * fetchAdTimeout is ignored, so onAdLoadTimeout never fires here, unlike the real SDK, which
     * reports a load that runs past this timeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    /**
     * Empty body: the listener is dropped and no ad-source status callbacks ever arrive, unlike
     * the real SDK.
     */
    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    public void loadAd() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.check(placementId);
            if (error == null) {
                adInfo = new ATAdInfo(placementId);
                ready = true;
            }
            if (listener == null) return;
            if (error != null) listener.onNoAdError(error);
            else listener.onAdLoaded(false);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    public void show(Activity activity, ViewGroup container, ATSplashSkipInfo skipInfo, ATShowConfig showConfig) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = adInfo;
        container.removeAllViews();
        container.addView(StandIn.placeholder(activity, placementId, () -> {
            if (listener != null) listener.onAdClick(info);
        }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StandIn.MAIN.post(() -> {
            if (listener != null) listener.onAdShow(info);
        });
        StandIn.MAIN.postDelayed(() -> {
            if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, COUNTDOWN_MS);
    }
}
