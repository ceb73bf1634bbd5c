/*
 * Sets up the app on process start: it reads SDK.json from assets and starts the share SDK with
 * its ShareSDK section. Exit ends every app task and then the process. GetPlatformInfo returns an
 * empty object, so callers that read "source" get their default.
 */
package com.game.channelsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.game.natives.helper.Helper;
import com.game.sharesdk.ShareManger;
import com.xipu.msdk.XiPuSDKApplication;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class GameApplication extends XiPuSDKApplication {
    private Handler handler;


    public JSONObject GetPlatformInfo() {
        return new JSONObject();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ChannelSDK", "onCreate  ");
        try {
            Log.d("ChannelSDK", "read  json");
            // available() is taken as the whole file size, and one read fills the buffer.
            InputStream sdkConfig = getAssets().open("SDK.json");
            int size = sdkConfig.available();
            byte[] buffer = new byte[size];
            sdkConfig.read(buffer);
            sdkConfig.close();
            // Decoded with the platform's default charset.
            String sdk = new String(buffer);
            JSONObject config = new JSONObject(sdk);

            // A missing asset, bad JSON or a config without PushSDK throws; the catch logs the
            // error and ShareSDK setup is skipped.
            Log.d("Tpush", config.optJSONObject("PushSDK").toString());
            JSONObject ShareSDKConfig = config.optJSONObject("ShareSDK");
            if (ShareSDKConfig != null) {
                ShareManger.GetInstance().InitSDK(this, ShareSDKConfig);
            }

            Log.d("ChannelSDK", "Init push share end");
        } catch (Exception e) {
            Helper.LogError("Push ShareSDK init faild " + e.getMessage());
        }

        String sourceName = GetPlatformInfo().optString("source", "");
        /**
         * sourceName 游戏渠道名称
         * **/

    }

    /**
     * Finishes and removes each task of this app, then ends the process with status 0.
     */
    public void Exit() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            task.finishAndRemoveTask();
        }
        System.exit(0);
    }
}
