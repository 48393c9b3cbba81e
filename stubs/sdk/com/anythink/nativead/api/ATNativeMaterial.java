// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.nativead.api;

public class ATNativeMaterial {
    private final String title;
    private final String descriptionText;

    public ATNativeMaterial(String title, String descriptionText) {
        this.title = title;
        this.descriptionText = descriptionText;
    }

    public String getTitle() { return title; }
    public String getDescriptionText() { return descriptionText; }
}
