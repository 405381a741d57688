// Stand-in for ShareSDK's entry point (cn.sharesdk.framework): hands out platforms whose share()
// reports that no share service is present.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
