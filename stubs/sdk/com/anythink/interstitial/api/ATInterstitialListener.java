// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFail(AdError adError);
    void onInterstitialAdShow(ATAdInfo atAdInfo);
    void onInterstitialAdClicked(ATAdInfo atAdInfo);
    void onInterstitialAdClose(ATAdInfo atAdInfo);
}
