/*
 * Sends a real name, an ID card number and a username to the server off the main thread, then
 * applies the answer. submit passes them in that order as params 0 to 2. onPostExecute shows a
 * toast when there is no reply or the code is not 1. On success it notifies the game, closes the
 * dialog, stops the real-name polling and marks the user verified, with the adult flag from the
 * server.
 */
package com.cyvatix.sdk.inner.util.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.util.RealNameTimer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交实名认证（姓名、身份证号）
 */
public class CertificationSubmitter extends AsyncTask<String, Void, JSONObject> {

    private static final String PATH = "/realname/submit";

    /**
     * The context is not used.
     */
    public CertificationSubmitter(Context context) {
    }

    public void submit(String name, String id, String username) {
        execute(name, id, username);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("real_name", params[0]);
        fields.put("id_card", params[1]);
        fields.put("username", params[2]);
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        PlatformManager platform = PlatformManager.getInstance();
        if (result == null) {
            platform.showToast("实名认证失败");
            return;
        }
        if (result.optInt("code") != 1) {
            platform.showToast(result.optString("msg"));
            return;
        }
        // The polling stops only after a success, so a failed submit leaves it running.
        platform.notifyIdVerified();
        ControlUI.getInstance().closeDialog();
        RealNameTimer.stop();
        BaseInfo baseInfo = platform.getBaseInfo();
        baseInfo.userInfo.setTrueName(true);
        baseInfo.userInfo.setAdult(result.optJSONObject("data").optBoolean("adult"));
    }
}
