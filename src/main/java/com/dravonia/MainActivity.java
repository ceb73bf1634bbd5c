/*
 * Runs the game inside a GameActivity subclass: on creation it sets up the native helper and then
 * the channel SDK manager, and it forwards each lifecycle callback, activity result and new intent
 * to APIManager. Commands from Unity enter through ExecuteNativeFunction and go to SDKHelper, and
 * QuitGame closes the activity.
 */
package com.dravonia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.channelsdk.APIManager;
import com.game.channelsdk.GameActivity;
import com.game.natives.helper.Helper;
import com.sdk.SDKHelper;
import com.xipu.startobj.util.log.SOLogUtil;

public class MainActivity extends GameActivity {
    Context mContext = null;
    public static final int REQUEST_READ_PHONE_STATE = 99999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Helper must be set up before any SDK init, because APIManager.InitSDK reads Helper's
        // MainActivity.
        Helper.GetInstance().Init(this);

        Log.d("Start init ", "Start init");
        APIManager.GetInstance().InitSDK();
        SOLogUtil.e("MainActivity", "MainActivity onCreate" + GameActivity.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to APIManager first and then to Helper, so both get it whatever the
        // request code.
        APIManager.GetInstance().onActivityResult(requestCode, resultCode, data);
        if (Helper.GetInstance().onActivityResult(requestCode, resultCode, data)){

        }
    }

    //Unity发送给Activity的消息
    public void ExecuteNativeFunction(final String CMDStr) {
        // The command string is passed unchanged; SDKHelper decides what it means.
        SDKHelper.ExecuteNativeFunction(CMDStr);
    }

    /**
     * Each lifecycle override calls super first and then the matching APIManager hook, so the SDK
     * sees each event after the activity has handled it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        APIManager.GetInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        APIManager.GetInstance().onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        APIManager.GetInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        APIManager.GetInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        APIManager.GetInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIManager.GetInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        APIManager.GetInstance().onNewIntent(intent);
    }

    public void QuitGame() {
        // Finishing the activity leads to onDestroy, which passes the destroy event on to
        // APIManager.
        finish();
    }
}
