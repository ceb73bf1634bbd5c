package com.sdk;

import com.game.channelsdk.APIManager;
import com.game.natives.helper.Helper;
import com.game.sharesdk.ShareManger;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SDKHelper {

    /**
     * CMDStr is one JSON object whose "FunctionName" names the APIManager method to run, or
     * "Share" for ShareManger. A bad string or an unknown name is logged, not thrown.
     */
    public static void ExecuteNativeFunction(String CMDStr) {
        try {
            final JSONObject cmd = new JSONObject(CMDStr);
            String functionName = cmd.getString("FunctionName");
            final Object target = functionName.equals("Share") ? ShareManger.GetInstance() : APIManager.GetInstance();
            final Method method = target.getClass().getMethod(functionName, JSONObject.class);
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(target, cmd);
                    } catch (Exception e) {
                        Helper.LogError(method.getName() + " failed " + e.getCause());
                    }
                }
            };
            if (APIManager.GetInstance().NeedRunOnUiThread())
                Helper.GetInstance().RunOnUiThread(call);
            else
                call.run();
        } catch (Exception e) {
            Helper.LogError("ExecuteNativeFunction failed " + CMDStr + " " + e);
        }
    }
}
