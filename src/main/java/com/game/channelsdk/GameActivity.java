package com.game.channelsdk;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Base of the game's activity. The manifest's alias of this name opens com.dravonia.MainActivity.
 */
public class GameActivity extends UnityPlayerActivity {

    /**
     * The SDK's exit dialog decides, so the activity does not finish itself here.
     */
    @Override
    public void onBackPressed() {
        APIManager.GetInstance().OnBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        APIManager.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
