/*
 * Posts a username to the real-name state path and writes the answer's true_name and adult flags
 * into the shared BaseInfo user info. It then decides whether to stop RealNameTimer or show the
 * real-name dialog. A failed query is only logged and changes neither the flags nor the timer.
 */
package com.cyvatix.sdk.inner.util.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.util.RealNameTimer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询账号的实名状态。
 * execute(username): an unverified player gets the real-name dialogs; polling stops once verified and adult.
 * check(username): only watches the state; polling stops once verified.
 */
public class TrueNameTask extends AsyncTask<String, Void, JSONObject> {

    private static final String PATH = "/realname/state";

    /**
     * Cleared by check(); it has to be set before execute because onPostExecute reads it after the
     * request.
     */
    private boolean showDialogs = true;

    public TrueNameTask(Context context) {
    }

    public void check(String username) {
        showDialogs = false;
        execute(username);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("username", params[0]);
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null || result.optInt("code") != 1) {
            Logger.info("trueName query failed:" + (result == null ? "" : result.optString("msg")));
            return;
        }
        JSONObject data = result.optJSONObject("data");
        boolean trueName = data.optBoolean("true_name");
        boolean adult = data.optBoolean("adult");
        BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
        baseInfo.userInfo.setTrueName(trueName);
        baseInfo.userInfo.setAdult(adult);
        // For example, true_name true with adult false keeps polling under execute but stops it
        // under check; a verified adult stops it either way.
        if (trueName && (adult || !showDialogs)) {
            RealNameTimer.stop();
        } else if (!trueName && showDialogs && !ControlUI.getInstance().isDialogShowing()) {
            ControlUI.getInstance().showRealNameDialog();
        }
    }
}
