// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/** The container a native ad renders into. */
public class ATNativeView extends FrameLayout {
    public ATNativeView(Context context) {
        super(context);
    }
}
