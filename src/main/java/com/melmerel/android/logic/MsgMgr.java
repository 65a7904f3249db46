/*
 * Tracks per-user message ids by action type, the latest assistant and system messages, and a
 * per-user notification switch, all kept in preferences. Ids and latest messages are stored as one
 * JSON string under the prefix plus the user id. The singleton constructor loads both, and reload
 * reads them again under the current user id. onNewMsg passes each push to addMsg, which records
 * it unless its list view is already open. Only a recorded message fires event 12290 and, when
 * popup is set, a system notification that opens SchemeActivity. Removing or clearing ids saves at
 * once and sends event 12289.
 */
package com.melmerel.android.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SchemeActivity;
import com.melmerel.android.logic.bean.MsgPushBean;
import com.melmerel.android.logic.bean.MsgPushBean.MsgActionType;
import com.melmerel.android.view.msg.MsgAssistantListView;
import com.melmerel.android.view.msg.MsgCommentListView;
import com.melmerel.android.view.msg.MsgNewFansListView;
import com.melmerel.android.view.msg.MsgSystemListView;
import com.melmerel.android.view.msg.MsgUpvoteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

/**
 * ClassName: MsgMgr
 * 
 * @Description: 消息管理器
 */
public class MsgMgr {
	/**
	 * Maps an action type to the localIds held for it; counts and the has-messages checks come
	 * from these list sizes.
	 */
	private HashMap<String, ArrayList<Integer>> typeMsgIds;
	/**
	 * Only assistant and system messages are placed here.
	 */
	private HashMap<String, MsgPushBean> lastMsgs;  // 存储最新的消息（助手和通知）
	/****************************************************
	 * prefence存储前缀
	 */
	private String prefKeyPrefix = "MsgMgr_";

	private static MsgMgr instance;
	/**
	 * Replaced by the stored per-user value in loadNotifyPref.
	 */
	private boolean notifyEnabled = true;  // 消息通知开关

	private MsgMgr() {
		loadMsgs();
		loadNotifyPref();
	}
	
	/**
	 * The first call builds the instance, which loads the stored state for whatever user id
	 * UserMgr reports at that moment.
	 */
	public static MsgMgr getInstance() {
		if (instance == null) {
			synchronized (MsgMgr.class) {
				if (instance == null) {
					instance = new MsgMgr();
				}
			}
		}
		return instance;
	}

