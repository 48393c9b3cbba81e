// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: events are recorded in
// memory (EVENTS) and the log; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        synchronized (EVENTS) {
            EVENTS.add(eventId + " " + params);
        }
        Log.d("MobclickAgent", "onEvent " + eventId + " " + params);
    }
}
