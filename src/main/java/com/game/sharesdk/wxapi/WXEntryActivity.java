package com.game.sharesdk.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
/**
 * 重写以下方法以处理微信请求结果
 * <p>
 * Override the following methods to process the WeChat request results
 * <p>
 * public void onGetMessageFromWXReq(WXMediaMessage msg)
 * <p>
 * public void onShowMessageFromWXReq(WXMediaMessage msg)
 */

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // Brings the app to the front through its own launch intent. A null message does
            // nothing.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only an app extend object shows its extInfo as a toast; other media types are ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
