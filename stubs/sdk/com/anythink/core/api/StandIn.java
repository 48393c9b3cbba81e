// Plain stand-in for the Taku (AnyThink) ad SDK: no network, loads succeed on the main looper.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The stand-in's own helpers (not part of the real SDK's API). */
public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {}

    /** A request without a placement id fails, as in the real SDK; nothing else does. */
    public static AdError check(String placementId) {
        return placementId == null || placementId.isEmpty() ? new AdError("2001", "placementId is empty") : null;
    }

    /** The one plain placeholder view an ad puts into its container; a tap on it is the ad click. */
    public static View placeholder(Context context, String text, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("广告 · " + text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#FF455A64"));
        view.setMinHeight(120);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }
}
