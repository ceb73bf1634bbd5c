/*
 * Bridges game commands, sent as JSONObjects, to the channel SDK and reports results by adding
 * fields to the same object and passing it to NativeCallback. Login, Recharge, SwitchAccount and
 * GetPlantform only store their command, and the SDK callbacks registered in InitSDK later fill in
 * "res" and other keys and send that stored object back. Each of those calls must therefore come
 * before its callback fires. Role data from EnterGame or CreateRole is kept in mRoleEntity and
 * reused by LevelUp and Recharge, and activity lifecycle calls are forwarded to the SDK with
 * Helper's MainActivity.
 */
package com.game.channelsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.game.channelsdk.callback.AlwaysCallback;
import com.game.natives.helper.Helper;
import com.xipu.msdk.XiPuSDK;
import com.xipu.msdk.callback.XiPuPrivacyCallback;
import com.xipu.msdk.callback.XiPuSDKCallback;
import com.xipu.msdk.model.RoleModel;

import java.util.HashMap;

import org.json.JSONObject;

public class APIManager {
    public static final int REQUEST_READ_PHONE_STATE = 99999;
    /**
     * Command from the latest Login call; loginSuccess adds the channel token fields to this
     * object and sends it back.
     */
    JSONObject mLoginCMD;
    /**
     * Replaced with a new RoleModel by EnterGame or CreateRole; LevelUp changes it in place and
     * Recharge hands it to pay.
     */
    RoleModel mRoleEntity;
    /**
     * Static, so the pay callbacks answer whichever Recharge command came last; a second Recharge
     * before the first result replaces the first command.
     */
    static JSONObject mRechargeCMD;
    boolean isInitFinish = false;
    String mSourceName = "";
    protected static APIManager _Instance;
    String ApiManagerTag = "ApiManager";

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static APIManager GetInstance()//单例模式
    {
        if (_Instance == null) {
            _Instance = new APIManager();
        }
        return _Instance;
    }


    /**
     * Must run before the other SDK calls here: it registers the AlwaysCallback with Helper, shows
     * the privacy prompt, registers the callbacks that answer stored commands, and forwards
     * onCreate.
     */
    public void InitSDK() {
        Helper.GetInstance().setmAlwaysCallback(new AlwaysCallback());

        // When the user accepts the privacy prompt, a pending GetPlantform command is answered
        // with the SDK name and device ID; if GetPlantform has not been called yet, nothing is
        // sent.
        XiPuSDK.getInstance().welcome(Helper.GetInstance().MainActivity, 6, new XiPuPrivacyCallback() {
            @Override
            public void onAgreePrivacy() {
                if (mGetPlantformCMD == null)
                    return;
                APIManager.JsonAddValue(mGetPlantformCMD, "sdk", GetSDKName());
                // Comes back as an empty string when READ_PHONE_STATE is not granted or the ID is
                // unavailable.
                String deviceId = APIManager.getIMEI(Helper.GetInstance().MainActivity);
                APIManager.JsonAddValue(mGetPlantformCMD, "IDFA", deviceId);
                APIManager.NativeCallback(mGetPlantformCMD);
            }
        });
        XiPuSDK.getInstance().init(Helper.GetInstance().MainActivity, new XiPuSDKCallback() {
            @Override
            public void loginSuccess(HashMap<String, Object> resMaps) {
                String sign = (String) resMaps.get("sign");//签名
                String openid = (String) resMaps.get("openid");//游戏账号ID
                String times = (String) resMaps.get("timestamp");//登录时间戳
                // "res" "0" marks success; "token" is sent empty while the SDK sign goes in
                // channelToken.
                APIManager.JsonAddValue(mLoginCMD, "res", "0");
                APIManager.JsonAddValue(mLoginCMD, "channelToken", sign);
                APIManager.JsonAddValue(mLoginCMD, "token", "");
                APIManager.JsonAddValue(mLoginCMD, "channelUserID", openid);
                APIManager.JsonAddValue(mLoginCMD, "channelTimestamp", times);
                APIManager.NativeCallback(mLoginCMD);
            }

            @Override
            public void changeAccount() {
                // Replies to the command stored by SwitchAccount, so SwitchAccount has to be
                // called before the account changes.
                APIManager.JsonAddValue(mSwitchAccountCMD, "res", "0");
                /**
                 * 隐藏悬浮球
                 * **/
                XiPuSDK.getInstance().hideBallMenu();
                APIManager.NativeCallback(mSwitchAccountCMD);
            }

            @Override
            public void exit() {
                ((GameApplication) Helper.GetInstance().MainActivity.getApplication()).Exit();
                System.exit(0);
            }

            @Override
            public void paySuccess() {
                APIManager.JsonAddValue(mRechargeCMD, "res", "0");
                APIManager.NativeCallback(mRechargeCMD);
            }

            @Override
            public void payFailure(String message) {
                // Failure is reported as "res" "1"; the SDK message is not passed on.
                APIManager.JsonAddValue(mRechargeCMD, "res", "1");
                APIManager.NativeCallback(mRechargeCMD);
            }

        }, 6);
        XiPuSDK.getInstance().setJGIntentClass(Helper.GetInstance().MainActivity.getClass());

        // GetPlatformInfo in GameApplication returns an empty object, so mSourceName ends up as
        // "".
        mSourceName = ((GameApplication) Helper.GetInstance().MainActivity.getApplication()).GetPlatformInfo().optString("source", "");
        // Forwards onCreate with the intent that launched the main activity.
        XiPuSDK.getInstance().onCreate(Helper.GetInstance().MainActivity, Helper.GetInstance().MainActivity.getIntent());
    }

