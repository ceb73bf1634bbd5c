// Stand-in for ShareSDK (a social share service, not rebuilt).
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
