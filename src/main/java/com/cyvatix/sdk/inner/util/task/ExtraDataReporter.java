/*
 * Posts the game's role data from an ExtraData off the main thread and reports the outcome to the
 * game: code 1 means success, and anything else, or no reply, becomes result -5.
 */
package com.cyvatix.sdk.inner.util.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报游戏角色数据
 */
public class ExtraDataReporter extends AsyncTask<ExtraData, Void, JSONObject> {

    private static final String PATH = "/role/submit";

    /**
     * The activity is not used.
     */
    public ExtraDataReporter(Activity activity) {
    }

    @Override
    protected JSONObject doInBackground(ExtraData... params) {
        // Only the first argument is read; getuId supplies the username field.
        ExtraData data = params[0];
        Map<String, String> fields = new HashMap<String, String>();
        // A getter that returns null is sent as an empty value by postForm.
        fields.put("appkey", data.getAppKey());
        fields.put("type", data.getType());
        fields.put("username", data.getuId());
        fields.put("server_id", data.getServerId());
        fields.put("server_name", data.getServerName());
        fields.put("role_name", data.getRoleName());
        fields.put("role_id", data.getRoleId());
        fields.put("role_level", data.getRoleLevel());
        fields.put("party_name", data.getPartyName());
        fields.put("money_num", data.getMoneyNum());
        return PlatformManager.getInstance().getServiceManager().post(PATH, fields);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null && result.optInt("code") == 1) {
            PlatformManager.getInstance().notifySubmitSuccess();
        } else {
            // With no reply the fixed failure text is used, otherwise the server's msg.
            PlatformManager.getInstance().notifyResult(-5, result == null ? "提交角色信息失败" : result.optString("msg"));
        }
    }
}
