// Stand-in for the XiPu channel SDK (a sign-in and billing service, not rebuilt). It shows its
// privacy and exit dialogs and its floating menu, signs the player in as a guest, and as a
// billing stand-in answers every payment unpaid.
package com.xipu.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import com.xipu.msdk.callback.XiPuPrivacyCallback;
import com.xipu.msdk.callback.XiPuSDKCallback;
import com.xipu.msdk.model.RoleModel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

public class XiPuSDK {
    private static final String TAG = "XiPuSDK";
    private static final String GUEST_ID = "guest-" + UUID.randomUUID();
    private static XiPuSDK sInstance;
    /** Set by tests alone: the stand-in then answers a payment paid. */
    public static boolean sAnswerPaid = false;

    private Activity mActivity;
    private XiPuSDKCallback mCallback;
    private Class<?> mJGIntentClass;
    private HashMap<String, Object> mSession;
    private Button mBallMenu;

    public static XiPuSDK getInstance() {
        if (sInstance == null) {
            sInstance = new XiPuSDK();
        }
        return sInstance;
    }

    public void welcome(Activity activity, int type, final XiPuPrivacyCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Privacy terms")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> callback.onAgreePrivacy())
                .show();
    }

    public void init(Activity activity, XiPuSDKCallback callback, int type) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setJGIntentClass(Class<?> cls) {
        mJGIntentClass = cls;
    }

    public void login(Activity activity) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        mSession = new HashMap<>();
        mSession.put("openid", GUEST_ID);
        mSession.put("timestamp", timestamp);
        mSession.put("sign", digest(GUEST_ID + timestamp));
        mCallback.loginSuccess(mSession);
    }

    public void logout() {
        mSession = null;
    }

    public void showBallMenu(Activity activity, int y) {
        hideBallMenu();
        mBallMenu = new Button(activity);
        mBallMenu.setText("Switch account");
        mBallMenu.setY(y);
        mBallMenu.setOnClickListener(v -> mCallback.changeAccount());
        activity.addContentView(mBallMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideBallMenu() {
        if (mBallMenu != null && mBallMenu.getParent() != null) {
            ((ViewGroup) mBallMenu.getParent()).removeView(mBallMenu);
        }
    }

    public void exitShow() {
        new AlertDialog.Builder(mActivity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> mCallback.exit())
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void pay(Activity activity, RoleModel role, HashMap<String, String> params) {
        Log.i(TAG, "pay amount " + params.get("amount") + ", callback " + params.get("callback")
                + ", product " + params.get("product_id") + " " + params.get("productName") + ", " + role);
        if (sAnswerPaid)
            mCallback.paySuccess();
        else
            mCallback.payFailure("not paid");
    }

    public void createRole(Activity activity, RoleModel role) {
        Log.i(TAG, "createRole " + role);
    }

    public void loginRole(Activity activity, RoleModel role) {
        Log.i(TAG, "loginRole " + role);
    }

    public void upgradeRole(Activity activity, RoleModel role) {
        Log.i(TAG, "upgradeRole " + role);
    }

    public void onCreate(Activity activity, Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    private static String digest(String text) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
