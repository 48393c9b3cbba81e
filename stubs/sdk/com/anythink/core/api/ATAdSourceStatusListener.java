// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.core.api;

public interface ATAdSourceStatusListener {
    void onAdSourceBiddingAttempt(ATAdInfo atAdInfo);
    void onAdSourceBiddingFilled(ATAdInfo atAdInfo);
    void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError);
    void onAdSourceAttempt(ATAdInfo atAdInfo);
    void onAdSourceLoadFilled(ATAdInfo atAdInfo);
    void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError);
}
