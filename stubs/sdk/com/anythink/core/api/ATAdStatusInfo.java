// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
