/*
 * Shows a non-cancelable, untitled dialog that offers to bind the current account. Every click
 * first closes the dialog through ControlUI, then branches on the clicked view. The bind image
 * reopens the login dialog in binding mode. Either ignore button reports login success with the
 * stored user, then advances NavigationHelper. Ignore-always also marks the tip config and
 * persists local data before reporting.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.util.StorageHelper;
import com.cyvatix.sdk.inner.util.helper.NavigationHelper;

public class BindTipDialog extends Dialog implements View.OnClickListener {

	private ImageView bindImage;
	private Button ignoreNowButton, ignoreAlwaysButton;

	private Context context;

	public BindTipDialog(Context context) {
		super(context);
		this.context = context;
		// Window features must be requested before any content is added, so this runs in the
		// constructor, ahead of setContentView in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(uiUtils.getResId("com_6kwsdk_ui_bind_tip", "layout"));

		bindImage = (ImageView) findViewById(uiUtils.getResId("com_hg6kw_iv_bind_tip_bind", "id"));
		ignoreNowButton = (Button) findViewById(uiUtils.getResId("com_hg6kw_bt_bind_tip_ignore_now", "id"));
		ignoreAlwaysButton = (Button) findViewById(uiUtils.getResId("com_hg6kw_bt_bind_tip_ignore_always", "id"));
		bindImage.setOnClickListener(this);
		ignoreNowButton.setOnClickListener(this);
		ignoreAlwaysButton.setOnClickListener(this);

		// With back-key dismissal disabled, the user must pick one of the three views, and the
		// ignore buttons are the only path here to notifyLoginSuccess.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
        ControlUI.getInstance().closeDialog();
		BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
		if (v == bindImage) {
			ControlUI.getInstance().showLoginDialog(context, ControlUI.LOGIN_TYPE.BINDING);
		} else {
			if (v == ignoreNowButton) {
				PlatformManager.getInstance().notifyLoginSuccess(baseInfo.user);
			} else if (v == ignoreAlwaysButton) {
				// Remember the choice so the tip is not shown again
				baseInfo.tipConfig.setTip();
				// Saving after setTip persists the updated flag along with the rest of localData.
				StorageHelper.save(context, baseInfo.localData);
				PlatformManager.getInstance().notifyLoginSuccess(baseInfo.user);
			}
			// This runs for any clicked view other than bindImage.
			NavigationHelper.getInstance(context).proceed();
		}
	}

}