    private String[] grantPermission = new String[]{
            Manifest.permission.READ_PHONE_STATE,//6.0需要动态申请的权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for READ_PHONE_STATE at runtime on API 23 and later, only when it is not already
     * granted; the result carries request code REQUEST_READ_PHONE_STATE.
     */
    private void RequestPermissions() {
        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断当前系统的SDK版本是否大于等于23
            if (Helper.GetInstance().MainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != permission) {
                Helper.GetInstance().MainActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            }
        }
    }

    /**
     * Permission results go to Helper, not to the SDK.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Helper.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the command so paySuccess and payFailure can answer it, then starts payment with the
     * current role.
     */
    public void Recharge(JSONObject cmd) {
        mRechargeCMD = cmd;


        String extra = cmd.optString("cpprivateInfo");
        Double price = cmd.optDouble("itemPrice");
        String cpId = cmd.optString("CPOrderID");
        String serverId = cmd.optString("userSN");
        String productName = cmd.optString("itemName");
        String productId = cmd.optString("itemID");

        // Converts the price to the SDK amount in cents, rounded. For example, itemPrice 4.35
        // becomes "435". A missing itemPrice gives NaN, which ends up as 0.
        Double curPrice = (double) Math.round(price * 100);

        HashMap<String, String> hashMap = new HashMap<>();
        // Using the int form gives a string such as "435" rather than "435.0".
        hashMap.put("amount", String.valueOf(curPrice.intValue()));
        // The CP order ID goes out as "callback".
        hashMap.put("callback", cpId);// 回调信息，传CP订单号
        hashMap.put("product_id", productId);// 计费点id
        hashMap.put("productName", productName);// 商品名称/或道具名称
        // mRoleEntity comes from the last EnterGame or CreateRole event.
        XiPuSDK.getInstance().pay(Helper.GetInstance().MainActivity, mRoleEntity, hashMap);
    }

    public void GetOrderEvent(JSONObject cmd) {

    }

    /**
     * Always answers at once with quitMode 1.
     */
    public void GetQuitmode(JSONObject cmd) {
        APIManager.JsonAddValue(cmd, "quitMode", 1);
        Log.d("GetQuitmode", "quitMode1");
        APIManager.NativeCallback(cmd);
    }

    /**
     * Dispatches on EventName; a missing name defaults to "" and, like any other unknown name, is
     * ignored.
     */
    public void GameEventRecord(JSONObject cmd) {
        String eventName = cmd.optString("EventName", "");
        switch (eventName) {
            case "GetOrder":
                GetOrderEvent(cmd);
                break;
            case "Purchase":
                Purchase(cmd);
                break;
            case "Register":
                Register(cmd);
                break;
            case "Login":
                LoginEvent(cmd);
                break;
            case "EnterGame":
                EnterGame(cmd);
                break;
            case "CreateRole":
                CreateRole(cmd);
                break;
            case "LevelUp":
                LevelUp(cmd);
                break;
        }
    }

    /**
     * Updates the stored role in place, so EnterGame or CreateRole must have run first;
     * rechargeCount is stored as the remainder.
     */
    private void LevelUp(JSONObject cmd) {
        // The command must carry an "Int" object; missing keys default to level 1, recharge count
        // 0 and VIP level 0.
        JSONObject intParams = cmd.optJSONObject("Int");
        Integer roleLevel = intParams.optInt("roleLevel", 1);
        Integer rechargeCount = intParams.optInt("rechargeCount", 0);
        Integer vipLevel = intParams.optInt("vipLevel", 0);
        mRoleEntity.setRolelevel(roleLevel.toString());
        mRoleEntity.setRemainder(rechargeCount.toString());
        mRoleEntity.setViplevel(vipLevel.toString());
        XiPuSDK.getInstance().upgradeRole(Helper.GetInstance().MainActivity, mRoleEntity);
    }

