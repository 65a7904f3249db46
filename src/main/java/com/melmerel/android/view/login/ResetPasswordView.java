/*
 * Collects a phone number, a verification code and a new password typed twice, then sends them
 * through API_User.resetPassword. The phone field starts with the login user's phone, and the same
 * trimmed value feeds both the send-code tap and the submit. A send-code tap goes to a CodeSender
 * bound to the send button. Submit checks its fields in a fixed order and stops at the first
 * failure, and the requesting flag turns away repeat submits until the response arrives.
 */
package com.melmerel.android.view.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 设置（重设）登录密码：手机号收验证码，填两次新密码。手机号默认是登录用户的。
 * 从设置页打开时 viewParam 为 null。
 */
public class ResetPasswordView extends BaseView implements View.OnClickListener {

	private EditText phoneInput;
	private EditText codeInput;
	private TextView sendCodeButton;
	private EditText passwordInput;
	private EditText passwordAgainInput;

	/**
	 * Set just before the reset request and cleared at the start of its callback, so submit() does
	 * nothing while a request is still open.
	 */
	boolean requesting = false;
	/** 重新发送验证码前剩余的秒数，0 表示可以发送 */
	CodeSender codeSender;

	public ResetPasswordView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "ResetPasswordView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.forget_password_view);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		codeInput = (EditText) findViewById(R.id.code_input);
		sendCodeButton = (TextView) findViewById(R.id.send_code_button);
		passwordInput = (EditText) findViewById(R.id.password_input);
		passwordAgainInput = (EditText) findViewById(R.id.password_again_input);
		((TextView) findViewById(R.id.titlebar_title_tv)).setText(R.string.reset_password_title);

		// Only prefills the field, and the user may edit it; the codes and the reset both use what
		// the field holds.
		phoneInput.setText(UserMgr.getInstance().getLoginUser().phone);
		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		codeSender = new CodeSender(sendCodeButton);
		findViewById(R.id.submit_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Debounces every button in the view, back included, so a quick second tap is dropped.
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				close();
				break;
			case R.id.send_code_button:
				codeSender.send(getPhone());
				break;
			case R.id.submit_button:
				submit();
				break;
		}
	}

	/**
	 * trim() removes only leading and trailing spaces, so "138 0000 0000" with inner spaces stays
	 * 13 characters and fails the 11-digit check in submit().
	 */
	String getPhone() {
		return phoneInput.getText().toString().trim();
	}

	void submit() {
		if (requesting) {
			return;
		}
		String phone = getPhone();
		String code = codeInput.getText().toString().trim();
		// The passwords are not trimmed: spaces count toward the six-character minimum and must
		// match exactly in the second field.
		String password = passwordInput.getText().toString();
		if (phone.length() != 11) {
			ToastHelper.show("请输入11位手机号");
			return;
		}
		if (StringUtil.isEmpty(code)) {
			ToastHelper.show("请输入验证码");
			return;
		}
		if (password.length() < 6) {
			ToastHelper.show("密码至少6位");
			return;
		}
		if (!password.equals(passwordAgainInput.getText().toString())) {
			ToastHelper.show("两次输入的密码不一致");
			return;
		}
		// Raised only once every check has passed, so a failed check leaves the form open to
		// another try.
		requesting = true;
		hideSoftInput(phoneInput, codeInput, passwordInput, passwordAgainInput);
		API_User.resetPassword(phone, code, password, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				// Cleared before the errno check, so the user can submit again after a failure.
				requesting = false;
				if (errno == 0) {
					ToastHelper.show("密码设置成功");
					close();
				} else {
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "密码设置失败" : errstr);
				}
			}
		});
	}

	@Override
	public boolean onDestroyView() {
		// CodeSender is a Runnable, since removeCallbacks takes one; removing it from the button
		// stops any run still queued there after the view is destroyed.
		sendCodeButton.removeCallbacks(codeSender);
		return super.onDestroyView();
	}
}
