// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), a sharing service that Maven Central
// does not serve: gives the share target with the given name ("Wechat", "QQ" ...).
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
