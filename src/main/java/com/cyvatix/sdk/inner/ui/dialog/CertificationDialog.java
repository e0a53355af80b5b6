/*
 * Collects a real name and ID number for the current user, whose username is read from
 * PlatformManager's base info when the dialog is created. Confirm trims both fields, shows a toast
 * and stays open if either is empty, and otherwise passes them with the username to
 * CertificationSubmitter. Back builds a repeating TrueNameTask check on the static RealNameTimer
 * fields, then dismisses the dialog. The timer task keeps the dialog's context and username after
 * dismissal.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.util.RealNameTimer;
import com.cyvatix.sdk.inner.util.task.CertificationSubmitter;
import com.cyvatix.sdk.inner.util.task.TrueNameTask;

import java.util.Timer;
import java.util.TimerTask;

public class CertificationDialog extends Dialog implements View.OnClickListener {

	private ImageView backImage, confirmImage;
	private EditText nameEdit, idEdit;

	private Context context;
	private String username;

	public CertificationDialog(@NonNull Context context) {
		super(context);
		this.context = context;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(uiUtils.getResId("com_6kwsdk_ui_certification", "layout"));

		backImage = (ImageView) findViewById(uiUtils.getResId("com_hg6kw_iv_certification_back", "id"));
		confirmImage = (ImageView) findViewById(uiUtils.getResId("com_hg6kw_iv_certification_confirm", "id"));
		nameEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_certification_name", "id"));
		idEdit = (EditText) findViewById(uiUtils.getResId("com_hg6kw_et_certification_id", "id"));
		backImage.setOnClickListener(this);
		confirmImage.setOnClickListener(this);
		// The username is captured once here and shared by the timer task and by submission;
		// onClick relies on onCreate having run first.
		username = PlatformManager.getInstance().getBaseInfo().user.getUsername();

		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == backImage) {
			// Re-check the real-name state every minute after the dialog is closed
			RealNameTimer.timer = new Timer();
			RealNameTimer.timerTask = new TimerTask() {
				@Override
				public void run() {
					TrueNameTask trueNameTask = new TrueNameTask(context);
					trueNameTask.check(username);
				}
			};
			// A delay of 0 runs the first check at once, and then it repeats every 60000 ms, that
			// is every 60 seconds, on the Timer's own background thread. Each back press assigns
			// new objects to the static fields.
			RealNameTimer.timer.schedule(RealNameTimer.timerTask, 0, 60000);
			dismiss();
		} else if (v == confirmImage) {
			// Trimming makes whitespace-only input count as empty: "  " becomes "", so
			// TextUtils.isEmpty returns true and the toast is shown.
			String name = nameEdit.getText().toString().trim();
			String id = idEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
				PlatformManager.getInstance().showToast("名字或者身份证都不能为空！");
				// Returning without dismissing leaves both fields in place so the user can correct
				// them.
				return;
			}
			submitCertification(name, id);
		}
	}

	/**
	 * A new submitter is built on every confirm, and this method does not dismiss the dialog
	 * itself.
	 */
	private void submitCertification(String name, String id) {
		CertificationSubmitter certificationSubmitter = new CertificationSubmitter(context);
		certificationSubmitter.submit(name, id, username);
	}

}
