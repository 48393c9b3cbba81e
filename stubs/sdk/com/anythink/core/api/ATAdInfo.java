// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.core.api;

import java.util.UUID;

/** Made from the request: the placement id, fresh request and show ids and a fixed eCPM. */
public class ATAdInfo {
    private final String placementId;
    private final String requestId = UUID.randomUUID().toString();
    private final String showId = UUID.randomUUID().toString();

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }
    public String getRequestId() { return requestId; }
    public String getShowId() { return showId; }
    /**
     * Fixed here; the real SDK reports each ad's own eCPM.
     */
    public double getEcpm() { return 12.5; }
    public int getNetworkFirmId() { return 0; }
    public String getNetworkName() { return "stand-in"; }
}
