/*
 * Shares game content through ShareSDK platforms. InitSDK hands the Mob key and secret to MobSDK,
 * whose context isValidClientSina reads later. Share takes a JSON command, picks a platform by its
 * "platform" string and an image or link variant by "sharetype", and builds ShareParams for that
 * platform. Every builder attaches the same listener, which writes a "res" code (0 done, 1 error,
 * 2 cancel) into the stored command and sends the whole object back to Unity. Only the latest
 * command is kept, so overlapping shares report through whichever command was set last.
 */
package com.game.sharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.game.natives.helper.Helper;
import com.mob.MobSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareManger {

    /**
     * Created on the first GetInstance call; the null check has no locking.
     */
    protected static ShareManger _Instance;
    /**
     * Holds the command of the most recent Share call; the listener adds result keys to this same
     * object, so Unity gets its own fields echoed back.
     */
    JSONObject shareCMD;

    public static ShareManger GetInstance() {

        if (_Instance == null) {
            _Instance = new ShareManger();
        }

        return _Instance;
    }

    public void InitSDK(Context context, JSONObject ShareSDKConfig) {
        // Missing keys become empty strings rather than raising an error.
        String key = ShareSDKConfig.optString("key", "");
        String secret = ShareSDKConfig.optString("secret", "");
        MobSDK.init(context, key, secret);
    }

    public void Share(JSONObject shareCMD) {
        // Stored before dispatch because the listener callbacks annotate this object.
        this.shareCMD = shareCMD;

        // Only 1 selects the image variant; any other value, including the default 0 when the key
        // is absent, selects the music or link variant. For example,
        // {"platform":"QQ","sharetype":1,"imagePath":"/sdcard/a.png"} reaches QQShareImg with only
        // the image path.
        int sharetype = shareCMD.optInt("sharetype", 0);
        String platform = this.shareCMD.optString("platform", "");
        String title = this.shareCMD.optString("title", "");
        String titleUrl = this.shareCMD.optString("titleUrl", "");
        String textContent = this.shareCMD.optString("textContent", "");
        String imagePath = this.shareCMD.optString("imagePath", "");
        String musicUrl = this.shareCMD.optString("musicUrl", "");

        // Platform names match case-sensitively; an unknown or empty name shares nothing and
        // triggers no callback, so Unity gets no reply.
        switch (platform) {
            case "wechat":
                if (sharetype == 1)
                    WechatShareImg(title, textContent, imagePath);
                else
                    WechatShareMusic(title, textContent, imagePath, musicUrl, titleUrl);
                break;
            case "QQ":
                if (sharetype == 1)
                    QQShareImg(imagePath);
                else
                    QQShareMusic(title, textContent, imagePath, titleUrl, musicUrl);
                break;
            case "QZone":
                if (sharetype == 1)
                    QZoneShareImg(textContent, imagePath);
                else
                    QZoneShareMusic(title, textContent, imagePath, titleUrl);
                break;
            case "weibo":
                if (sharetype == 1)
                    WeiboShareImg(textContent, imagePath, titleUrl);
                else
                    WeiboShareMusic(title, textContent, imagePath, titleUrl);
                break;
            case "wechatmoment":
                if (sharetype == 1)
                    WechatMomentsShareImg(textContent, imagePath);
                else
                    WechatMomentsShareMusic(title, textContent, imagePath, musicUrl, titleUrl);
                break;


        }
    }


    void WechatShareImg(String title, String text, String imgPath) {

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImagePath(imgPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }

    void WechatShareMusic(String title, String text, String imgPath, String musicUrl, String url) {

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        // With no local image path, a fixed remote icon URL is used instead, so the card still has
        // a picture.
        if (!imgPath.isEmpty())
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl("http://cdn.example/share/Icon-120.png");
        sp.setMusicUrl(musicUrl);
        sp.setUrl(url);
        sp.setShareType(Platform.SHARE_MUSIC);
        platform.setPlatformActionListener(callback);
        platform.share(sp);

    }


    void WechatMomentsShareImg(String text, String imgPath) {

        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setImagePath(imgPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }

    /**
     * Takes the same parameters as the WeChat music share but sends them to the Moments platform.
     */
    void WechatMomentsShareMusic(String title, String text, String imgPath, String musicUrl, String url) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        if (!imgPath.isEmpty())
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl("http://cdn.example/share/Icon-120.png");
        sp.setUrl(url);
        sp.setMusicUrl(musicUrl);
        sp.setShareType(Platform.SHARE_MUSIC);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }

    void QQShareImg(String imgPath) {

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Only the image path is set; any title or text in the command is not used for QQ image
        // shares.
        sp.setImagePath(imgPath);
        platform.setPlatformActionListener(callback);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.share(sp);
    }

    void QQShareMusic(String title, String text, String imgPath, String url, String musicUrl) {

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        // QQ takes the click target through setTitleUrl; Share passes titleUrl before musicUrl,
        // matching this parameter order.
        sp.setTitleUrl(url);
        if (!imgPath.isEmpty())
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl("http://cdn.example/share/Icon-120.png");
        sp.setMusicUrl(musicUrl);
        sp.setShareType(Platform.SHARE_MUSIC);
        platform.setPlatformActionListener(callback);
        platform.share(sp);

    }


    void QZoneShareImg(String text, String imagePath) {

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setText(text);
        sp.setShareTencentWeibo(false);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }

    /**
     * Shares a webpage rather than music: the same URL is set as both Url and TitleUrl, and no
     * music URL is passed.
     */
    void QZoneShareMusic(String title, String text, String imgPath, String url) {

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        sp.setUrl(url);
        sp.setTitleUrl(url);
        if (!imgPath.isEmpty())
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl("http://cdn.example/share/Icon-120.png");
        platform.setPlatformActionListener(callback);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        platform.share(sp);
    }


    void WeiboShareImg(String text, String imagePath, String url) {

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setImagePath(imagePath);
        // The link URL is attached only when the Weibo client package is not found on the device.
        if (!isValidClientSina("com.sina.weibo"))
            sp.setUrl(url);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }

    void WeiboShareMusic(String title, String text, String imgPath, String url) {

        // Weibo link cards always use this fixed 120 by 120 icon and ignore imgPath.
        JSONObject image = new JSONObject();
        JsonAddValue(image, "url", "http://cdn.example/share/Icon-120.png");
        JsonAddValue(image, "width", 120);
        JsonAddValue(image, "height", 120);


        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        // The creation date is today's date in the device's default time zone, formatted as
        // year-month-day.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sp.setLcCreateAt(sdf.format(d));
        sp.setLcDisplayName(title);
        sp.setLcImage(image);
        sp.setLcSummary(text);
        sp.setLcUrl(url);
        sp.setLcObjectType("webpage");
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }


    /**
     * One listener serves every platform; each callback writes into shareCMD and then sends it to
     * Unity.
     */
    PlatformActionListener callback = new PlatformActionListener() {

        public void onError(Platform platform, int action, Throwable t) {
            JsonAddValue(shareCMD, "res", "1");
            // Android's JSONObject.put removes the key when given null, so a throwable without a
            // message leaves no "error" key.
            JsonAddValue(shareCMD, "error", t.getMessage());
            NativeCallback(shareCMD);
        }


        public void onComplete(Platform platform, int action, HashMap res) {

            JsonAddValue(shareCMD, "res", "0");
            NativeCallback(shareCMD);

        }


        public void onCancel(Platform platform, int action) {
            JsonAddValue(shareCMD, "res", "2");
            NativeCallback(shareCMD);

        }

    };

    //JSON 添加数据
    public static void JsonAddValue(JSONObject json, String key, Object value) {
        // Any exception from put, such as a JSONException, is logged and not rethrown, so callers
        // keep going.
        try {
            json.put(key, value);
        } catch (Exception ex) {
            Helper.LogError(ex.toString());
        }
    }

    //执行Unity回调
    public static void NativeCallback(JSONObject json) {

        try {
            // Serializes the JSON and passes it with the name "NativeCallback" to
            // Helper.SendMessage2Unity; failures are logged only.
            Helper.SendMessage2Unity("NativeCallback", json.toString());
        } catch (Exception ex) {
            Helper.LogError(ex.toString());
        }
    }


    public static boolean isValidClientSina(String packageName) {
        try {
            // Any Throwable, such as NameNotFoundException when the package is absent, makes the
            // result false; the returned package info is not read.
            PackageManager pm = MobSDK.getContext().getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

}