	private void showNotification(MsgPushBean bean) {
		if (bean == null) {
			return;
		}
		
		if (!isNotifyEnabled()) {
			return;
		}
		
		// localId doubles as the notification id, so a later message with the same localId
		// replaces the shown notification.
		int id = bean.localId;
		Intent intent = new Intent();
		intent.setClass(RT.appContext, SchemeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		String dataStr = "melmerel://";
		if (!StringUtil.isEmpty(bean.getLink())) {
			dataStr = "melmerel://" + bean.getLink().trim();
			
			intent.putExtra("DelMsgId", bean.localId);
			intent.putExtra("MsgType", bean.type);
		}		
		intent.setData(Uri.parse(dataStr));
		
		PendingIntent pendingIntent =
		        PendingIntent.getActivity(RT.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(RT.appContext)
		        .setSmallIcon(R.drawable.ic_status_icon)
		        .setTicker(bean.title)
		        .setContentTitle(bean.title)
		        .setContentText(RT.getString(R.string.app_name))
		        .setContentIntent(pendingIntent)
		        .setWhen(System.currentTimeMillis())
		        .setNumber(1)
		        .getNotification();
		

	    // Auto-cancel removes the notification when tapped; the defaults add the system light,
	    // vibration and sound.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notification.defaults |= Notification.DEFAULT_SOUND;

	    NotificationManager notificationManager = (NotificationManager) RT.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(id, notification);
	}
	
	private void loadNotifyPref() {
		try {
			// With the "MsgMgr_" prefix and user 7 the key is "MsgMgr__notify_7"; a missing key
			// means enabled.
			this.notifyEnabled = PreferenceHelper.getInstance().getBoolean(prefKeyPrefix + "_notify_" + UserMgr.getInstance().getUserId(), true);
		} catch (Exception e) {
		}
	}
	
	private void saveNotifyPref() {
		try {
			PreferenceHelper.getInstance().putBoolean(prefKeyPrefix + "_notify_" + UserMgr.getInstance().getUserId(), this.notifyEnabled);
			PreferenceHelper.getInstance().commit();
		} catch (Exception e) {
		}
	}
	
	private void loadMsgs() {
		if (typeMsgIds == null) {
			typeMsgIds = new HashMap<>();
		} else {
			typeMsgIds.clear();
		}
		if (lastMsgs == null) {
			lastMsgs = new HashMap<>();
		} else {
			lastMsgs.clear();
		}
		
//		{
//			"assistant": [1,2,3], 
//			"system": [3,4,5], 
//			"upvotefeed": [8,9,6], 
//			"commentfeed": [2,5,7], 
//			"lastmsgs": {
//			  "assistant": {"id":2222, "type":"system", "time":17718822, "title":"Here is system'".....},
//			  "system" : {"id":2222, "type":"system", "time":17718822, "title":"Here is system'".....}
//			}
//		}
		
		JSONObject root = null;
		try {
			// For user 7 the key is "MsgMgr_7"; when nothing is saved the empty default makes the
			// JSONObject constructor throw, so root stays null.
			String json = PreferenceHelper.getInstance().getString(prefKeyPrefix + UserMgr.getInstance().getUserId(), "");
			root = new JSONObject(json);
		} catch (Exception e) {
		}
		
		try {
			// Every known action type gets a list, even without saved data; when a type has no
			// array, the loop hits null, the exception is caught, and that type keeps an empty
			// list.
			for (String type : MsgActionType.actionTypes) {
				try {
					ArrayList<Integer> value = new ArrayList<>();
					typeMsgIds.put(type, value);
					
					if (root != null) {
						JSONArray rootValue = root.optJSONArray(type);
						for (int i = 0; i < rootValue.length(); i++) {
							value.add(rootValue.optInt(i));
						}
					}
				} catch (Exception e) {
				}
			}
			
			// Without saved data, lastMsgs stays empty.
			if (root == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		try {
			JSONObject last = root.optJSONObject("lastmsgs");
			if (last != null) {
				for (String type : MsgActionType.actionTypes) {
					try {
						JSONObject msgJson = last.optJSONObject(type);
						if (msgJson != null && msgJson.length() > 0) {
							MsgPushBean msg = new MsgPushBean().fromJson(msgJson);
							lastMsgs.put(type, msg);
						}
					} catch (Exception e) {
					}
				}				
			}
		} catch (Exception e) {
		}
	}
	
	private void saveMsgs() {
		JSONObject root = new JSONObject();
		
		try {
			for (Map.Entry<String, ArrayList<Integer>> kv : this.typeMsgIds.entrySet()) {
				String key = kv.getKey();
				ArrayList<Integer> value = kv.getValue();
				// Empty lists are left out; loadMsgs recreates them as empty anyway.
				if (value != null && value.size() > 0) {
					try {
						JSONArray array = new JSONArray();
						for (Integer it : value) {
							array.put(it);
						}
						
						root.put(key, array);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			JSONObject lastmsgs = new JSONObject();
			for (Entry<String, MsgPushBean> kv : lastMsgs.entrySet()) {
				String msgType = kv.getKey();
				MsgPushBean msgPush = kv.getValue();
				if (msgPush != null) {
					try {
						lastmsgs.put(msgType, msgPush.toJson());
					} catch (Exception e) {
					}
				}
			}
			root.put("lastmsgs", lastmsgs);
		} catch (Exception e) {
		}
		
		DLOG.debug("MsgMgr", "save " + root.toString());
		// Same key loadMsgs reads, committed immediately.
		PreferenceHelper.getInstance().putString(prefKeyPrefix + UserMgr.getInstance().getUserId(), root.toString());
		PreferenceHelper.getInstance().commit();
	}
	
	public void removeMsgId(int id, String type) {
		try {
			ArrayList<Integer> ids = typeMsgIds.get(type);
			if (ids != null) {
				// Integer.valueOf makes this remove by value; remove(int) would remove by index.
				ids.remove(Integer.valueOf(id));
				saveMsgs();
				
				EventManager.getInstance().sendEvent(12289, 0, 0, null);

			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Other types are ignored and nothing is saved.
	 */
	public void storeLastMsg(MsgPushBean msg) {
		if ("assistant".equals(msg.type) ||
				"system".equals(msg.type)) {
			lastMsgs.put(msg.type, msg);
			saveMsgs();
		}
	}
	
	public void setNotifyEnabled(boolean flag) {
		this.notifyEnabled = flag;
		saveNotifyPref();
	}
	
	public boolean hasMsgs(String type) {
		try {
			ArrayList<Integer> ids = typeMsgIds.get(type);
			if (ids != null) {
				return !ids.isEmpty();
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public int getMsgCount(String type) {
		try {
			ArrayList<Integer> ids = typeMsgIds.get(type);
			if (ids != null) {
				return ids.size();
			}
		} catch (Exception e) {
		}
		return 0;
	}
	public void reload() {
		try {
			loadMsgs();
			loadNotifyPref();
		} catch (Exception e) {
		}
	}
	/**
	 * Returns true when the message is recorded, including when its localId was already present;
	 * returns false for a null message, an empty type or title, or when its list view is open.
	 */
	public boolean addMsg(MsgPushBean msg) {
		if (msg == null || StringUtil.isEmpty(msg.type) || StringUtil.isEmpty(msg.title)) {
			return false;
		}
		boolean flag = false;
		if ("assistant".equals(msg.type) ||
				"system".equals(msg.type)) {
			lastMsgs.put(msg.type, msg);
			flag = true;
		}
		
		if (MainActivity.getInstance() != null) {
			Class<? extends BaseView> clazz = null;
			// Types with no case leave clazz null and are always recorded.
			switch (msg.type) {
			case "assistant":
				clazz = MsgAssistantListView.class;
				break;
			case "commentfeed":
			case "replycomment":
				clazz = MsgCommentListView.class;
				break;
			case "follow":
				clazz = MsgNewFansListView.class;
				break;
			case "upvotefeed":
				clazz = MsgUpvoteListView.class;
				break;
			case "upvotecomment":
				clazz = MsgUpvoteListView.class;
				break;
			case "system":
				clazz = MsgSystemListView.class;
				break;
			}
			
			// 如果对应消息页面已打开，使用页面内更新
			if (clazz != null && MainActivity.getInstance() != null) {
				List<BaseView> views = MainActivity.getInstance().findViewsByClass(clazz);
				if (views != null && views.size() > 0) {
					// Example: a "follow" message arriving while MsgNewFansListView is open sends
					// 12291 with "follow", and its id is not added; a changed lastMsgs entry is
					// still saved.
					EventManager.getInstance().sendEvent(12291, 0, 0, msg.type);
					
					if (flag) {
						saveMsgs();
					}
					return false;
				}
			}
		}

		ArrayList<Integer> ids = typeMsgIds.get(msg.type);
		if (ids == null) {
			ids = new ArrayList<>();
			typeMsgIds.put(msg.type, ids);
		}
		// A duplicate localId is not added twice, and no save happens unless lastMsgs changed.
		if (!ids.contains(msg.localId)) {
			ids.add(msg.localId);
			flag = true;
		}
		
		if (flag) {
			saveMsgs();
		}
		
		return true;
	}
	
	public MsgPushBean getLastMsg(String type) {
		MsgPushBean rc = null;
		try {
			rc = lastMsgs.get(type);
		} catch (Exception e) {
		}
		return rc;
	}
	
	/**
	 * On false from addMsg no event or notification is sent; any exception is swallowed.
	 */
	public void onNewMsg(MsgPushBean msg) {
		try {
			if (addMsg(msg)) {
				EventManager.getInstance().sendEvent(12290, 0, 0, msg);
				
				if (msg.popup) {
					showNotification(msg);
				}
			}
		} catch (Exception e) {
		}
	}
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}
	public void clearMsgs(String type) {
		try {
			// Removes the whole entry, so hasMsgs reports false and getMsgCount reports 0 until
			// addMsg creates a new list.
			typeMsgIds.remove(type);
			saveMsgs();
			
			EventManager.getInstance().sendEvent(12289, 0, 0, null);
		} catch (Exception e) {
		}
	}
	public boolean hasAnyMsgs() {
		boolean hasMsgs = false;
		// Stops at the first non-empty list; an entry whose check throws is skipped.
		Iterator<Entry<String, ArrayList<Integer>>> it = typeMsgIds.entrySet().iterator();
		while (it.hasNext()) {
			try {
				Entry<String, ArrayList<Integer>> kv = it.next();
				String type = kv.getKey();
				if (kv.getValue().isEmpty()) {
					continue;
				}
				hasMsgs = true;
				break;
			} catch (Exception e) {
			}
		}
		return hasMsgs;
	}
}
