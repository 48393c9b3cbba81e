// Stand-in for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure (umeng-common): records the
// policy grant and init in memory and the log; sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean policyGranted;
    public static String initChannel;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
        Log.d("UMConfigure", "submitPolicyGrantResult: " + granted);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initChannel = channel;
        Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
