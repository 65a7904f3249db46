/*
 * Keeps the current logged-in user and a pre-registration id in one lazily created instance, and
 * persists both in preferences so loadLoginUser can restore them on a later start. A user counts
 * as logged in only when the session is non-empty and the user id is nonzero, and the request,
 * analytics and push code below all rely on that test. setLoginUser and logout replace the user,
 * save it, reload message counts and send an event. buildCommonQuery and appendCommonParams build
 * the shared query string that the API classes add to their request URLs. refreshSession chains a
 * session refresh, a profile refresh and a service-info fetch.
 */
package com.melmerel.android.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.push.TagAliasOperatorHelper;
import com.melmerel.android.push.TagAliasOperatorHelper.TagAliasBean;
import com.melmerel.android.view.ViewGT;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.RT.AppInfo;
import org.lorralix.runtime.RT.PhoneInfo;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;

public class UserMgr {
	static String logTag = UserMgr.class.getSimpleName();
	/**
	 * Push alias sequence number; updatePushAlias passes the current value and then increments it,
	 * so successive calls use 0, 1, 2 and so on.
	 */
	static int sequence = 0;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UserMgr instance;
	
	private UserMgr() {
	}

	public static UserMgr getInstance() {
		if (instance == null) {
			instance = new UserMgr();
		}
		return instance;
	}
	
	/**
	 * Starts as a fresh UserBean and is swapped for a new object by setLoginUser and logout, so
	 * code holding an older reference keeps seeing the previous user.
	 */
	UserBean loginUser = new UserBean();
	public int setId=0 ;   // 预注册 id，未登录时随公共参数上报
	/**
	 * The id is written under "preregistrid" and committed, so loadSetId can restore it after a
	 * restart.
	 */
	public void saveSetId(int id){
		setId=id ;
		PreferenceHelper.getInstance().putInt("preregistrid", id);
		PreferenceHelper.getInstance().commit();
		DLOG.debug(logTag, "save setid  "+id);
	}
	
	/** 用新的用户对象替换当前登录用户 */
	public void setLoginUser(UserBean setloginUser) {
		// A null argument throws here, before anything changes. The user is stored and persisted
		// before the message reload and event 4097, so listeners that call getLoginUser or isLogin
		// already see the new user.
		DLOG.debug(logTag, "setLoginUser "+setloginUser.nickname);
		this.loginUser = setloginUser;
		saveLoginUser();
		/** 拉取消息数 */
		MsgMgr.getInstance().reload() ;
		
		/** 登录成功 */
		EventManager.getInstance().sendEvent(4097, 0, 0, getLoginUser());
	}

	public UserBean getLoginUser() {
		return loginUser;
	}

	/** 登录会话是否有效 */
	public boolean isLogin() {
		// Both parts are required: a restored user with id 42 but an empty session is treated as
		// logged out.
		return !StringUtil.isEmpty(getSession()) && getUserId() != 0;
	}

	/** 获取登录的用户ID，如果未登录，userId=0 */
	public int getUserId() {
		return loginUser.userId;
	}

	public String getSession() {
		return loginUser.session;
	}

	/** 从本地配置加载登录用户和 setid */
	public void loadLoginUser() {
    	// An absent key yields an empty string, and parsing is then skipped. If the JSON is
    	// malformed, the exception is printed and loading goes on to the set id.
    	String loginUserJsonString = PreferenceHelper.getInstance().getString("LOGIN_USER", "");
    	if(!TextUtils.isEmpty(loginUserJsonString)){
	    	try{
	    		JSONObject jobjLoginUser = new JSONObject(loginUserJsonString);
	    		loginUser.fromJson(jobjLoginUser);
	    	}catch (JSONException e) {
	    		e.printStackTrace();
	    	}
    	}
		DLOG.debug(logTag, "loadLoginUser "+loginUser.nickname);
		// The set id is loaded whether or not a user was found.
		loadSetId();
		DLOG.debug(logTag, "load setid  "+setId);
	}
	
	public int getSetId() {
		return setId;
	}

	/**
	 * Defaults to 0 when no id was ever saved.
	 */
	public void loadSetId(){
		 setId=  PreferenceHelper.getInstance().getInt("preregistrid",0); 
	}
	
	public void saveLoginUser() {
    	// The whole current user is written every time, including the empty bean after logout, so
    	// the stored entry always mirrors memory.
    	PreferenceHelper.getInstance().putString("LOGIN_USER",loginUser.toJsonString());
    	PreferenceHelper.getInstance().commit();

    	try {
    		// The same test as isLogin. User 42 signs the analytics profile in as "uid42", and any
    		// other state signs it off. Analytics exceptions are swallowed, so they cannot undo
    		// the save above.
    		if(!StringUtil.isEmpty(loginUser.session) && loginUser.userId > 0) {
    			/** 登陆成功后，保存登陆用户 ID 给分析统计接口用 */
    			MobclickAgent.onProfileSignIn("uid"+loginUser.userId );
    		} else {
    			MobclickAgent.onProfileSignOff();
    		}
		} catch (Exception e) {
		}
	}

	public void logout() {
		// Captured before the reset, because isLogin is false once the user is replaced. Only a
		// real logout updates the push alias and sends event 4098.
		boolean hasLogin = isLogin();
		
		DLOG.debug(logTag, "unlogin "+loginUser.nickname);
		loginUser = new UserBean();
		saveLoginUser();
		/** 拉取消息数 */
		MsgMgr.getInstance().reload();
		
		/** 退出登陆 */
		if(hasLogin) {
			// Runs after the reset, so the alias it sets is "0".
			updatePushAlias();
			EventManager.getInstance().sendEvent(4098, 0, 0, null);
		}
	}

