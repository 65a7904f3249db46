/*
 * Builds the user-service requests: each method joins an endpoint name onto
 * API_Serviceinfo.userUrl, passes that through UserMgr.appendCommonParams, fills an HttpParam with
 * the call's fields and hands it to HttpUtil with the caller's JSONResponse. Reads of the profile,
 * fan list and follow list go out as GET and pass isForce through, while session, follow, code,
 * login, password and profile changes go out as POST. No state is kept here, so calls are
 * independent and results arrive only through the given callback.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.UserBean;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [用户 Controller]
 */
public class API_User {

	static public String getBaseUrl() {
		return API_Serviceinfo.userUrl;
	}

	/** 拉取用户信息 */
	public static void fetchUserInfo(int userId, JSONResponse jsonResponse, boolean isForce) {
		// The userid parameter selects whose profile is fetched; isForce goes to HttpUtil.get
		// unchanged.
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"info");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 更新会话ID */
	public static void refreshSession(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"refreshsession");
		HttpParam params = new HttpParam();
		// No fields are put into this HttpParam, so the request carries only what
		// appendCommonParams adds to the URL plus whatever HttpUtil itself attaches.
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 关注、取消关注用户 */
	public static void followUser(int userId, boolean follow, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"follow");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		// follow is sent as 1 or 0.
		params.put("follow", follow ? 1 : 0);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 拉取用户的粉丝列表 */
	public static void fetchFans(int userId, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"fanslist");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		// pageIndex and pageSize go out as page and pagesize exactly as given; nothing here checks
		// their range or shifts them.
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 拉取用户关注的人 */
	public static void getFollowUsers(int userId, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"followlist");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 发送手机验证码 */
	public static void sendCode(String phone, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"sendcode");
		HttpParam params = new HttpParam();
		params.put("phone", phone);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 手机号加验证码登录，新号码自动注册 */
	public static void login(String phone, String code, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"login");
		HttpParam params = new HttpParam();
		params.put("phone", phone);
		params.put("code", code);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 用验证码重设密码 */
	public static void resetPassword(String phone, String code, String password, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"resetpassword");
		HttpParam params = new HttpParam();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 修改自己的资料 */
	public static void updateUserInfo(UserBean user, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"update");
		HttpParam params = new HttpParam();
		// user must be non-null, and every profile field is sent as it stands, so a field left
		// unset in user goes out with that unset value.
		params.put("nickname", user.nickname);
		params.put("gender", user.gender);
		// birthday is kept in milliseconds and sent in seconds.
		params.put("birthday", user.birthday / 1000);
		params.put("signture", user.signature);
		params.put("avatar", user.avatar);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}
}
