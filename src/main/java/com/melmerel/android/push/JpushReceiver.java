/*
 * Receives push-service broadcasts, logs each one with a dump of its bundle and dispatches on the
 * action string. Registration, notification, connection and rich-push actions are only logged; a
 * custom message goes to parseMessage, which builds a MsgPushBean from the extra JSON and hands it
 * to MsgMgr.
 */
package com.melmerel.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.bean.MsgPushBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;

public class JpushReceiver extends BroadcastReceiver{

	// 打印所有的 intent extra 数据
	private static String dumpBundle(Bundle bundle) {
		// Builds one line per key, reading each key with the type that key carries; the text is
		// used only for the debug log.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()){
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if (key.equals("cn.jpush.android.EXTRA")){
				// A missing or empty extra only logs a warning, and the loop moves on to the next
				// key.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))){
					DLOG.warn("JpushReceiver","This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					// Each top-level JSON key gets its own line; for example, extra
					// {"a":"1","b":"2"} yields [a - 1] and [b - 2] under the EXTRA key.
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()){
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + 
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Malformed JSON skips only this key; the other keys are still dumped.
					DLOG.error("JpushReceiver","Get message extra JSON error!");
				}
				
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
	

	
	/* 
	 * 解析消息数据,生成MsgPushBean
	 * @param bundle 
	 */
	public void parseMessage(Bundle bundle) {
		try {
			String title = bundle.getString("cn.jpush.android.TITLE");
			String extra = bundle.getString("cn.jpush.android.EXTRA");
			String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
			String msgId = bundle.getString("cn.jpush.android.MSG_ID");
			String contentStr = bundle.getString("cn.jpush.android.MESSAGE");
			DLOG.debug("JpushReceiver", "parseMsg ------");
			// Parsing runs only when the message text is non-empty, yet the bean is built from the
			// extra JSON.
			if (!StringUtil.isEmpty(contentStr)) {
				 JSONObject contentJson = new JSONObject(extra);
				 MsgPushBean newsMsg = new MsgPushBean().fromJson(contentJson);
				 // Only a non-null bean is passed on to MsgMgr.
				 if(newsMsg!=null){
					 MsgMgr.getInstance().onNewMsg(newsMsg);
				 }
			}
		} catch (Exception e) {
			// Any failure, such as malformed extra JSON, prints the stack trace and drops the
			// message before it reaches MsgMgr.
			e.printStackTrace();
		}
	}

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are ignored and are not even logged.
		if( intent == null || intent.getExtras() == null){
			return;
		}
		Bundle bundle = intent.getExtras();
		DLOG.debug("JpushReceiver", "[JpushReceiver] onReceive - " + intent.getAction() + ", bundle: " + dumpBundle(bundle));
		
		// Actions match by exact string; only the custom message branch does more than log.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			DLOG.debug("JpushReceiver", "[JpushReceiver] 接收Registration Id : " + regId);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			DLOG.debug("JpushReceiver", "[JpushReceiver] 接收到推送下来的通知的ID: " + 
					bundle.getInt("cn.jpush.android.NOTIFICATION_ID")+"  "+title);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			
			DLOG.debug("JpushReceiver", "[JpushReceiver] 用户点击打开了通知 " +
					bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
			
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
			DLOG.debug("JpushReceiver", "[JpushReceiver] ACTION_CONNECTION_CHANGE - "+ 
					intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE",false));
		} else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())){
			DLOG.debug("JpushReceiver", "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
			DLOG.debug("JpushReceiver","[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			parseMessage(bundle);
		} 
		else {
			// Unknown actions are logged and otherwise ignored.
			DLOG.debug("JpushReceiver", "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
}
