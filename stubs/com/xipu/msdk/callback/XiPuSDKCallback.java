// Stand-in for the XiPu channel SDK's callback for sign-in, account, exit and payment.
package com.xipu.msdk.callback;

import java.util.HashMap;

public interface XiPuSDKCallback {
    void loginSuccess(HashMap<String, Object> resMaps);

    void changeAccount();

    void exit();

    void paySuccess();

    void payFailure(String message);
}
