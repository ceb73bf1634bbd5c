// Stand-in for ShareSDK's WeChat entry activity (not rebuilt): it turns the request in its
// intent (extra "wx_req": "get" or "show"; extra "extInfo") into a message for the subclass.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAppExtendObject extendObject = new WXAppExtendObject();
        extendObject.extInfo = getIntent().getStringExtra("extInfo");
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = extendObject;
        String req = getIntent().getStringExtra("wx_req");
        if ("get".equals(req))
            onGetMessageFromWXReq(msg);
        else if ("show".equals(req))
            onShowMessageFromWXReq(msg);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
