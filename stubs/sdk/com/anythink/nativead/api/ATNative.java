// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.api.StandIn;

/** Loads at once; getNativeAd() hands out the loaded ad once. */
public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.check(placementId);
            if (error != null) {
                listener.onNativeAdLoadFail(error);
                return;
            }
            loaded = new NativeAd(placementId);
            listener.onNativeAdLoaded();
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
