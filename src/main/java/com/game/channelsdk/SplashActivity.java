/*
 * Acts as the launch screen: with its splash turned off, it opens GameActivity at once and
 * finishes itself. It also passes onResume and activity results to APIManager.
 */
package com.game.channelsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.xipu.startobj.util.log.SOLogUtil;

public class SplashActivity extends Activity {

    public void onSplashStop() {
        // finish() after startActivity takes the splash off the back stack, so Back does not
        // return to it.
        Intent i = new Intent(SplashActivity.this, GameActivity.class); //创建Intent，准备跳转
        startActivity(i); //启动
        SOLogUtil.e("SplashActivity", "onSplashStop" + GameActivity.class.getName());
        finish();
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    private boolean HasSplash() {
        // Fixed at 0, so HasSplash returns false and onCreate goes straight to onSplashStop.
        int isShow = 0;
        return isShow != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!HasSplash()) {
            onSplashStop();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded to the SDK through APIManager while the splash is in front.
        APIManager.GetInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APIManager.GetInstance().onActivityResult(requestCode, resultCode, data);

    }
}
