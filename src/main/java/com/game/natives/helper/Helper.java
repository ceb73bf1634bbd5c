package com.game.natives.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.game.channelsdk.callback.AlwaysCallback;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the game activity and joins the native side to Unity: messages to the game, activities
 * started for a result, and file URIs for other apps.
 */
public class Helper {
    // The Unity object that receives every message from the native side.
    static final String UnityObjectName = "NativeManager";
    static final String HelperTag = "Helper";

    public interface ActivityCallBack {
        void run(int requestCode, int resultCode, Intent data);
    }

    protected static Helper _Instance;
    public Activity MainActivity;
    AlwaysCallback mAlwaysCallback;
    int mNextRequestCode = 1000;
    HashMap<Integer, ActivityCallBack> mActivityCallBacks = new HashMap<>();

    public static Helper GetInstance() {
        if (_Instance == null) {
            _Instance = new Helper();
        }
        return _Instance;
    }

    public void Init(Activity activity) {
        MainActivity = activity;
    }

    public void setmAlwaysCallback(AlwaysCallback alwaysCallback) {
        mAlwaysCallback = alwaysCallback;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Starts the intent under a request code of its own; onActivityResult hands the answer to
     * the callback once.
     */
    public void StartActivity(Intent intent, ActivityCallBack callBack) {
        int requestCode = mNextRequestCode++;
        mActivityCallBacks.put(requestCode, callBack);
        MainActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false when no StartActivity call waits for this request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityCallBack callBack = mActivityCallBacks.remove(requestCode);
        if (callBack == null)
            return false;
        callBack.run(requestCode, resultCode, data);
        return true;
    }

    public void RunOnUiThread(Runnable runnable) {
        MainActivity.runOnUiThread(runnable);
    }

    public static void SendMessage2Unity(String method, String text) {
        UnityPlayer.UnitySendMessage(UnityObjectName, method, text);
    }

    public static void LogError(String message) {
        Log.e(HelperTag, message);
    }

    /**
     * From Android N on, other apps may open only a content URI, served by the manifest's
     * FileProvider.
     */
    public static Uri GetFileUri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(GetInstance().MainActivity, GetPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    public static String GetPackageName() {
        return GetInstance().MainActivity.getPackageName();
    }
}
