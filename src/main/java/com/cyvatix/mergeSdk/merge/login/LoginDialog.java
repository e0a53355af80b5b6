/*
 * Emergency login dialog. The constructor inflates a layout found by name and wires the submit
 * button to onClick. onStart rebuilds the saved-account rows from MergeSdkManager's loginList each
 * time the dialog is shown. onClick packs the typed account and password into JSON, closes the
 * dialog and hands the JSON to the manager's LoginTokenTask. Saved rows reach the submit path only
 * by filling the two EditTexts.
 */
package com.cyvatix.mergeSdk.merge.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.SDKTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emergency login: account and password, or one of the saved accounts, signed in through the
 * merge server.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final EditText userEdit;
    private final EditText pwdEdit;
    private final LinearLayout savedLayout;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature comes before setContentView, as Android requires. The layout and
        // view ids are looked up by name through SDKTools.getResourceId.
        setContentView(SDKTools.getResourceId(activity, "cyvatix_merge_login", "layout"));
        userEdit = (EditText) findViewById(SDKTools.getResourceId(activity, "cyvatix_merge_login_user", "id"));
        pwdEdit = (EditText) findViewById(SDKTools.getResourceId(activity, "cyvatix_merge_login_pwd", "id"));
        savedLayout = (LinearLayout) findViewById(SDKTools.getResourceId(activity, "cyvatix_merge_login_saved", "id"));
        findViewById(SDKTools.getResourceId(activity, "cyvatix_merge_login_submit", "id")).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // one row per saved account: its name fills the fields, the button deletes it
        savedLayout.removeAllViews();
        for (final LoginInfo info : MergeSdkManager.getInstance().loginList) {
            final LinearLayout row = new LinearLayout(activity);
            TextView name = new TextView(activity);
            name.setText(info.getUsername());
            // A width of 0 with weight 1 lets the name take the space the delete button leaves.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userEdit.setText(info.getUsername());
                    pwdEdit.setText(info.getPassword());
                }
            });
            Button delete = new Button(activity);
            delete.setText("Delete");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is removed from the saved list through SDKTools, and only this
                    // row leaves the layout, so the other rows stay.
                    SDKTools.deleteLoginList(activity, MergeSdkManager.getInstance().loginList, info.getUsername());
                    savedLayout.removeView(row);
                }
            });
            row.addView(name);
            row.addView(delete);
            savedLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        String user = userEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // Both fields must be filled. An empty field shows a toast and keeps the dialog open.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "Enter account and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request body is a JSON object with the keys user and pwd; for example, account a
        // with password b gives {"user":"a","pwd":"b"}.
        JSONObject tokenFile = new JSONObject();
        try {
            tokenFile.put("user", user);
            tokenFile.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The dialog closes before the task starts, and autoLogin is already true on
        // MergeSdkManager when the task runs.
        dismiss();
        MergeSdkManager.getInstance().autoLogin = true;
        MergeSdkManager.getInstance().new LoginTokenTask().execute(tokenFile.toString());
    }
}
