// Stand-in for the XiPu channel SDK's application base class.
package com.xipu.msdk;

import android.app.Application;

public class XiPuSDKApplication extends Application {
}
