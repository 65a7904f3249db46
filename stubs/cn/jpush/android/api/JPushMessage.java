// Stand-in for the JPush client SDK's JPushMessage (cn.jpush.android.api): the result of an alias
// or tag operation. The app only passes it on, so it carries nothing yet.
package cn.jpush.android.api;

public class JPushMessage {
}
