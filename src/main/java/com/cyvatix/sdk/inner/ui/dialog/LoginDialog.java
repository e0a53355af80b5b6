/*
 * Collects account or phone credentials and hands them to ControlUI, which makes the server calls.
 * onCreate binds the views, then setType picks which views show for the current LOGIN_TYPE.
 * onClick reads the fields, checks they are not empty, and dispatches to register, loginByAccount,
 * requestPhoneCode, loginByPhoneCode or bindPhone. Only the BINDING variant can be cancelled, and
 * cancelling calls finishBinding.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.ControlUI.LOGIN_TYPE;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * Register / login / phone login / bind phone, one layout showing the views each type needs.
 * Empty fields get a toast; the dialog stays until the server accepts.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	private EditText accountEdit, passwordEdit, phoneEdit, codeEdit;
	private Button codeButton, submitButton;
	private TextView switchView;

	private LOGIN_TYPE type;

	public LoginDialog(Context context, LOGIN_TYPE type) {
		super(context);
		this.type = type;
		// requestFeature must come before setContentView, which onCreate calls, or Android throws;
		// calling it in the constructor keeps that order.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are found by name at runtime, so renaming a resource breaks the
		// lookup without a compile error; a missing name gives id 0.
		setContentView(uiUtils.getResId("com_6kwsdk_ui_login", "layout"));

		accountEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_login_account", "id"));
		passwordEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_login_password", "id"));
		phoneEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_login_phone", "id"));
		codeEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_login_code", "id"));
		codeButton = (Button) findViewById(uiUtils.getResId("com_hg6kw_bt_login_get_code", "id"));
		submitButton = (Button) findViewById(uiUtils.getResId("com_hg6kw_bt_login_submit", "id"));
		switchView = (TextView) findViewById(uiUtils.getResId("com_hg6kw_tv_login_switch", "id"));
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		switchView.setOnClickListener(this);
		// setType needs the views found above, so it has to run after them.
		setType(type);

		if (type == LOGIN_TYPE.BINDING) {
			// Leaving the bind step lets the held-back login go on without a phone.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ControlUI.getInstance().finishBinding();
				}
			});
		} else {
			// The other types cannot be dismissed with back or a touch outside, so the player has
			// to finish the flow.
			setCancelable(false);
		}
	}

	private void setType(LOGIN_TYPE type) {
		this.type = type;
		// REG and LOGIN show account and password; REG_PHONE and BINDING show the phone, the code
		// and the code button instead.
		boolean account = type == LOGIN_TYPE.REG || type == LOGIN_TYPE.LOGIN;
		int accountViews = account ? View.VISIBLE : View.GONE;
		int phoneViews = account ? View.GONE : View.VISIBLE;
		accountEdit.setVisibility(accountViews);
		passwordEdit.setVisibility(accountViews);
		phoneEdit.setVisibility(phoneViews);
		codeEdit.setVisibility(phoneViews);
		codeButton.setVisibility(phoneViews);
		// BINDING hides the switch, so a click can never move the dialog away from binding.
		switchView.setVisibility(type == LOGIN_TYPE.BINDING ? View.GONE : View.VISIBLE);
		submitButton.setText(type == LOGIN_TYPE.REG ? "注册" : type == LOGIN_TYPE.BINDING ? "绑定" : "登录");
		switchView.setText(type == LOGIN_TYPE.REG ? "账号登录" : type == LOGIN_TYPE.LOGIN ? "手机登录" : "注册账号");
	}

	@Override
	public void onClick(View v) {
		ControlUI controlUI = ControlUI.getInstance();
		// Read once up front because both the code button and the phone submit need it.
		String mobile = phoneEdit.getText().toString().trim();
		if (v == switchView) {
			// REG goes to LOGIN, LOGIN to REG_PHONE, and anything else to REG; for example, one
			// tap from LOGIN brings up the phone views.
			setType(type == LOGIN_TYPE.REG ? LOGIN_TYPE.LOGIN : type == LOGIN_TYPE.LOGIN ? LOGIN_TYPE.REG_PHONE : LOGIN_TYPE.REG);
		} else if (v == codeButton) {
			if (TextUtils.isEmpty(mobile)) {
				PlatformManager.getInstance().showToast("手机号不能为空！");
				return;
			}
			controlUI.requestPhoneCode(mobile);
		} else if (v == submitButton) {
			if (type == LOGIN_TYPE.REG || type == LOGIN_TYPE.LOGIN) {
				String username = accountEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					PlatformManager.getInstance().showToast("账号或者密码都不能为空！");
					return;
				}
				if (type == LOGIN_TYPE.REG) {
					controlUI.register(username, password);
				} else {
					controlUI.loginByAccount(username, password);
				}
			} else {
				// REG_PHONE and BINDING both land here, and both need the phone and the code.
				String code = codeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
					PlatformManager.getInstance().showToast("手机号或者验证码都不能为空！");
					return;
				}
				// REG_PHONE logs in by code; only BINDING reaches the else branch.
				if (type == LOGIN_TYPE.REG_PHONE) {
					controlUI.loginByPhoneCode(mobile, code);
				} else {
					controlUI.bindPhone(mobile, code);
				}
			}
		}
	}

}
