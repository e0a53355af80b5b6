/*
 * Builds and sends the signed HTTP requests for init, login, account sign-in, order, pay, pay
 * check and role submission. Each method fills a JSONObject with device fields and adds its own
 * fields: udid, SDK version, OAID or an empty string, brand, model, OS version, wifi, ROM type,
 * root flag and channel ids. It then builds a path of the form name/gameId/channel/subChannel. The
 * sign is SignUtils.sign over path + JSON text + game key, lowercased, and HttpUtils.request sends
 * the URL, body and sign together. Login and sign-in turn the response into an SDKToken through
 * parseToken; the other methods return the raw response or a fixed fallback.
 */
package com.cyvatix.mergeSdk.merge.verify;

import android.text.TextUtils;

import com.cyvatix.mergeSdk.CyvaTixApplication;
import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.OSUtils;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.utils.HttpUtils;
import com.cyvatix.mergeSdk.merge.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyApi {

    /**
     * 请求用户登录
     */
    public static SDKToken login(String userData) {
        // Any exception, from JSON building, signing or the request itself, yields an empty
        // SDKToken instead of propagating.
        try {
            JSONObject object = new JSONObject();
            object.put("udid", MergeSdkManager.getInstance().createUuid());
            object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            // The key is always present: the OAID when supported, otherwise an empty string.
            object.put("oaid", CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            // The caller's login data is sent as an opaque string under extension.
            object.put("extension", userData);
            object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());

            // login and signIn build the path from channel type and getSubChannelIdMeta. init, pay
            // and role use other getters. The same string must go into both the URL and the sign.
            String params = "uslogin" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getChannelType() + "/" + MergeSdkManager.getInstance().getSubChannelIdMeta();

            String url ="https://uslogin.merge.example/" +params;
            LogUtil.d("url："+url);
            LogUtil.d("subChannelID："+MergeSdkManager.getInstance().getSubChannelIdMeta());
            // The three parts are concatenated with no separators. For path uslogin/7/3/0 the text
            // hashed is uslogin/7/3/0, then the object's toString output, then the game key. A
            // field put after this line is not covered by the sign.
            String sign = (SignUtils.sign(params +object +MergeSdkManager.getInstance().getGameKey())).toLowerCase();
            LogUtil.e("authParams:"+object);
            String str = HttpUtils.request(url,object,sign);
            return parseToken(str);
        } catch (Exception e) {
            e.printStackTrace();
            SDKToken token = new SDKToken();
            return token;
        }
    }

    /**
     * 请求用户初始化
     */
    public static String requestInit(){
        // Returns the raw response text, or null if anything throws, so callers must handle null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("udid", MergeSdkManager.getInstance().createUuid());
            jsonObject.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            jsonObject.put("usGameVersion", MergeSdkManager.getInstance().getGameVersion());
            jsonObject.put("oaid",CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            jsonObject.put("brand", SDKTools.getBrand());
            jsonObject.put("model", SDKTools.getModel());
            // isEmulator is sent only by this init request.
            jsonObject.put("isEmulator",SDKTools.notHasLightSensorManager(MergeSdkManager.getInstance().getActivity()));
            jsonObject.put("mobileVersion", SDKTools.getVersion());
            jsonObject.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            jsonObject.put("romType", OSUtils.getRomType());
            jsonObject.put("isRoot", SDKTools.isRoot());
            jsonObject.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            jsonObject.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());

            // The init path uses the merge channel and sub channel id, the same values sent in the
            // body as sdkChannelID and subChannelID.
            String params = "usinit" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getMergeChannel()+"/"+ MergeSdkManager.getInstance().getSubChannelId();

            String url ="https://usinit.merge.example/" +params;
            LogUtil.d("url："+url);

            String sign = (SignUtils.sign(params +jsonObject +MergeSdkManager.getInstance().getGameKey())).toLowerCase();
            LogUtil.e("sign:"+sign);
            LogUtil.e("params:"+jsonObject);
            String str = HttpUtils.request(url,jsonObject,sign);
            return str;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * HTTP下单请求
     */
    public static String requestPay(OrderParams orderParams) {
        LogUtil.e("orderParams:"+orderParams);
        try {
            JSONObject object = new JSONObject();

            object.put("udid", MergeSdkManager.getInstance().createUuid());
            object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            object.put("oaid", CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());

            object.put("uid", orderParams.getUid());
            object.put("nums", orderParams.getNums());
            object.put("money", orderParams.getMoney());
            object.put("total", orderParams.getTotal());
            object.put("payLevel", orderParams.getPayLevel());
            object.put("gameOrder", orderParams.getGameOrder());
            object.put("productID", orderParams.getProductID());
            object.put("productName", orderParams.getProductName());
            object.put("roleID", orderParams.getRoleID());
            object.put("roleName", orderParams.getRoleName());
            object.put("roleLevel", orderParams.getRoleLevel());
            object.put("serverID", orderParams.getServerID());
            object.put("serverName", orderParams.getServerName());
            object.put("token", MergeSdkManager.getInstance().getToken6k());
            object.put("notifyUrl",orderParams.getNotifyUrl());
            object.put("extension",orderParams.getExtension());
            // ysdkLoginData is added only when the merge channel is the string "15" and the
            // channel type is the int 15. If either differs, the key is absent.
            if (("15".equals(MergeSdkManager.getInstance().getMergeChannel())) && (15 == MergeSdkManager.getInstance().getChannelType())){
                object.put("ysdkLoginData",orderParams.getYsdkLoginData());
            }
            // Pay and order paths use getSdkChannelId and getSubChannelIdAlt, unlike the login,
            // init and role paths.
            String params = "uspay" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getSdkChannelId() + "/" + MergeSdkManager.getInstance().getSubChannelIdAlt();
            String url ="https://uspay.merge.example/" +params;
            LogUtil.d("url："+url);
            return  HttpUtils.request(url,object,SignUtils.sign(params + object +MergeSdkManager.getInstance().getGameKey()).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception it returns a fixed failure message rather than null, so callers
            // cannot detect failure with a null check.
            return "下单失败..";
        }
    }

    public static String  checkPay(String orderID, int payState){
        try {
            StringBuilder params = new StringBuilder();
            JSONObject object = new JSONObject();
            // Stays null unless the merge channel is "15" and getSdkChannelId is 15. In that case
            // extension is the empty string; otherwise extension is the JSON text holding payState
            // and ysdkLoginData.
            JSONObject jsonObject = null ;


            if (("15".equals(MergeSdkManager.getInstance().getMergeChannel())) && (15 == MergeSdkManager.getInstance().getSdkChannelId())){
                jsonObject = new JSONObject();
                jsonObject.put("payState",payState);
                jsonObject.put("ysdkLoginData", MergeSdkManager.getInstance().getYsdkLoginData());
            }
            object.put("extension",jsonObject==null?"":jsonObject.toString());

            object.put("udid", MergeSdkManager.getInstance().createUuid());
            object.put("oaid",CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());
            object.put("orderID", orderID);

            // The pay check path uses getChannelId and getSubChannelIdResp.
            String paramsStr = "uscheckpay"  + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getChannelId() +"/"+ MergeSdkManager.getInstance().getSubChannelIdResp() ;
            String url = "https://uscheckpay.merge.example/" +paramsStr;
            LogUtil.d("url："+url);
            // params starts empty, so the signed text is paramsStr + object + game key, the same
            // layout as the other requests.
            String sign = (SignUtils.sign(params.append(paramsStr).append(object).append(MergeSdkManager.getInstance().getGameKey()).toString())).toLowerCase();
            LogUtil.e("payNotifyParams:"+object);
            String str = HttpUtils.request(url,object,sign);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so failure returns an empty string.
        return "";
    }

    public static String submitRole(UserExtraData userData) {

        // Changes the caller's object: its user id is overwritten with the manager's before the
        // body is built.
        userData.setUserID(MergeSdkManager.getInstance().getUserId());

            try {
                JSONObject object = new JSONObject();
                object.put("udid", MergeSdkManager.getInstance().createUuid());
                object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
                object.put("oaid",CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
                object.put("brand", SDKTools.getBrand());
                object.put("model", SDKTools.getModel());
                object.put("mobileVersion", SDKTools.getVersion());
                object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
                object.put("romType", OSUtils.getRomType());
                object.put("isRoot", SDKTools.isRoot());
                object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
                object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());
                object.put("token", MergeSdkManager.getInstance().getToken6k());

            object.put("dataType",userData.getDataType());
            object.put("userID",userData.getUserID());

            object.put("payLevel", userData.getPayLevel());
            object.put("roleID", userData.getRoleID());
            object.put("roleName", userData.getRoleName());
            object.put("roleLevel", userData.getRoleLevel());
            object.put("roleCreateTime", userData.getRoleCTime());
            object.put("serverID", userData.getServerID());
            object.put("serverName", userData.getServerName());

            StringBuilder url = new StringBuilder();
            String params = "";
            // With auto login the path uses the merge channel and sub channel id. Otherwise it
            // uses channel type and getSubChannelIdMeta.
            if (MergeSdkManager.getInstance().isAutoLogin()){
                params = "usrole" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getMergeChannel() + "/" + MergeSdkManager.getInstance().getSubChannelId();
            }else {
                params = "usrole" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getChannelType() + "/" + MergeSdkManager.getInstance().getSubChannelIdMeta();
            }

            // The path is appended first and the host prefix is inserted at index 0. The sign
            // below uses only params, without the host.
            url.append(params);
            url =url.insert(0, "https://usrole.merge.example/");

            LogUtil.d("url："+url);

            String sign = (SignUtils.sign(params + object +MergeSdkManager.getInstance().getGameKey())).toLowerCase();
            // 日志中不输出登录令牌
            JSONObject logObject = new JSONObject(object.toString());
            // The token is removed from a copy parsed from the object's text, so the signed and
            // sent object keeps it.
            logObject.remove("token");
            LogUtil.e("submitParams:"+logObject);
            return  HttpUtils.request(url.toString(),object,sign);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns a fixed failure message instead of a server response.
            return "提交角色信息失败!!";
        }
    }

    public static String requestOrder(OrderParams orderParams) {
        LogUtil.e("orderParams:"+orderParams);
        try {
            JSONObject object = new JSONObject();

            object.put("udid", MergeSdkManager.getInstance().createUuid());
            object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            object.put("oaid",CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());
            object.put("token", MergeSdkManager.getInstance().getToken6k());
            // Unlike requestPay, the order details travel as the single orderInfo value taken from
            // getMergeOrder.
            object.put("orderInfo",orderParams.getMergeOrder());

            if (("15".equals(MergeSdkManager.getInstance().getMergeChannel())) && (15 == MergeSdkManager.getInstance().getChannelType())){
                object.put("ysdkLoginData",orderParams.getYsdkLoginData());
            }

            String params = "usorder" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getSdkChannelId() + "/" + MergeSdkManager.getInstance().getSubChannelIdAlt();
            String url ="https://usorder.merge.example/" +params;
            LogUtil.d("url："+url);
            LogUtil.d("url:::"+url);
            return  HttpUtils.request(url,object,SignUtils.sign(params + object +MergeSdkManager.getInstance().getGameKey()).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return "下单失败..";
        }
    }

    public static SDKToken signIn(String userData) {
        try {
            // userData must be JSON with user and pwd fields. getString throws JSONException if
            // either is missing, and the catch below then returns an empty SDKToken.
            JSONObject signObject = new JSONObject(userData);

            JSONObject object = new JSONObject();

            object.put("udid", MergeSdkManager.getInstance().createUuid());
            object.put("usSdkVersion", MergeSdkManager.getInstance().getSdkVersion());
            object.put("oaid",CyvaTixApplication.isSupportOaid()?CyvaTixApplication.getOaid():"");
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(MergeSdkManager.getInstance().getActivity()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("user", signObject.getString("user"));
            object.put("pwd", signObject.getString("pwd"));
            object.put("sdkChannelID", MergeSdkManager.getInstance().getMergeChannel());
            object.put("subChannelID", MergeSdkManager.getInstance().getSubChannelId());

            String params = "ussignin" + "/" + MergeSdkManager.getInstance().getGameId() + "/" + MergeSdkManager.getInstance().getChannelType() + "/" + MergeSdkManager.getInstance().getSubChannelIdMeta();

            String url ="https://ussignin.merge.example/" +params;
            LogUtil.d("url："+url);

            String sign = (SignUtils.sign(params +object +MergeSdkManager.getInstance().getGameKey())).toLowerCase();
            // 日志中不输出密码
            JSONObject logObject = new JSONObject(object.toString());
            // The password is removed only from the logging copy; the sent object still carries
            // it.
            logObject.remove("pwd");
            LogUtil.e("authParams:"+logObject);
            String str = HttpUtils.request(url,object,sign);
            return parseToken(str);
        } catch (Exception e) {
            e.printStackTrace();
            SDKToken token = new SDKToken();
            return token;
        }
    }

    /**
     * Null or empty text gives a token from the no-argument constructor. A code other than 1 gives
     * a token carrying the message. Code 1 gives a token built from the data object.
     */
    private static SDKToken parseToken(String data){
        if (data == null || TextUtils.isEmpty(data)) {
            return new SDKToken();
        }

        JSONObject obj;
        try {
            obj = new JSONObject(data);
            // A missing code counts as 0, so it takes the failure path. For example,
            // {"code":0,"msg":"x"} returns SDKToken("x"), and a missing msg uses the default text.
            int state = obj.optInt("code", 0);
            if (state != 1) {
                String msg = obj.optString("msg", "验证异常");
                LogUtil.e("auth failed. state = " + state + "; msg = " + msg);
                return new SDKToken(msg);
            }

            // Each missing field falls back to a default: "0" for the user ids, an empty string
            // for names, token and extension, and 0 for isReg and isNextDayLogin.
            obj = obj.optJSONObject("data");
            return new SDKToken(
                    obj.optString("userID","0"),
                    obj.optString("sdkUserID","0"),
                    obj.optString("username", ""),
                    obj.optString("sdkUserName", ""),
                    obj.optString("token",""),
                    obj.optInt("isReg",0),
                    obj.optInt("isNextDayLogin",0),
                    obj.optString("extension",""));
        } catch (JSONException e) {
            e.printStackTrace();
            return new SDKToken();
        }
    }
}
