/*
 * Connects the channel SDK to MergeSdkManager. init registers a callback listener, loads appId and
 * cpLoginKey from the manager's init response, and then starts the channel SDK with those two
 * values. The listener's callbacks set the initialized and loggedIn flags and translate channel
 * results into manager calls. pay, submitExtraData and logout return silently unless both flags
 * are set, while login needs only initialized. For merge channel "15", a pay callback is confirmed
 * by querying the server for the order 3 seconds later.
 */
package com.cyvatix.mergeSdk.merge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.CyvaTixChannelListener;
import com.cyvatix.sdk.CyvaTixChannelSDK;
import com.cyvatix.sdk.inner.base.LoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges CyvaTixChannelSDK callbacks into MergeSdkManager. The initialized and loggedIn flags gate
 * login, pay, submitExtraData and logout.
 */
public class ChannelAdapter
{

//    渠道插件的实现
    private CyvaTixChannelSDK channelSdk ;
    /**
     * Lazily created shared adapter. The constructor reads both SDK singletons once.
     */
    private static ChannelAdapter instance;
    /**
     * Set to true only by the channel's onInit callback. Nothing in this class sets it back to
     * false.
     */
    private boolean initialized;
    /**
     * Set to true after a login result has been forwarded, and to false when the channel reports a
     * logout.
     */
    private boolean loggedIn;
    private MergeSdkManager sdkImpl;
    /**
     * These start empty and are overwritten only when the decoded channel config contains the
     * matching key. They are always passed to wdInital, even if empty.
     */
    private String appId = "";
    private String cpLoginKey= "";

    /**
     * uuid and username are taken from each login result, and a later login overwrites them.
     */
    private String uuid;
    private String username;
    private ChannelAdapter()
    {
        channelSdk = CyvaTixChannelSDK.getInstance();
        initialized  = false;
        loggedIn = false;
        sdkImpl = MergeSdkManager.getInstance();
    }

    public static ChannelAdapter getInstance()
    {
        if (instance == null)
        {
            instance = new ChannelAdapter();
        }
        return instance;
    }

    //    获取渠道信息，从中解析appid和cpLoginKey
    //    获取失败时通知sdk
    private void loadChannelInfo()
    {
        // With no channel info, or info that does not parse, -10 is reported and appId and
        // cpLoginKey stay as they were, empty at first.
        String channelInfo = sdkImpl.getInitResponse();
        if (TextUtils.isEmpty(channelInfo))
        {
            sdkImpl.onResult(-10,"初始化时获取渠道信息失败");
            return;
        }

        try {
            // Expects an object with an int "code" and, on success, a "data" object with a Base64
            // "extension". A missing field throws JSONException, which ends in the catch below.
            JSONObject jsonObject = new JSONObject(channelInfo);
            if (jsonObject.getInt("code") !=1){
                sdkImpl.onResult(-10,"初始化时获取渠道信息失败,MSG:" + jsonObject.getString("msg"));
                return;
            }
            JSONObject data =jsonObject.getJSONObject("data");
            String extension = data.getString("extension");
            // The decoded bytes become a String using the platform default charset.
            extension = new String(Base64.decode(extension.getBytes(),Base64.DEFAULT));
            Map<String,String> cfgMap = new HashMap<>();
            // The first and last characters are dropped and all quotes removed. For example,
            // {"appid":"123","cpLoginKey":"k"} becomes appid:123,cpLoginKey:k, which then splits
            // into two key/value pairs. A value containing a comma or colon would be cut at it.
            extension = extension.substring(1,extension.length()-1).replaceAll("\"","");
            String[] cfgArray = extension.split(",");
            for (String entry :cfgArray){
                // An entry without a colon (an empty object gives one empty entry) is skipped. Only
                // the text between the first and second colon is kept as the value.
                String[] cfg = entry.split(":");
                if (cfg.length > 1) {
                    cfgMap.put(cfg[0],cfg[1]);
                }
            }
           // Keys match case-sensitively. An absent key leaves the earlier value in place.
           if (cfgMap.containsKey("appid")){
                appId = cfgMap.get("appid");
           }
           if (cfgMap.containsKey("cpLoginKey")){
               cpLoginKey = cfgMap.get("cpLoginKey");
           }
        } catch (JSONException e) {
            e.printStackTrace();
            sdkImpl.onResult(-10,"初始化时获取渠道信息失败");
        }

    }
    public void onCreate(Activity activity) {

    }

