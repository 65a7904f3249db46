// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a sharing service that Maven Central
// does not serve: a share target such as a chat app. The app only receives it in callbacks.
package cn.sharesdk.framework;

public abstract class Platform {
}