    /**
     * Builds a fresh RoleModel from the "Int" and "String" sub-objects and reports role creation;
     * remainder starts at "0" and LevelUp later sets it from rechargeCount.
     */
    private void CreateRole(JSONObject cmd) {
        JSONObject StringParams = cmd.optJSONObject("String");
        JSONObject intParams = cmd.optJSONObject("Int");
        Integer serverID = intParams.optInt("serverID", 1);
        Integer roleID = intParams.optInt("roleID", 0);
        Integer roleLevel = intParams.optInt("roleLevel", 1);
        Integer vipLevel = intParams.optInt("vipLevel", 0);
        Integer rechargeCount = intParams.optInt("rechargeCount", 0);
        Integer guildID = intParams.optInt("guildID", 0);
        Integer createTime = intParams.optInt("roleCreateTime", 0);
        Integer sex = intParams.optInt("roleGender", 0);
        String serverName = StringParams.optString("serverName", "");
        String roleName = StringParams.optString("roleName", "");
        // Replaces any earlier role, so later LevelUp and Recharge calls use this one.
        mRoleEntity = new RoleModel();
        mRoleEntity.setServerid(serverID.toString());
        mRoleEntity.setServername(serverName);
        mRoleEntity.setRoleid(roleID.toString());
        mRoleEntity.setRolename(roleName);
        mRoleEntity.setRolelevel(roleLevel.toString());
        mRoleEntity.setViplevel(vipLevel.toString());
        mRoleEntity.setRemainder("0");
        XiPuSDK.getInstance().createRole(Helper.GetInstance().MainActivity, mRoleEntity);
    }

    /**
     * Builds the role the same way as CreateRole but reports it to the SDK as a role login.
     */
    private void EnterGame(JSONObject cmd) {
        JSONObject StringParams = cmd.optJSONObject("String");
        JSONObject intParams = cmd.optJSONObject("Int");
        Integer serverID = intParams.optInt("serverID", 1);
        Integer roleID = intParams.optInt("roleID", 0);
        Integer roleLevel = intParams.optInt("roleLevel", 1);
        Integer vipLevel = intParams.optInt("vipLevel", 0);
        Integer rechargeCount = intParams.optInt("rechargeCount", 0);
        Integer guildID = intParams.optInt("guildID", 0);
        Integer createTime = intParams.optInt("roleCreateTime", 0);
        Integer sex = intParams.optInt("roleGender", 0);
        String serverName = StringParams.optString("serverName", "");
        String roleName = StringParams.optString("roleName", "");
        mRoleEntity = new RoleModel();
        mRoleEntity.setServerid(serverID.toString());
        mRoleEntity.setServername(serverName);
        mRoleEntity.setRoleid(roleID.toString());
        mRoleEntity.setRolename(roleName);
        mRoleEntity.setRolelevel(roleLevel.toString());
        mRoleEntity.setViplevel(vipLevel.toString());
        mRoleEntity.setRemainder("0");
        XiPuSDK.getInstance().loginRole(Helper.GetInstance().MainActivity, mRoleEntity);
    }

