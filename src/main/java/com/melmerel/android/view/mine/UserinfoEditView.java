/*
 * Edits the login user's profile on a copy called editUser. Each avatar, gender or birthday change
 * writes into the copy at once and sets its dirty flag. A picked avatar is previewed from its
 * local path and uploaded at once, and save() waits until that upload ends. save() merges the
 * nickname and signature fields into the copy and closes without a request when nothing changed.
 * Otherwise it sends the copy through API_User.updateUserInfo. On success the server's user object
 * overwrites the login user, the old session is put back, the result is persisted, and event 4099
 * is sent.
 */
package com.melmerel.android.view.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.dialog.ActionSheet;
import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.dialog.ChooseImageDialog;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.qiniu.android.http.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;

/**
 * 编辑自己的资料：头像（选图裁剪后上传七牛）、昵称、性别、生日、签名。
 * 在登录用户的副本上修改，保存成功后才写回 UserMgr。
 */
public class UserinfoEditView extends BaseView implements View.OnClickListener {

	private TextView titleText;
	private TextView saveText;
	private FrescoImageView avatarImage;
	private EditText nicknameInput;
	private TextView genderText;
	private TextView birthdayText;
	private EditText signatureInput;

	/**
	 * The working copy and its dirty flag: any change sets dirty, and save() sends a request only
	 * when it is true.
	 */
	UserBean editUser;
	/**
	 * True from the start of an avatar upload until its onComplete. save() refuses to run
	 * meanwhile, so the new URL cannot be left out of the request.
	 */
	boolean avatarUploading = false;
	boolean saving = false;

	public UserinfoEditView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "UserinfoEditView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.userinfo_edit_view);
		titleText = (TextView) findViewById(R.id.titlebar_title_tv);
		saveText = (TextView) findViewById(R.id.titlebar_right_tv);
		avatarImage = (FrescoImageView) findViewById(R.id.avatar_image);
		nicknameInput = (EditText) findViewById(R.id.nickname_input);
		genderText = (TextView) findViewById(R.id.gender_text);
		birthdayText = (TextView) findViewById(R.id.birthday_text);
		signatureInput = (EditText) findViewById(R.id.signature_input);

		// viewParam can be null here, in which case the title is set to null.
		titleText.setText(viewParam != null ? viewParam.title : null);
		saveText.setText("保存");
		saveText.setVisibility(View.VISIBLE);

		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		saveText.setOnClickListener(this);
		findViewById(R.id.avatar_row).setOnClickListener(this);
		findViewById(R.id.gender_row).setOnClickListener(this);
		findViewById(R.id.birthday_row).setOnClickListener(this);