	public static void prepareParams(HttpParam params) {
	}
	
	/** 给请求URL拼接公共请求参数 */
	public static String appendCommonParams(String url) {
		// Trimming first keeps trailing spaces out of the join. "base/list" becomes
		// "base/list?pf=android&...", "base/list?x=1" becomes "base/list?x=1&pf=android&...", and
		// a bare "?" gets the query appended directly.
		url = url.trim();
		String paramQuery = buildCommonQuery();
		// The query always starts with "pf=android", so this branch always runs.
		if(!StringUtil.isEmpty(paramQuery)) {
			if(url.equals("?")) {
				url += paramQuery;
			} else if(url.contains("?")) {
				url += "&"+paramQuery;
			} else {
				url += "?"+paramQuery;
			}
		}
		return url;
	}
	
	/** 产生公共请求参数的串 */
	public static String buildCommonQuery() {
		// Stays empty if encoding throws, which yields "dv=".
		String urlEncoderDV = "";
		try {
			// Only the device model is URL-encoded; the version name, channel and session are
			// appended as they are.
			urlEncoderDV = URLEncoder.encode(PhoneInfo.deviceModel, "UTF-8") ;
		} catch (Exception e) {
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("pf=android") ;
		sb.append("&").append("dv="+urlEncoderDV) ;
		sb.append("&").append("cv="+AppInfo.versionName);
		sb.append("&").append("channel="+AppInfo.channel);
		
		/** 若有登录，使用登录 ID */
		if(UserMgr.getInstance().isLogin()) {
			sb.append("&").append("uid="+UserMgr.getInstance().getUserId()) ;
			sb.append("&").append("session="+UserMgr.getInstance().getSession()) ;
		}
		else {
			/** 若没有登录则使用 setid */
			sb.append("&").append("setid="+getInstance().setId) ;
		}
		return sb.toString();
	}
	
	/** 更新推送的 alias */
	public static void updatePushAlias() {
		String alias ;
		// The alias is the user id as text, or "0" when logged out.
		if(getInstance().isLogin()) {
			alias = getInstance().getUserId()+"" ;
		}
		else {
			alias = "0" ;
		}

		TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();  
		tagAliasBean.action = 2;
		tagAliasBean.alias = alias ;
		tagAliasBean.isAliasAction = true;
        // sequence++ hands over the current value and then advances it, so each alias operation
        // gets its own number.
        TagAliasOperatorHelper.getInstance().handleAction(RT.appContext, sequence++, tagAliasBean);
	}

	/**
	 * Handed to the login page opened by requireLogin.
	 */
	public interface LoginListener {
		void onLoginCancelled();
		void onLoginSuccess();
		void onLoginFailed();
	}
	
	/** 若未登录，打开登录页面登录，并返回false */
	public static boolean requireLogin(Context context, LoginListener listener) {
		// Returns the current login state. The login page opens only when the user is logged out
		// and the context is an Activity, so other contexts simply get false. Exceptions are
		// swallowed and the value already computed is returned.
		boolean result = false;
		try {
			result = getInstance().isLogin();
			if(!result && context instanceof Activity) {
				/** 若未登录，打开登录页面登录 */
				ViewGT.openPhoneQuickLogin(context, listener);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/** 更新用户的基础信息 */
	public void refreshMineInfo() {
		// Nothing is requested when logged out.
		if(isLogin()) {
			API_User.fetchUserInfo(getUserId(), new JSONResponse() {

				@Override
				public void onResponse(JSONObject jobject, int errorCode,
						String errorInfo, boolean isCache) {
					// The "user" object is merged into the existing bean, and the session is saved
					// before fromJson and restored after it, so the merge keeps the current
					// session. A missing or empty object leaves the bean as it is and sends no
					// event 4099.
					if(jobject != null && errorCode==0) {
						JSONObject jobjuser = jobject.optJSONObject("user");
						if(jobjuser!=null&& jobjuser.length()>0){
							String tempsession=UserMgr.getInstance().getLoginUser().session; 
							UserMgr.getInstance().getLoginUser().fromJson(jobjuser);
							UserMgr.getInstance().getLoginUser().session=tempsession; 
							UserMgr.getInstance().saveLoginUser(); 
							EventManager.getInstance().sendEvent(4099, 0, 0, null);
						}
					}
					// Logged on every response, including failures.
					DLOG.debug(logTag, "requestMineInfo "+loginUser.nickname);
				}
				
			},false);
		}
	}

	/** 更新会话ID，刷新会话ID后，刷新用户资料 */
	public void refreshSession() {
		// When logged in, the session is refreshed first. Then, whatever errorCode comes back, the
		// profile is refreshed and service info is fetched. When logged out, only service info is
		// fetched, so each path fetches it once.
		if( getInstance().isLogin()) {
			API_User.refreshSession(new JSONResponse() {
				@Override
				public void onResponse(JSONObject jobject, int errorCode, String errorInfo, boolean isCache) {
					/** 正常返回 */
					if(errorCode == 0) {
						/** 成功 */
						String session = jobject.optString("session") ;
						// An empty session in a successful response keeps the old session.
						if(!TextUtils.isEmpty(session)) {
							getLoginUser().session = session ;	// 更新会话ID
							saveLoginUser();
						}
					}
					/** 刷新用户资料 */
					refreshMineInfo();
					
					API_Serviceinfo.fetchServiceInfo();
				}
			});
		} else {
			API_Serviceinfo.fetchServiceInfo();
		}
	}
}