    public void init(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        // The listener is registered before wdInital so that it is in place when initialization
        // callbacks arrive.
        channelSdk.wdSetListener(new CyvaTixChannelListener() {
            @Override
            public void onInit() {
                initialized = true;
                sdkImpl.onInitSuccess();
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
                LogUtil.d("1231321321:" + loginResult.getExtension());
                // uuid and username are stored before the result is forwarded. loggedIn turns true
                // only after sdkImpl.requestLoginToken returns.
                uuid = loginResult.getUuid();
                username = loginResult.getUsername();
                // The channel's login extension string is what the manager uses to request the
                // login token.
                sdkImpl.requestLoginToken(loginResult.getExtension());
                loggedIn = true;
            }

            @Override
            public void onLogout() {
                // The flag is cleared before the manager is told, so calls made from onLogoutDone
                // already see the user as logged out.
                loggedIn = false;
                sdkImpl.onLogoutDone();
            }

            @Override
            public void onPayResult(String s) {
                //            渠道15延时后调用服务端接口查询支付结果，其他渠道直接抛到sdk层面
                if ("15".equals(MergeSdkManager.getInstance().getMergeChannel())){
                    // new Handler() binds to the looper of the thread delivering this callback, so
                    // that thread must have one. The check runs 3000 ms later, in the background, and
                    // its result is handled on the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... voids) {
                                    // The merge order id is read when the check runs, 3 seconds
                                    // after the callback, not when payment was reported. The
                                    // second argument is 0.
                                    return VerifyApi.checkPay(MergeSdkManager.getInstance().getMergeOrderId(), 0);
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    // Unescapes an embedded JSON string. For example,
                                    // {"code":1,"data":"{\"a\":2}"} loses its backslashes and the
                                    // quotes around the braces, becoming
                                    // {"code":1,"data":{"a":2}}, so it parses as a nested object.
                                    result = result.replaceAll("\\\\", "");//特殊处理去除转义字符
                                    result = result.replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code", 0);
                                        // Only code 1 forwards the full result. Other codes, a missing
                                        // code (read as 0), or an answer that does not parse, forward
                                        // an empty string.
                                        if (code == 1){
                                            sdkImpl.onPayResultCallback(result,0);
                                        }else{
                                            sdkImpl.onPayResultCallback("",0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sdkImpl.onPayResultCallback("",0);
                                    }
                                }
                            }.execute();
                        }
                    }, 3000);

                }
                else
                {
                    // For channels other than "15", the pay callback is forwarded at once with an
                    // empty result and 0, without a server check.
                    sdkImpl.onPayResultCallback("",0);
                }

            }

            @Override
            public void onResult(int code, String msg) {
                // Channel codes -1 to -4 map to the merge codes -10, -30, -50 and -70. For
                // example, -3 is reported as -50, and any other code passes through unchanged.
                switch (code){
                    case -1:
                        sdkImpl.onResult(-10,msg);
                        break;
                    case -2:
                        sdkImpl.onResult(-30,msg);
                        break;
                    case -3:
                        sdkImpl.onResult(-50,msg);
                        break;
                    case -4:
                        sdkImpl.onResult(-70,msg);
                        break;
                    default:
                        sdkImpl.onResult(code,msg);
                }
            }

            @Override
            public void onEnterGameResult() {

            }

            @Override
            public void onIDVerification() {
                LogUtil.e("onIDVerification......");
            }
        });
        // Runs after the listener is set and before wdInital, so the parsed appId and cpLoginKey
        // are ready. If parsing fails, -10 is reported and wdInital still runs with the previous
        // (initially empty) values.
        loadChannelInfo();
        channelSdk.wdInital(context,this.appId,this.cpLoginKey);
    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Returns without any callback when the SDK is not initialized or no user is logged in, so the
     * caller gets no pay result.
     */
    public void pay(PayParams params) {

        if(!initialized){
            return;
        }
        if(!loggedIn){

            return;
        }
        // 游戏币金额
        String moneyStr = params.getBuyNum() * params.getPrice() + "";
        // 区服
        String zoneName = params.getServerName();
        // 区服id
        String zoneId = params.getServerID()+"";
        // 角色名
        String roleName = params.getRoleName();

        String roleID = params.getRoleID();
        // 游戏角色等级
        String roleLevel = params.getRoleLevel()+"";
        // 商品名称
        String productName = params.getProductName();
        // 商品id
        String productId = params.getProductID();
        // 游戏订单号
        String outOrderId = params.getOrderID();
        // 自定义参数
        String customParams = params.getExtension();//CP自定义的一些透传参数
        channelSdk.wdPay(moneyStr,zoneName,zoneId,roleName,roleID,roleLevel,productName,productId,outOrderId,customParams);
    }

    public void submitExtraData(UserExtraData data) {

        // Like pay, this returns silently unless both initialized and loggedIn are true.
        LogUtil.d("submitExtendData 6kw");
        if(!initialized){
            return;
        }

        if(!loggedIn){
            return;
        }


        // 上传数据类型
        String type = data.getDataType();
        // 服务器id
        String zoneId = data.getServerID()+"";
        // 服务器名称
        String zoneName = data.getServerName();
        // 角色id
        String roleId = data.getRoleID();
        // 角色名
        String roleName = data.getRoleName();
        // 角色等级
        String roleLevel = data.getRoleLevel();
        // 角色VIP等级
        String vipLevel = data.getPayLevel();
        // EXTENSION
        String extraData = data.getExtension();

        // The eight values go to the channel in this fixed positional order, which wdSubExtraData
        // relies on.
        channelSdk.wdSubExtraData(
                type,
                zoneId,
                zoneName,
                roleId,
                roleName,
                roleLevel,
                vipLevel,
                extraData
        );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only requests a logout. loggedIn is cleared later, by the channel's onLogout callback.
     */
    public void logout() {
        LogUtil.d("logout 6kw");
        if(!initialized){
            return;
        }

        if(!loggedIn){
            return;
        }

        channelSdk.wdLogout();
    }

    public void checkLogin(){
        if(!loggedIn){
        }
    }

    /**
     * Only destroy, pause and resume reach the channel SDK. The other lifecycle methods here have
     * empty bodies.
     */
    public void onDestroy() {
        channelSdk.onActivityDestroy();
    }

    public void onPause() {
        channelSdk.onActivityPause();
    }

    public void onRestart() {

    }

    public void onResume() {
        channelSdk.onActivityResume();
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Needs only initialized, so login can be requested again while a user is already logged in.
     */
    public void login() {
        if(!initialized){
            return;
        }

        channelSdk.wdLogin();
    }
}