		// Changes are made on a copy, so the login user held by UserMgr stays as it was unless the
		// save succeeds.
		editUser = UserMgr.getInstance().getLoginUser().copy();
		FrescoImageHelper.getAvatar_M(editUser.avatar, avatarImage);
		nicknameInput.setText(editUser.nickname);
		signatureInput.setText(editUser.signature);
		bindGenderAndBirthday();
	}

	void bindGenderAndBirthday() {
		// Any value other than the two known constants shows as "保密".
		switch (editUser.gender) {
			case UserBean.GenderType.GENDER_BOY:
				genderText.setText("男");
				break;
			case UserBean.GenderType.GENDER_GIRL:
				genderText.setText("女");
				break;
			default:
				genderText.setText("保密");
				break;
		}
		// A birthday of 0 means unset. Any other value is taken as epoch milliseconds and
		// formatted in the device's default time zone.
		birthdayText.setText(editUser.birthday == 0 ? "未设置"
				: new SimpleDateFormat("yyyy-MM-dd").format(new Date(editUser.birthday)));
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				close();
				break;
			case R.id.titlebar_right_tv:
				save();
				break;
			case R.id.avatar_row:
				// One image, cropped square.
				new ChooseImageDialog(getContext(), null, 1, 1, true, 1.0f, avatarChosen).show();
				break;
			case R.id.gender_row:
				chooseGender();
				break;
			case R.id.birthday_row:
				chooseBirthday();
				break;
		}
	}

	ChooseImageCallback avatarChosen = new ChooseImageCallback() {
		@Override
		public void onImagesChosen(List<String> uriList) {
			if (uriList == null || uriList.isEmpty()) {
				return;
			}
			String path = uriList.get(0);
			// Shows the chosen local image before the upload ends. If the upload fails, the old
			// avatar is put back.
			FrescoImageHelper.getAvatar_M(path, avatarImage);
			avatarUploading = true;
			QiniuMgr.upload(path, QiniuMgr.Account_Motion.FEED, new QiniuMgr.QiniuUploadListener(path, true) {
				@Override
				public void onProgress(double ratio) {
				}

				@Override
				public void onComplete(String url, ResponseInfo info) {
					avatarUploading = false;
					// An empty URL counts as failure, and editUser.avatar keeps its old value.
					if (!StringUtil.isEmpty(url)) {
						editUser.avatar = url;
						editUser.dirty = true;
					} else {
						// Show the avatar that is still in use.
						FrescoImageHelper.getAvatar_M(editUser.avatar, avatarImage);
						ToastHelper.show("头像上传失败");
					}
				}
			});
		}
	};

	void chooseGender() {
		List<Object[]> items = new ArrayList<Object[]>();
		items.add(new Object[]{"男", UserBean.GenderType.GENDER_BOY, R.color.text_666666});
		items.add(new Object[]{"女", UserBean.GenderType.GENDER_GIRL, R.color.text_666666});
		new ActionSheet(getContext(), items, new BaseDialog.OnActionSheetSelected() {
			@Override
			public void onSheetItemSelected(int index) {
				// The sheet position is stored as the gender value itself, so the order of the
				// items above has to match the GenderType constants that bindGenderAndBirthday
				// reads.
				editUser.gender = index;
				editUser.dirty = true;
				bindGenderAndBirthday();
			}
		}).show();
	}

	void chooseBirthday() {
		final Calendar c = Calendar.getInstance();
		// With no birthday set, the picker opens on 1 January 2000, since Calendar months start at
		// 0.
		if (editUser.birthday != 0) {
			c.setTimeInMillis(editUser.birthday);
		} else {
			c.set(2000, 0, 1);
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// clear() drops the time of day, so the stored value is local midnight of the
				// chosen date.
				c.clear();
				c.set(year, month, day);
				editUser.birthday = c.getTimeInMillis();
				editUser.dirty = true;
				bindGenderAndBirthday();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	void save() {
		if (saving) {
			return;
		}
		if (avatarUploading) {
			ToastHelper.show("头像上传中，请稍候");
			return;
		}
		String nickname = nicknameInput.getText().toString().trim();
		String signature = signatureInput.getText().toString().trim();
		if (StringUtil.isEmpty(nickname)) {
			ToastHelper.show("昵称不能为空");
			return;
		}
		// The old signature is trimmed before the comparison. A stored " hi " with "hi" in the
		// field is therefore not treated as a change, since both fields are trimmed above.
		if (!nickname.equals(editUser.nickname) || !signature.equals(StringUtil.trim(editUser.signature))) {
			editUser.nickname = nickname;
			editUser.signature = signature;
			editUser.dirty = true;
		}
		hideSoftInput(nicknameInput, signatureInput);
		// Nothing changed: nothing to send.
		if (!editUser.dirty) {
			close();
			return;
		}
		// Set only after every early return above, so a blocked or skipped save never leaves the
		// flag stuck.
		saving = true;
		API_User.updateUserInfo(editUser, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				// Cleared before anything else, so a failed save can be retried.
				saving = false;
				JSONObject obj = json.optJSONObject("user");
				if (errno == 0 && obj != null) {
					UserMgr mgr = UserMgr.getInstance();
					// The answer carries no session, so the current one is kept.
					String session = mgr.getLoginUser().session;
					mgr.getLoginUser().fromJson(obj);
					mgr.getLoginUser().session = session;
					// Persisted before the event goes out, so listeners that read UserMgr get the
					// saved values.
					mgr.saveLoginUser();
					EventManager.getInstance().sendEvent(4099, 0, 0, null);
					ToastHelper.show("保存成功");
					close();
				} else {
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "保存失败" : errstr);
				}
			}
		});
	}
}
