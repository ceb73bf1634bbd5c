// Stand-in for the XiPu channel SDK's privacy callback.
package com.xipu.msdk.callback;

public interface XiPuPrivacyCallback {
    void onAgreePrivacy();
}
