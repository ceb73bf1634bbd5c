// Stand-in for a ShareSDK platform (a social share service, not rebuilt): share logs what it
// got and reports an error for a missing image file, else completion.
package cn.sharesdk.framework;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which hands the share to the platform's app or web service and reports back
     * later, this stub shares nothing and calls the listener at once on the calling thread.
     */
    public void share(ShareParams sp) {
        Log.i("ShareSDK", name + " share " + sp.params);
        String imagePath = (String) sp.params.get("imagePath");
        if (imagePath != null && !imagePath.isEmpty() && !new File(imagePath).exists())
            listener.onError(this, ACTION_SHARE, new FileNotFoundException(imagePath));
        else
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setMusicUrl(String musicUrl) {
            params.put("musicUrl", musicUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setShareTencentWeibo(boolean shareTencentWeibo) {
            params.put("shareTencentWeibo", shareTencentWeibo);
        }

        public void setLcCreateAt(String createAt) {
            params.put("lcCreateAt", createAt);
        }

        public void setLcDisplayName(String displayName) {
            params.put("lcDisplayName", displayName);
        }

        public void setLcImage(JSONObject image) {
            params.put("lcImage", image);
        }

        public void setLcSummary(String summary) {
            params.put("lcSummary", summary);
        }

        public void setLcUrl(String url) {
            params.put("lcUrl", url);
        }

        public void setLcObjectType(String objectType) {
            params.put("lcObjectType", objectType);
        }
    }
}
