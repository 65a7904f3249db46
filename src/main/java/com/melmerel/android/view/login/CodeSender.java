/*
 * Runs the send-code button: send checks the phone, starts a 60-second countdown on the button and
 * calls API_User.sendCode. The countdown ticks through run, posted on the button every second, and
 * stop restores the label. countdown also works as the lock, so send does nothing while it is
 * above 0.
 */
package com.melmerel.android.view.login;

import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.api.API_User;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 获取验证码按钮：发送验证码后倒计时60秒，期间不能再发。登录页和重置密码页共用
 */
class CodeSender implements Runnable {

	private final TextView button;
	int countdown = 0;

	CodeSender(TextView button) {
		this.button = button;
	}

	void send(String phone) {
		if (countdown > 0) {
			return;
		}
		// Only the length is checked, on what the caller passes; any 11 characters pass, and phone
		// must be non-null.
		if (phone.length() != 11) {
			ToastHelper.show("请输入11位手机号");
			return;
		}
		// The countdown starts before the request, so a second tap cannot send again while the
		// first is still in flight.
		start();
		API_User.sendCode(phone, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				if (errno == 0) {
					ToastHelper.show("验证码已发送");
				} else {
					// A failed send may be tried again at once.
					stop();
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "验证码发送失败" : errstr);
				}
			}
		});
	}

	/** 每秒一次的倒计时 */
	@Override
	public void run() {
		// Starting from 60, the label shows 59s after the first second, and stop runs on the 60th
		// tick, 60 seconds after start.
		countdown--;
		if (countdown > 0) {
			button.setText(countdown + "s");
			button.postDelayed(this, 1000);
		} else {
			stop();
		}
	}

	void start() {
		countdown = 60;
		button.setText(countdown + "s");
		button.postDelayed(this, 1000);
	}

	void stop() {
		countdown = 0;
		// Removing the posted tick means no tick from before this stop runs afterwards and
		// decrements the reset count.
		button.removeCallbacks(this);
		button.setText(R.string.login_send_code);
	}
}
