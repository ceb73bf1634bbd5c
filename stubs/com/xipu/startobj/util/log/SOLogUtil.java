// Stand-in for the XiPu channel SDK's log helper.
package com.xipu.startobj.util.log;

import android.util.Log;

public class SOLogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