    /**
     * Returns "" when the permission is missing, when the ID is null or empty, or when the lookup
     * throws.
     */
    public static String getIMEI(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission check comes before getDeviceId, which needs READ_PHONE_STATE.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId;
            }
            deviceId = tm.getDeviceId();
            if (deviceId == null || deviceId.isEmpty()) {
                return "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns "" for every option.
     */
    public String GetExtrasConfig(String option) {
        return "";
    }

    /**
     * Sent as "sdk" in the GetPlantform reply.
     */
    public String GetSDKName() {
        return "xipu";
    }


    /**
     * The lifecycle methods below only forward to the SDK; onStart, onNewIntent and
     * onActivityResult pass no activity, and the rest pass MainActivity.
     */
    public void onStart() {
        XiPuSDK.getInstance().onStart();
    }

    public void onRestart() {
        XiPuSDK.getInstance().onRestart(Helper.GetInstance().MainActivity);
    }

    public void onPause() {
        XiPuSDK.getInstance().onPause(Helper.GetInstance().MainActivity);
    }

    public void onResume() {
        XiPuSDK.getInstance().onResume(Helper.GetInstance().MainActivity);
    }

    public void onStop() {
        XiPuSDK.getInstance().onStop(Helper.GetInstance().MainActivity);
    }

    public void onDestroy() {
        XiPuSDK.getInstance().onDestroy(Helper.GetInstance().MainActivity);
    }

    public void onNewIntent(Intent intent) {

        XiPuSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Serializes the command and sends it through Helper under the name "NativeCallback";
     * exceptions are logged, not thrown, so callers carry on.
     */
    public static void NativeCallback(JSONObject cmd) {
        try {
            Helper.SendMessage2Unity("NativeCallback", cmd.toString());
        } catch (Exception e) {
            Helper.LogError(e.toString());
        }
    }

    /**
     * Wraps put so its exceptions, such as a NaN or infinite number value, are logged instead of
     * thrown; no caller here checks whether the put worked.
     */
    public static void JsonAddValue(JSONObject cmd, String key, Object value) {
        try {
            cmd.put(key, value);
        } catch (Exception e) {
            Helper.LogError(e.toString());
        }
    }

    /**
     * Reads the registration fields but makes no SDK call and sends no reply.
     */
    public void Register(JSONObject cmd) {
        JSONObject StringParams = cmd.optJSONObject("String");
        JSONObject int_data = cmd.optJSONObject("Int");
        JSONObject Boolean_data = cmd.optJSONObject("Boolean");
        String method = StringParams.optString("method", "mobile");
        Boolean is_success = false;
        if (Boolean_data != null) {
            is_success = Boolean_data.optBoolean("is_success", false);
        }
        String deviceUid = StringParams.optString("account", "");
    }

    /**
     * Reads the purchase fields but makes no SDK call and sends no reply.
     */
    public void Purchase(JSONObject cmd) {
        String content_type, content_id, content_name, payment_channel, currency;
        Integer currency_amount, content_num;
        Boolean is_success;
        JSONObject StringParams = cmd.optJSONObject("String");
        JSONObject int_data = cmd.optJSONObject("Int");
        JSONObject Boolean_data = cmd.optJSONObject("Boolean");
        content_type = StringParams.optString("content_type", null);
        content_name = StringParams.optString("content_name", null);//商品名
        content_id = StringParams.optString("content_id", null);//商品ID
        content_num = int_data.optInt("content_num", 1);//商品数
        payment_channel = StringParams.optString("payment_channel", "zhifubao");//支付方式
        currency = StringParams.optString("currency", "CNY");//货币类型
        is_success = Boolean_data.optBoolean("is_success", false);//是否付款成功
        currency_amount = int_data.optInt("currency_amount", 0);//支付金额
    }

    /**
     * Shows the SDK floating menu only when Boolean.is_success is true; a missing "Boolean" object
     * counts as failure.
     */
    public void LoginEvent(JSONObject cmd) {
        Boolean is_success;
        JSONObject Boolean_data = cmd.optJSONObject("Boolean");
        is_success = false;
        if (Boolean_data != null) {
            is_success = Boolean_data.optBoolean("is_success", false);
        }
        if (Boolean_data != null && is_success) {
            XiPuSDK.getInstance().showBallMenu(Helper.GetInstance().MainActivity, 104);
        }

    }

    public void Login(JSONObject cmd) {

        // Kept for loginSuccess, which answers it once the SDK login completes.
        mLoginCMD = cmd;
        XiPuSDK.getInstance().login(Helper.GetInstance().MainActivity);
    }

    /**
     * Replies with success before asking the SDK to log out, so the reply does not depend on the
     * SDK's result.
     */
    public void Logout(JSONObject cmd) {
        APIManager.JsonAddValue(cmd, "res", "0");
        APIManager.NativeCallback(cmd);
        XiPuSDK.getInstance().logout();
    }

    /**
     * Set by SwitchAccount and answered by the SDK's changeAccount callback.
     */
    JSONObject mSwitchAccountCMD = null;

    public void SwitchAccount(JSONObject cmd) {
        // Only stores the command; the reply comes when the SDK reports an account change.
        mSwitchAccountCMD = cmd;
    }

    public void QuitApp(JSONObject cmd) {
        // Shows the SDK exit dialog; the command gets no reply here.
        XiPuSDK.getInstance().exitShow();
    }

    public boolean NeedRunOnUiThread() {
        return true;
    }

    public void OnBackPressed() {
        // The Back key opens the same exit dialog as QuitApp.
        XiPuSDK.getInstance().exitShow();
    }

    /**
     * Held until the privacy prompt is accepted, then answered with "sdk" and "IDFA".
     */
    JSONObject mGetPlantformCMD = null;

    public void GetPlantform(JSONObject cmd) {
        // Only stores the command; if the user has already accepted the prompt, onAgreePrivacy has
        // already run and no reply is sent.
        mGetPlantformCMD = cmd;

    }
}
