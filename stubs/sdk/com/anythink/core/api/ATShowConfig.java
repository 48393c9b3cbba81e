// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.core.api;

public class ATShowConfig {
    public static class Builder {
        public ATShowConfig build() {
            return new ATShowConfig();
        }
    }
}
