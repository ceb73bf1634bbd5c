// Stand-in for MobSDK, ShareSDK's base (a social share service, not rebuilt): keeps the context.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
