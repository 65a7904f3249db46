/*
 * Login form for a phone number plus SMS code. Clicks pass ClickUtil's double-click filter, then
 * the send button goes to CodeSender and the login button to login, which checks the fields and
 * calls API_User.login, with requesting blocking a second call until the answer. On success
 * onLogin stores the user with UserMgr, sets loginDone and closes the activity; onDestroyView
 * reports a cancel only while loginDone is still false.
 */
package com.melmerel.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 手机号快捷登录：手机号加短信验证码，新号码直接注册。
 * 在自己的 GenericActivity 里打开，viewParam.data 是 UserMgr.LoginListener（可为 null）。
 * 登录成功后新用户接着去选兴趣标签，老用户直接通知监听器；没登录就关掉时通知取消。
 */
public class PhoneQuickLoginView extends BaseView implements View.OnClickListener {

	private EditText phoneInput;
	private EditText codeInput;
	private TextView sendCodeButton;
	private TextView loginButton;

	/**
	 * Taken from viewParam.data in init; every notification checks it for null first.
	 */
	UserMgr.LoginListener loginListener;
	/**
	 * Set in onLogin before the activity is finished, so onDestroyView does not report a cancel
	 * after a successful login.
	 */
	boolean loginDone = false;
	boolean requesting = false;
	/** 重新发送验证码前剩余的秒数，0 表示可以发送 */
	CodeSender codeSender;

	public PhoneQuickLoginView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "PhoneQuickLoginView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.login_phone_quick_view);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		codeInput = (EditText) findViewById(R.id.code_input);
		sendCodeButton = (TextView) findViewById(R.id.send_code_button);
		loginButton = (TextView) findViewById(R.id.login_button);
		((TextView) findViewById(R.id.titlebar_title_tv)).setText(R.string.login_title);

		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		codeSender = new CodeSender(sendCodeButton);
		loginButton.setOnClickListener(this);

		// viewParam.data must be a UserMgr.LoginListener or null.
		if (viewParam != null) {
			loginListener = (UserMgr.LoginListener) viewParam.data;
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				((Activity) getContext()).finish();
				break;
			case R.id.send_code_button:
				codeSender.send(getPhone());
				break;
			case R.id.login_button:
				login();
				break;
		}
	}

	String getPhone() {
		return phoneInput.getText().toString().trim();
	}

	void login() {
		if (requesting) {
			return;
		}
		String phone = getPhone();
		String code = codeInput.getText().toString().trim();
		if (phone.length() != 11) {
			ToastHelper.show("请输入11位手机号");
			return;
		}
		if (StringUtil.isEmpty(code)) {
			ToastHelper.show("请输入验证码");
			return;
		}
		requesting = true;
		hideSoftInput(phoneInput, codeInput);
		API_User.login(phone, code, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				// Cleared before handling the answer so a failed attempt can be retried; on
				// failure the page stays open with the fields as typed.
				requesting = false;
				if (errno == 0) {
					onLogin(json);
				} else {
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "登录失败" : errstr);
					if (loginListener != null) {
						// The listener may hear onLoginFailed now and later, if the page closes
						// without a success, onLoginCancelled as well.
						loginListener.onLoginFailed();
					}
				}
			}
		});
	}

	void onLogin(JSONObject json) {
		UserBean user = new UserBean().fromJson(json.optJSONObject("user"));
		// When the user object carries no session, the top-level session value of the response is
		// used.
		if (StringUtil.isEmpty(user.session)) {
			user.session = json.optString("session");
		}
		UserMgr.getInstance().setLoginUser(user);
		UserMgr.updatePushAlias();
		loginDone = true;

		Activity activity = (Activity) getContext();
		// Only isnew equal to 1 takes the new-user branch; any other value, or none, is treated as
		// a returning user.
		if (json.optInt("isnew") == 1) {
			// A new user picks tags first; that page tells the listener when it is done.
			ViewParam param = new ViewParam();
			param.data = loginListener;
			ViewGT.startGenericView(activity, NewUserChooseTagsView.class, param, null, null);
			activity.finish();
		} else {
			// The activity is finished before onLoginSuccess is called, so the listener runs with
			// this page already closing.
			activity.finish();
			if (loginListener != null) {
				loginListener.onLoginSuccess();
			}
		}
	}

	@Override
	public boolean onDestroyView() {
		// Removes any pending countdown tick so CodeSender stops posting to the button once this
		// view is gone.
		sendCodeButton.removeCallbacks(codeSender);
		if (!loginDone && loginListener != null) {
			loginListener.onLoginCancelled();
		}
		return super.onDestroyView();
	}
}
