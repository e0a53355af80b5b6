/*
 * Central singleton that runs an Android game's login, payment, role reporting and lifecycle
 * forwarding across an in-house user/pay proxy layer and an optional channel SDK. The host calls
 * attachContext first, which loads the config, sets mergeChannel and builds the channel objects,
 * and then calls attachActivity, which requests permissions and triggers initSDK. The init
 * response sets channelType and the related ids. onInitSuccess then marks the manager ready and
 * flushes the lifecycle callbacks queued until then. Most public entry points check initialized
 * and loggedIn first and report failures through onResult to the single registered IListener. When
 * channelType is 2 and mergeChannel is not "2", work goes to ChannelSdk/ChannelPay instead of
 * UserProxy/PayProxy.
 */
package com.cyvatix.mergeSdk.merge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.impl.ChannelPay;
import com.cyvatix.mergeSdk.merge.impl.ChannelSdk;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.login.LoginInfo;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.permission.PermissionListener;
import com.cyvatix.mergeSdk.merge.permission.XPermission;
import com.cyvatix.mergeSdk.merge.proxy.PayProxy;
import com.cyvatix.mergeSdk.merge.proxy.ShareDispatcher;
import com.cyvatix.mergeSdk.merge.proxy.UserProxy;
import com.cyvatix.mergeSdk.merge.queue.ActionQueue;
import com.cyvatix.mergeSdk.merge.queue.QueuedAction;
import com.cyvatix.mergeSdk.merge.utils.GdtUtil;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.permission.CyvaTixPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeSdkManager {

    /**
     * Created on the first getInstance call; callbacks and anonymous classes throughout reach
     * state through this shared instance rather than an outer this.
     */
    private static MergeSdkManager instance;
    private String subChannelIdAlt;
    /**
     * Set by requestLoginToken and copied into every OrderParams built by buildOrderParams and
     * buildMergeOrderParams.
     */
    private String ysdkLoginData;

    private ChannelSdk channelSdk;

    private ChannelPay channelPay;
    private String extensionData;
    private ForceUpdateDialog forceUpdateDialog;
    private UpdateDialog updateDialog;
    private String updateUrl;
    private String isUpdate;
    private LoginDialog loginDialog;

    /**
     * Saved accounts loaded from SharedPreferences in attachActivity and updated through
     * SDKTools.updateLoginList whenever a username is known.
     */
    public ArrayList<LoginInfo> loginList;
    private String payUserName;
    private Activity activity;

    private SDKParams sdkParams;
    /**
     * Config loaded in attachContext; read with getBoolean for game_emergency, SHOW_LOG and
     * SHOW_TOAST, so it must be set before attachActivity, login or showToast runs.
     */
    private Bundle bundleConfig;
    private String initResponse;

    private String gameId;
    private String gameKey;

    private String mergeChannel;

    /**
     * Channel-side user id of the last successful login; stays "0" until onLoginResult succeeds.
     */
    private String sdkUserId = "0";
    /**
     * The four sub-channel copies are all filled from the same manifest metadata by attachActivity
     * and doLogin, then diverge: the init response overwrites Meta, Resp and Alt, pay responses
     * overwrite Resp, and a token extension during auto login overwrites Alt.
     */
    private String subChannelId;
    private String subChannelIdResp;
    private String subChannelIdMeta;

    /**
     * 6K account id from the login token; parsed with Integer.parseInt when building order params,
     * so it must stay numeric.
     */
    private String userId = "0";
    private String token6k = "0";
    private int isReg = 0;
    private int isNextDayLogin = 0;
    private SDKToken sdkToken = null;
    private String orderSign = null;
    private String mergeOrderId = "";
    private String appId = "";
    private String cpLoginKey = "";
    private String cpPayKey = "";
    /**
     * channelType, payCooperation and sdkChannelId all start from the same sdkChannelID value;
     * channelType 2 with mergeChannel not "2" selects channel SDK routing, while payCooperation
     * other than 15 with mergeChannel "15" selects the direct CyvaTix pay path.
     */
    private int channelType = 0;
    private int payCooperation = 0;
    private int sdkChannelId = 0;
    private String sdkVersion = "4.0.9.3";
    /**
     * Becomes true only in onInitSuccess and is reset to false by onResult with code -10; almost
     * every public operation checks it first.
     */
    private boolean initialized = false;
    private boolean loggedIn = false;

    /**
     * Set once doLogin has started the UserProxy login; sendPayOrder uses it to choose PayProxy
     * over channelPay, and onLogoutDone clears it.
     */
    private boolean loginRequested = false;
    public boolean autoLogin = false;
    public boolean needUpdate = false;
    /**
     * "1" switches the login, login-failure and pay flows into account-password mode; it is read
     * from the init response only when mergeChannel is "15", and doLogin resets it to "0".
     */
    private String checkAccountPwd = "0";

    private boolean showLog = false;
    String username = "";
    String password = "";
    String errorMessage = "";
    private String gdtActionSetId = "";

    private String gdtSecretKey = "";

    /**
     * Holds lifecycle callbacks until initialization; every dispatch method enqueues first and
     * flushes only when initialized is true, and onInitSuccess flushes whatever arrived earlier.
     */
    ActionQueue actionQueue = new ActionQueue();

    /**
     * Bound to the main looper at construction and never reassigned here, so runOnMainThread posts
     * through it rather than falling back to the activity.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * addListener admits at most one entry, so each loop over listeners notifies at most one
     * listener.
     */
    private List<IListener> listeners = new ArrayList<>();

    private MergeSdkManager() {
    }



    /**
     * Signs in with the cached username and password through LoginTokenTask; autoLogin is set to
     * true first so that saveLoginInfo and preparePay take channel ids and pay keys from the token
     * extension instead of the init response.
     */
    private void autoLogin() {
        LogUtil.d("autoLogin");
        JSONObject credentials = new JSONObject();
        try {
            credentials.put("user", username);
            credentials.put("pwd", password);
            MergeSdkManager.getInstance().autoLogin = true;
            new LoginTokenTask().execute(credentials.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Under game_emergency it only shows the login dialog; otherwise it clears account-password
     * mode and starts the UserProxy login on the main thread.
     */
    private void doLogin() {
        LogUtil.d("doLogin start");
        if (bundleConfig.getBoolean("game_emergency", false)) {
            showLoginDialog();
        } else {
            checkAccountPwd = "0";
            runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    UserProxy.getInstance(activity).login();
                    loginRequested = true;
                    // All three ids are taken from mergeChannel and replace the init-response
                    // values, e.g. mergeChannel "15" makes channelType, payCooperation and
                    // sdkChannelId all 15; a non-numeric mergeChannel throws NumberFormatException
                    // on the main thread.
                    channelType = Integer.parseInt(mergeChannel);
                    payCooperation = Integer.parseInt(mergeChannel);
                    sdkChannelId = Integer.parseInt(mergeChannel);
                    if (SDKTools.getMetaData(activity, "subChannelId") == null) {
                        subChannelId = "";
                        subChannelIdResp = "";
                        subChannelIdAlt = "";
                        subChannelIdMeta = "";
                    } else {
                        subChannelIdMeta = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelId = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelIdResp = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelIdAlt = SDKTools.getMetaData(activity, "subChannelId");
                    }
                }
            });


        }
    }

    /**
     * 获取单例
     *
     * @return 返回 MergeSdkManager 的实例
     */
    public static MergeSdkManager getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (instance == null) {
            instance = new MergeSdkManager();
        }

        return instance;
    }

    /**
     * Retry calls initSDK again, which returns at once if initialization has since succeeded; the
     * neutral button finishes the attached activity and exits the process.
     */
    private void showInitFailDialog() {
        LogUtil.e("context:" + activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage("未初始化成功:" + errorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MergeSdkManager.getInstance().initSDK();
            }
        });
        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MergeSdkManager.getInstance().activity.finish();
                System.exit(0);
            }
        });
        builder.show();
    }


    /**
     * Chooses between the built-in login (doLogin) and the channel SDK login; only channelType 2
     * with a mergeChannel other than "2" goes to the channel SDK.
     */
    private void loginWithDefaultFlow() {
        LogUtil.d("login:" + channelType + mergeChannel);
        if (channelType != 2 || "2".equals(mergeChannel)) {
            doLogin();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MergeSdkManager.getInstance().channelSdk.login();
                }
            });
        }
    }


    /**
     * Reuses one UpdateDialog bound to the updateUrl known when it was first created; the
     * isShowing check keeps repeated calls from stacking dialogs. The force-update and login
     * dialogs below follow the same pattern.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(activity, updateUrl);
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }


    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(activity);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }


    private void showForceUpdateDialog() {
        if (forceUpdateDialog == null) {
            forceUpdateDialog = new ForceUpdateDialog(activity, updateUrl);
        }
        if (!forceUpdateDialog.isShowing()) {
            forceUpdateDialog.show();
        }
    }


    /**
     * Pays directly through CyvaTixPaySDK: it initialises the SDK with appId and cpLoginKey,
     * registers a listener that maps results into onResult and onPayResultCallback, then calls
     * wdPay. The listener is set before wdPay so that the result of this payment reaches it.
     */
    private void startPay(PayParams params, String appId, String cpLoginKey, String cpPayKey) {
        LogUtil.d("PayParams:" + params);
        // Total is buyNum times unit price turned into text, e.g. a buyNum of 2 and a float price
        // of 6.0 give "12.0".
        String payAmount = "" + (params.getBuyNum() * params.getPrice());

        String serverName = params.getServerName();

        String serverID = "" + params.getServerID();
        String userName = "" + params.getUserName();
        LogUtil.d("userName:" + userName);

        String roleName = params.getRoleName();
        String roleID = params.getRoleID();
        String roleLevel = "" + params.getRoleLevel();

        String productName = params.getProductName();
        String productId = params.getProductID();
        String outOrderId = params.getOrderID();

        String extension = params.getExtension();

        CyvaTixPaySDK sdkInst = CyvaTixPaySDK.getInstance();
        sdkInst.wdInital(activity, appId, cpLoginKey);
        sdkInst.wdSetListener(new CyvaTixPayListener() {
            @Override
            public void onInit() {

            }



            @Override
            public void onResult(int resultCode, String str) {
                // Pay SDK error codes are mapped into this manager's code space before reaching
                // listeners: -1 becomes -10 (which onResult treats as an init failure), -2 becomes
                // -30, -3 becomes -50 and -4 becomes -70; any other code passes through unchanged.
                switch (resultCode) {
                    case -1:
                        resultCode = -10;
                        MergeSdkManager.getInstance().onResult(resultCode, str);
                        break;

                    case -2:
                        resultCode = -30;
                        MergeSdkManager.getInstance().onResult(resultCode, str);
                        break;

                    case -3:
                        resultCode = -50;
                        MergeSdkManager.getInstance().onResult(resultCode, str);
                        break;

                    case -4:
                        resultCode = -70;
                        MergeSdkManager.getInstance().onResult(resultCode, str);
                        break;

                    default:

                        MergeSdkManager.getInstance().onResult(resultCode, str);
                        break;
                }
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {

            }

            @Override
            public void onPayResult(String msg) {
                // For merge channel "15" the result is confirmed by polling the server 3000 ms
                // later with the current mergeOrderId in a background task; any other channel
                // reports an empty result at once, so no purchase is reported.
                if ("15".equals(MergeSdkManager.getInstance().mergeChannel)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... voids) {
                                    return VerifyApi.checkPay(MergeSdkManager.getInstance().getMergeOrderId(), 0);
                                }

                                @Override
                                protected void onPostExecute(String answer) {
                                    // Unescapes nested JSON before parsing: backslashes are
                                    // removed and quotes around braces are dropped, e.g.
                                    // {"data":"{\"a\":1}"} becomes {"data":{"a":1}}.
                                    String result = answer.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Only code 1 passes the full response on, which lets
                                        // onPayResultCallback inspect data.payResult; failures and
                                        // parse errors still notify listeners with an empty
                                        // result.
                                        if (jsonObject.optInt("code", 0) == 1) {
                                            MergeSdkManager.instance.onPayResultCallback(result, 0);
                                        } else {
                                            MergeSdkManager.instance.onPayResultCallback("", 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        MergeSdkManager.instance.onPayResultCallback("", 0);
                                    }
                                }
                            }.execute();
                        }
                    }, 3000);
                } else {
                    MergeSdkManager.instance.onPayResultCallback("", 0);
                }

            }

            @Override
            public void onIDVerification() {
                LogUtil.e("onIDVerification......");
            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onEnterGameResult() {

            }
        });
        sdkInst.wdPay(payAmount,
                userName, serverName, serverID,
                roleName, roleID, roleLevel,
                productName, productId,
                outOrderId, extension);

    }


    /**
     * Posts the pay call to the main thread; a login started through doLogin routes payment to
     * PayProxy, otherwise to the channel's ChannelPay.
     */
    private void sendPayOrder(final PayParams params) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loginRequested) {
                    PayProxy.getInstance(activity).pay(params);
                } else {
                    channelPay.pay(params);
                }
            }
        });
    }

    /**
     * 登录完成之后保存登录的信息 做自动登录玩法
     */
    private void saveLoginInfo(SDKToken sdkToken) {

        // Reads the token extension only when it looks like JSON (contains a brace); extension and
        // sdkToken must be non-null.
        String extension = sdkToken.getExtension();
        if (extension.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(extension);
                username = jsonObject.optString("user", "");
                password = jsonObject.optString("", "");
                // During auto login the token carries the channel id, sub-channel and a Base64
                // param blob, which is decoded into extensionData and becomes the source of the
                // pay keys.
                if (autoLogin) {
                    sdkChannelId = jsonObject.optInt("sdkChannelID", 0);
                    subChannelIdAlt = jsonObject.optString("subChannelId");
                    extensionData = new String(Base64.decode(jsonObject.optString("param", ""), Base64.DEFAULT));
                    JSONObject ext = new JSONObject(extensionData);
                    // getString throws when a key is missing; the catch then skips the
                    // SharedPreferences save below, so a partly filled token leaves the saved
                    // account unchanged.
                    appId = ext.getString("appid");
                    cpLoginKey = ext.getString("cpLoginKey");
                    cpPayKey = ext.getString("cpPayKey");
                }
                // Only a non-empty username is persisted, both as the last account and in the
                // saved login list.
                if (!TextUtils.isEmpty(username)) {
                    SDKTools.setSharePreferences(activity, "user", username);
                    SDKTools.setSharePreferences(activity, "", password);
                    SDKTools.updateLoginList(activity, loginList, username, password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求合单订单参数封装
     *
     * @param params 支付参数封装
     * @return 合单参数
     */
    private OrderParams buildMergeOrderParams(PayParams params) {
        // Builds the request for an order that already has a merge order id; as a side effect it
        // records that id in mergeOrderId, which pay later uses as the order id.
        OrderParams mergeParams = new OrderParams();
        mergeParams.setMergeOrder(params.getMergeOrderID());
        mergeOrderId = params.getMergeOrderID();
        mergeParams.setYsdkLoginData(ysdkLoginData);
        return mergeParams;
    }

    /**
     * 请求6K订单参数封装
     * @param params 支付参数封装
     * @return 下单的订单请求参数
     */
    private OrderParams buildOrderParams(PayParams params) {
        // Money fields are sent in cents: a price of 6.0 with buyNum 2 gives money 600.0 and total
        // 1200.0. Integer.parseInt(userId) requires a numeric userId, which is "0" before login.
        OrderParams orderParams = new OrderParams();
        orderParams.setIsClientPay("1");
        orderParams.setUid(Integer.parseInt(userId));
        orderParams.setNums(params.getBuyNum());
        orderParams.setMoney(params.getPrice() * 100);
        orderParams.setTotal((params.getPrice() * params.getBuyNum()) * 100);
        orderParams.setGameOrder(params.getOrderID());
        orderParams.setProductID(params.getProductID());
        orderParams.setProductName(params.getProductName());
        orderParams.setRoleID(params.getRoleID());
        orderParams.setRoleName(params.getRoleName());
        orderParams.setRoleLevel(params.getRoleLevel());
        orderParams.setServerID(params.getServerID());
        orderParams.setServerName(params.getServerName());
        orderParams.setNotifyUrl(params.getPayNotifyUrl());
        orderParams.setExtension(params.getExtension());
        orderParams.setYsdkLoginData(ysdkLoginData);
        orderParams.setPayLevel(params.getPayLevel());
        return orderParams;
    }

    /**
     * 承接服务端订单参数 下单之前对下单的提交参数做一些拼接和修改
     * 最终拼装好之后的参数会去发起支付
     */
    private void preparePay(PayParams params) {
        // Refreshes username, password and (during auto login) extensionData from the current
        // token first, so the key parsing below sees the latest values.
        saveLoginInfo(sdkToken);
        LogUtil.d("paySdkChannelID:" + params.getPrice());
        LogUtil.d("3:" + params.getUsExtension());

        try {
            // Auto login reads the already-decoded extensionData; otherwise extensionData holds
            // the Base64 text from the init response and is decoded here first.
            if (autoLogin) {
                if (!TextUtils.isEmpty(extensionData)) {

                    JSONObject ext = new JSONObject(extensionData);
                    appId = ext.optString("appid");
                    cpLoginKey = ext.optString("cpLoginKey");
                    cpPayKey = ext.optString("cpPayKey");
                    // The pay user name is gameId_subChannelId_sdkUserID cut to 30 characters,
                    // e.g. "1001_7_u42" is kept whole, while a 40-character result keeps only its
                    // first 30.
                    payUserName = gameId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
                    if (payUserName.length() > 30) {
                        payUserName = payUserName.substring(0, 30);
                    }
                    ext.put("userName", payUserName);
                    ext.put("payCooperation", payCooperation);
                    params.setUserName(payUserName);
                    params.setExtension(ext.toString());
                }
            } else {
                String _extension = new String(Base64.decode(extensionData, Base64.DEFAULT));
                LogUtil.d("4:");
                if (!TextUtils.isEmpty(_extension)) {
                    JSONObject ext = new JSONObject(_extension);
                    appId = ext.optString("appid");
                    cpLoginKey = ext.optString("cpLoginKey");
                    cpPayKey = ext.optString("cpPayKey");
                    // Channel-SDK routing uses the channel's own user name, falling back to its
                    // user id when the name is empty.
                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        String sdkUsername = sdkToken.getSdkUsername();
                        ext.put("userName", (TextUtils.isEmpty(sdkUsername) ? sdkToken.getSdkUserID() : sdkToken.getSdkUsername()));
                        ext.put("payCooperation", payCooperation);
                        params.setUserName(sdkUsername);
                    } else {
                        payUserName = gameId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
                        if (payUserName.length() > 30) {
                            payUserName = payUserName.substring(0, 30);
                        }
                        ext.put("userName", payUserName);
                        ext.put("payCooperation", payCooperation);
                        params.setUserName(payUserName);
                    }

                    params.setExtension(ext.toString());
                }
            }
            // A usExtension returned with the order overrides the extension prepared above; it is
            // Base64 only on the direct-pay path of merge channel "15", and plain JSON otherwise.
            String usExtension = params.getUsExtension();
            LogUtil.d("5:" + usExtension);
            if (!TextUtils.isEmpty(usExtension)) {
                if (payCooperation != 15 && "15".equals(mergeChannel)) {
                    usExtension = new String(Base64.decode(usExtension, Base64.DEFAULT));
                    JSONObject ext = new JSONObject(usExtension);
                    appId = ext.optString("appid");
                    cpLoginKey = ext.optString("cpLoginKey");
                    cpPayKey = ext.optString("cpPayKey");
                    if (channelType == 2 && !"2".equals(mergeChannel)) {
                        String sdkUsername = sdkToken.getSdkUsername();
                        ext.put("userName", (TextUtils.isEmpty(sdkUsername) ? sdkToken.getSdkUserID() : sdkToken.getSdkUsername()));
                        ext.put("payCooperation", payCooperation);
                        params.setUserName(sdkUsername);
                    } else {
                        payUserName = gameId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
                        if (payUserName.length() > 30) {
                            payUserName = payUserName.substring(0, 30);
                        }
                        ext.put("userName", payUserName);
                        ext.put("payCooperation", payCooperation);
                        params.setUserName(payUserName);
                    }
                    params.setExtension(ext.toString());
                } else {
                    LogUtil.d("6:" + usExtension);
                    JSONObject ext = new JSONObject(usExtension);
                    String sdkUsername = sdkToken.getSdkUsername();
                    ext.put("userName", (TextUtils.isEmpty(sdkUsername) ? sdkToken.getSdkUserID() : sdkToken.getSdkUsername()));
                    ext.put("payCooperation", payCooperation);
                    params.setUserName(sdkUsername);
                    params.setExtension(ext.toString());
                }
            }
            // Route choice: on merge channel "15" with a payCooperation other than 15, payment
            // goes straight to CyvaTixPaySDK; without account-password mode it goes through
            // sendPayOrder; in that mode any known pay key leads to direct pay, and only when all
            // three keys are empty does it fall back to sendPayOrder with usExtension.
            if (payCooperation != 15 && "15".equals(mergeChannel)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        startPay(params, appId, cpLoginKey, cpPayKey);
                    }
                };
                runOnMainThread(runnable);
            } else {
                if (!TextUtils.equals(checkAccountPwd, "1")) {
                    sendPayOrder(params);
                } else {
                    if (!TextUtils.isEmpty(appId) || !TextUtils.isEmpty(cpLoginKey) || !TextUtils.isEmpty(cpPayKey)) {
                        JSONObject ext = new JSONObject();
                        if (channelType == 2 && !"2".equals(mergeChannel)) {
                            String sdkUsername = sdkToken.getSdkUsername();
                            ext.put("userName", (TextUtils.isEmpty(sdkUsername) ? sdkToken.getSdkUserID() : sdkToken.getSdkUsername()));
                            ext.put("payCooperation", payCooperation);
                            params.setUserName(sdkUsername);
                        } else {
                            payUserName = gameId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
                            if (payUserName.length() > 30) {
                                payUserName = payUserName.substring(0, 30);
                            }
                            ext.put("userName", payUserName);
                            ext.put("payCooperation", payCooperation);
                            params.setUserName(payUserName);

                        }
                        params.setExtension(ext.toString());

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                startPay(params, appId, cpLoginKey, cpPayKey);
                            }
                        };
                        runOnMainThread(runnable);
                    } else {
                        // Parses usExtension as JSON; when it is empty this throws JSONException,
                        // the catch below logs it, and no payment starts.
                        JSONObject ext = new JSONObject(usExtension);
                        String sdkUsername = sdkToken.getSdkUsername();
                        ext.put("userName", (TextUtils.isEmpty(sdkUsername) ? sdkToken.getSdkUserID() : sdkToken.getSdkUsername()));
                        ext.put("payCooperation", payCooperation);
                        params.setUserName(sdkUsername);
                        params.setExtension(ext.toString());
                        sendPayOrder(params);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true for a parseable response whose code is not 0 and for unparseable text, and
     * false for empty text or code 0 (including a missing code); errorMessage takes the msg field
     * whenever parsing succeeds.
     */
    private boolean hasResponseError(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            JSONObject tokenJson = new JSONObject(result);
            int code = tokenJson.optInt("code", 0);
            errorMessage = tokenJson.optString("msg");
            if (code != 0) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies an init response: on code 1 it sets the channel ids, sub-channel copies, extension,
     * update state and saved account, may start GDT reporting, and shows an update dialog if
     * needed. It returns channelType, which is unchanged when the code is not 1 or parsing fails.
     */
    private int parseInitResponse(String result) {
        result = result.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        try {
            JSONObject tokenJson = new JSONObject(result);
            int code = tokenJson.optInt("code", 0);
            if (code == 1) {
                JSONObject data = tokenJson.optJSONObject("data");
                channelType = data.optInt("sdkChannelID", 0);
                subChannelIdMeta = data.optString("subChannelId");
                LogUtil.d("subChannel:" + subChannelIdMeta);
                subChannelIdResp = data.optString("subChannelId");
                payCooperation = data.optInt("sdkChannelID", 0);
                sdkChannelId = data.optInt("sdkChannelID", 0);
                subChannelIdAlt = data.optString("subChannelId");
                extensionData = data.optString("extension");
                // Account-password mode can only be switched on here for merge channel "15"; other
                // channels keep the current value.
                if ("15".equals(mergeChannel)) {
                    checkAccountPwd = data.optString("isCheckAccountPwd", "0");
                }
                isUpdate = data.optString("isUpdate", "");
                // The update URL arrives Base64-encoded and is taken only when isUpdateGame is
                // "1"; once it is non-empty needUpdate stays true, which also blocks login.
                if ("1".equals(data.optString("isUpdateGame", ""))) {
                    updateUrl = new String(Base64.decode(data.optString("updateURL", ""), Base64.DEFAULT));
                }
                username = data.optString("user", "");
                password = data.optString("", "");
                if (!TextUtils.isEmpty(username)) {
                    SDKTools.updateLoginList(activity, loginList, username, password);
                }

                // GDT reporting starts only when both manifest values read in attachActivity are
                // present; TextUtils.isEmpty also treats a missing (null) value as empty.
                if (!TextUtils.isEmpty(gdtActionSetId) && !TextUtils.isEmpty(gdtSecretKey)) {
                    LogUtil.d("gdtActionSetId:" + gdtActionSetId);
                    GdtUtil.getInstance().init(activity, gdtActionSetId, gdtSecretKey);
                }
                String adExtension = data.optString("adExtension");
                if (!TextUtils.isEmpty(adExtension)) {
                    adExtension = new String(Base64.decode(adExtension, Base64.DEFAULT));
                }
                if (!TextUtils.isEmpty(updateUrl)) {
                    needUpdate = true;
                }

                // isUpdate "1" shows the non-dismissable force-update dialog; any other value
                // shows the optional update dialog.
                if (needUpdate) {
                    if ("1".equals(isUpdate)) {
                        showForceUpdateDialog();
                    } else {
                        showUpdateDialog();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelType;
    }

    /**
     * 渠道和自己的 SDK 的初始化
     */
    public void initSubSdks() {
        try {
            UserProxy.getInstance(activity).init(activity);
            PayProxy.getInstance(activity).init(activity);
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                LogUtil.i("");
                channelSdk.init(activity);

                channelPay.init(activity);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once once initialized; otherwise it fetches the init config in the background
     * after a 1000 ms pause and handles the response on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void initSDK() {
        LogUtil.d("GameVersion:" + getGameVersion());
        LogUtil.d("initSDK:" + initialized);

        if (initialized) {
            return;
        }
        AsyncTask<Object, Object, String> initInfo = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                return VerifyApi.requestInit();
            }

            @Override
            protected void onPostExecute(String result) {
                // A response for which hasResponseError is false (empty text or code 0) is treated
                // as failure and reported with -10; any other response is stored and applied.
                if (!hasResponseError(result)) {
                    LogUtil.e("init faile." + errorMessage);
                    initialized = false;
                    onResult(-10, errorMessage);
                } else {
                    initResponse = result;
                    // parseInitResponse runs three times, each time reapplying the same fields and
                    // update checks; channelType, payCooperation and sdkChannelId all end up with
                    // its returned channelType.
                    channelType = parseInitResponse(result);
                    payCooperation = parseInitResponse(result);
                    sdkChannelId = parseInitResponse(result);
                    // initialized is not set here; it becomes true only when onInitSuccess is
                    // called.
                    initSubSdks();
                }

            }
        };
        initInfo.execute();
    }

    /**
     * 是否是自动登录
     * @return 返回自动登录的状态
     */
    public boolean isAutoLogin() {
        return autoLogin;
    }
    /**
     * 获取日志开关状态
     * @return 返回日志开关状态
     */
    public boolean isShowLog() {
        return showLog;
    }


    /**
     * Below Android 6.0 there are no runtime permissions, so it initialises at once; on newer
     * versions it requests the missing ones first.
     */
    public void requestPermissionsAndInit() {
        //Android 版本小于6.0直接初始化 因为6.0 之后才要动态申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("onRationale:initSDK");
            initSDK();
        } else {
            String[] msg = {"", ""};
            boolean hasPermissions = CyvaTixPermission.isHasPermission(activity, msg);
            LogUtil.d("hasPermissions:" + hasPermissions);
            if (hasPermissions) {
                initSDK();
            } else {
                XPermission xPermission = new XPermission(activity);
                // Success, refusal and no request all call initSDK, so initialisation goes ahead
                // whatever the permission outcome.
                xPermission.permissions(msg).request(new PermissionListener() {
                    @Override
                    public void onSucceed() {

                        initSDK();
                    }

                    @Override
                    public void onFailed() {

                        MergeSdkManager.getInstance().initSDK();
                    }

                    @Override
                    public void onNoRequest() {

                        MergeSdkManager.getInstance().initSDK();
                    }
                });
            }

        }

    }

    /**
     * Checks run in a fixed order: a pending update shows its dialog and stops, an uninitialised
     * SDK shows the retry dialog, and an existing session reports code 90 instead of logging in
     * again.
     */
    public void login() {
        LogUtil.d("login start");

        if (needUpdate) {
            if ("1".equals(isUpdate)) {
                showForceUpdateDialog();
            } else {
                showUpdateDialog();
            }
            return;
        }

        if (!initialized) {
            showInitFailDialog();
            return;
        }

        if (loggedIn && sdkToken != null) {
            onResult(90, "");

            return;
        }
        // In emergency or account-password mode a saved account is tried first: the cached
        // username, then the one in SharedPreferences, and only with none does it fall back to the
        // login dialog (emergency) or the default flow.
        if (bundleConfig.getBoolean("game_emergency", false)) {
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                LogUtil.d("pUser6kw.login");
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        channelSdk.login();
                    }
                });

            } else {
                if (TextUtils.isEmpty(username)) {
                    username = SDKTools.getSharePreferences(activity, "user");
                    password = SDKTools.getSharePreferences(activity, "");
                }
                if (TextUtils.isEmpty(username)) {
                    showLoginDialog();
                } else {
                    autoLogin();
                }
            }
        } else {

            LogUtil.d("isCheckAccountPwd:" + checkAccountPwd);
            if ("1".equals(checkAccountPwd)) {
                if (channelType == 2 && !"2".equals(mergeChannel)) {
                    LogUtil.d("pUser6kw.login");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            channelSdk.login();
                        }
                    });

                } else {
                    if (TextUtils.isEmpty(username)) {
                        username = SDKTools.getSharePreferences(activity, "user");
                        password = SDKTools.getSharePreferences(activity, "");
                    }
                    if (TextUtils.isEmpty(username)) {
                        loginWithDefaultFlow();
                    } else {
                        autoLogin();
                    }
                }
            } else {

                loginWithDefaultFlow();
            }
        }

    }

    /**
     * 登出
     * 如果渠道要求单独处理，使用渠道 SDK 进行登出
     * 否则使用内部的用户代理登出
     */
    public void logout() {
        LogUtil.d("logout start");
        if (!initialized) {
            showInitFailDialog();
            return;
        }

        if (!loggedIn) {
            onResult(-40, "");
            return;
        }

        if ("1".equals(checkAccountPwd)) {
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                LogUtil.d("dengchu ");
                channelSdk.logout();
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProxy.getInstance(activity).logout();
                    }
                });
            }
        } else {
            if (channelType == 2 && !"2".equals(mergeChannel)) {
                channelSdk.logout();
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProxy.getInstance(activity).logout();
                    }
                });
            }
        }

    }

    /**
     * 通知监听者退出游戏
     */
    public void onExit() {
        // Forwards the exit event to the registered listener; no init or login check is made.
        for (IListener listener : listeners) {
            listener.onExit();
        }
    }


    /**
     * Marks the SDK ready and notifies the listener; it then either shows a pending update dialog
     * or, on merge channel "15" in account-password mode, schedules an automatic login.
     */
    public void onInitSuccess() {
        // The queued lifecycle actions run before initialized becomes true, so dispatch calls made
        // during the flush queue their actions instead of flushing again.
        actionQueue.flush();
        initialized = true;

        for (IListener listener : listeners) {
            listener.onInit();
            LogUtil.e("init success!!!");
        }

        LogUtil.d("isShowUpdateDialog:" + needUpdate);
        if (needUpdate) {
            if ("1".equals(isUpdate)) {
                showForceUpdateDialog();
            } else {
                showUpdateDialog();
            }
            return;
        }

        // channelType 2 never auto-logs in here; the channel SDK handles its own login.
        if (channelType == 2) {
            return;
        }
        if (TextUtils.equals(checkAccountPwd, "1") && TextUtils.equals(mergeChannel, "15")) {
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // The auto login runs 1000 ms later and needs both a username and a password from
                // the init response or a previous token; the account is persisted first so that
                // login can find it again.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SDKTools.setSharePreferences(activity, "user", username);
                        SDKTools.setSharePreferences(activity, "", password);
                        checkAccountPwd = "1";
                        autoLogin();
                    }
                }, 1000);
            }

        }
    }

    /**
     * Runs doLogin 500 ms later on the main thread.
     */
    public void delayedLogin() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MergeSdkManager.getInstance().doLogin();
            }
        }, 500);
    }

    /**
     * Clears every piece of session state that gates pay and login, so a later login starts fresh
     * and sendPayOrder goes back to channelPay until doLogin runs again.
     */
    public void onLogoutDone() {
        loggedIn = false;
        sdkToken = null;
        loginRequested = false;
        autoLogin = false;
        showToast("");
        for (IListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * Requires initialization and then forwards to UserProxy on the main thread; realNameRegister,
     * switchLogin and postGiftCode below follow the same pattern.
     */
    public void queryAntiAddiction() {
        if (!initialized) {
            showInitFailDialog();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).queryAntiAddiction();
            }
        });
    }

    public void realNameRegister() {
        if (!initialized) {
            showInitFailDialog();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).realNameRegister();
            }
        });
    }

    public void switchLogin() {
        if (!initialized) {
            showInitFailDialog();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).switchLogin();
            }
        });

    }

    /**
     * Forwards exit to UserProxy on the caller's thread without checking initialization.
     */
    public void exit() {
        UserProxy.getInstance(activity).exit();
    }


    /**
     * 获取初始化的返回值
     * @return 初始化的返回值
     */
    public String getInitResponse() {
        return initResponse;
    }




    /**
     * Requests a 6K order signature on the caller's thread, stamping the current userId; the
     * response is kept in orderSign, and null is returned before initialization.
     */
    public String signOrder(OrderParams params) {
        if (!initialized) {
            showInitFailDialog();
            return null;
        }
        params.setUid(Integer.parseInt(userId));
        orderSign = VerifyApi.requestPay(params);
        return orderSign;
    }

    /**
     * Creates a 6K order without paying and returns the server order id, or "" on any failure. A
     * ratio of 0 is rejected with -50, and any other ratio is forced to 10.
     */
    public String createOrder(PayParams params) {
        if (!initialized) {
            showInitFailDialog();
            return "";
        }

        if (!loggedIn) {
            onResult(-40, "");
            return "";
        }

        if (params.getRatio() == 0) {
            onResult(-50, "");
            return "";
        }

        if (params.getRatio() != 10) {
            params.setRatio(10);
        }

        orderSign = signOrder(buildOrderParams(params));
        if (orderSign == null) {
            LogUtil.e("" + orderSign);
            onResult(-50, "" + orderSign);
        } else {
            try {
                // Code 1 makes data.orderID the new mergeOrderId and copies it, with usExtension,
                // into params; other codes report -50 and fall through to return "".
                JSONObject jsonObject = new JSONObject(orderSign);
                JSONObject data = jsonObject.optJSONObject("data");
                int code = jsonObject.optInt("code", 0);
                if (code == 1) {
                    LogUtil.e("获取订单成功,result:" + orderSign);
                    mergeOrderId = data.optString("orderID");
                    String usExtension = data.optString("usExtension");
                    params.setOrderID(mergeOrderId);
                    params.setExtension(usExtension);
                    return mergeOrderId;
                } else {
                    String msg = jsonObject.optString("msg", "");
                    onResult(-50, "");
                    LogUtil.e("" + code + "; msg = " + msg);
                }
            } catch (JSONException e) {
                LogUtil.e("" + orderSign);
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Asks the server for the pay state of an order on the caller's thread and returns the raw
     * response.
     */
    public String checkPay(String orderId, int payState) {
        return VerifyApi.checkPay(orderId, payState);
    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     */
    public void dispatchActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns before queueing when no activity is attached, so results that arrive before
        // attachActivity are dropped.
        if (activity == null) {
            return;
        }
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onActivityResult!!!");
                UserProxy.getInstance(activity).onActivityResult(requestCode, resultCode, data);

            }

        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * Every result is shown as a toast before the listener sees it; code -10 also marks the SDK
     * uninitialised and keeps the message for the retry dialog.
     */
    public void onResult(final int result, String message) {
        showToast(message);
        if (result == -10) {
            initialized = false;
            errorMessage = message;
            LogUtil.e("init faile!!!" + errorMessage);
        }

        for (IListener listener : listeners) {
            listener.onResult(result, message);
        }

    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     */
    public void dispatchPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Unlike onActivityResult, this queues even without an activity; the action reads the
        // activity field only when the queue is flushed.
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("wdonRequestPermissionsResult!!!");
                UserProxy.getInstance(activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     */
    public void dispatchCreate(final Activity activity) {
        // Called from attachActivity with the newly attached activity, so UserProxy's onCreate
        // waits in the queue until initialization succeeds.
        Log.d("MergeSDK", "onCreate:" + activity);
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onCreate!!!");
                UserProxy.getInstance(activity).onCreate(activity);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * 重复启动检测
     * @param activity 游戏main页的上下文
     * @param isLog 未配置 SHOW_LOG 时是否显示日志
     */
    public void attachActivity(Activity activity, Boolean isLog) {
        // When a second, different game activity is attached, the earlier one is finished and
        // replaced.
        if (this.activity != null && !this.activity.equals(activity)) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            this.activity.finish();
        }
        this.activity = activity;
        MergeSdkManager.getInstance().dispatchCreate(this.activity);

        loginList = SDKTools.getLoginListFromSharePreferences(this.activity);

        // The SHOW_LOG config entry wins; isLog is used only when the entry is absent.
        showLog = bundleConfig.getBoolean("SHOW_LOG", isLog);

        if (SDKTools.getMetaData(this.activity, "subChannelId") == null) {
            subChannelId = "";
            subChannelIdResp = "";
            subChannelIdAlt = "";
            subChannelIdMeta = "";
        } else {
            subChannelId = SDKTools.getMetaData(this.activity, "subChannelId");
            subChannelIdResp = SDKTools.getMetaData(this.activity, "subChannelId");
            subChannelIdAlt = SDKTools.getMetaData(this.activity, "subChannelId");
            subChannelIdMeta = SDKTools.getMetaData(this.activity, "subChannelId");
        }
        // Either value may be null when the metadata is missing; parseInitResponse then skips GDT
        // initialisation.
        gdtActionSetId = SDKTools.getMetaData(this.activity, "GDTActionSetId");
        gdtSecretKey = SDKTools.getMetaData(this.activity, "GDTSecretKey");

        Log.e("MergeSDK", "" + showLog);
        // Initialisation is started last, after the activity, login list and sub-channel ids are
        // in place.
        requestPermissionsAndInit();
    }

    /**
     * Must run before attachActivity: it loads sdkParams (which decides mergeChannel) and
     * bundleConfig. The context is cast to Activity, so any other Context throws
     * ClassCastException.
     */
    public void attachContext(Context context, String gameId, String gameKey) {
        PluginRegistry.getInstance().init(context);
        sdkParams = PluginRegistry.getInstance().loadSdkParams(context);
        setDeveloperInfo(gameId, gameKey, sdkParams);
        this.bundleConfig = PluginRegistry.getInstance().loadBundleConfig(context);
        this.channelSdk = new ChannelSdk((Activity) context);
        this.channelPay = new ChannelPay((Activity) context);
    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     *
     * @param intent 游戏透传过来的意图
     */
    public void dispatchNewIntent(final Intent intent) {
        // Dropped without queueing when no activity is attached.
        if (activity == null) {
            return;
        }
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onNewIntent!!!");
                UserProxy.getInstance(activity).onNewIntent(intent);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     */
    public void dispatchConfigChanged(final Configuration config) {
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("wdonConfigurationChanged!!!");
                UserProxy.getInstance(activity).onConfigurationChanged(config);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * 回调任务先放入队列 初始化完成后才执行
     */
    public void dispatchSaveState(final Bundle outState) {
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("wdonSaveInstanceState!!!");
                UserProxy.getInstance(activity).onSaveInstanceState(outState);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * Adds a non-null listener only while none is registered; later calls, including with a
     * different listener, are ignored.
     */
    public void addListener(IListener loginListener) {
        if (!listeners.contains(loginListener) && listeners.size() == 0 && loginListener != null) {
            listeners.add(loginListener);
        }
    }

    /**
     * Pays in two stages: first a server order, either a fresh 6K order built from the game's
     * params (isNoMerge) or a lookup of an existing merge order that fills params from the server,
     * then preparePay. Failures report -50 and stop before any payment.
     */
    public void pay(final PayParams params, boolean isNoMerge) {
        if (!initialized) {
            showInitFailDialog();
            return;
        }

        if (!loggedIn) {
            onResult(-40, "");
            return;
        }

        // A ratio of 0 is rejected here with -40, whereas createOrder uses -50 for the same case.
        if (params.getRatio() == 0) {
            onResult(-40, "");
            return;
        }

        if (isNoMerge) {
            orderSign = signOrder(buildOrderParams(params));
            if (orderSign == null) {
                LogUtil.e("" + orderSign);
                onResult(-50, "" + orderSign);
                return;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(orderSign);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code", 0);
                    if (code == 1) {
                        LogUtil.e("获取订单成功,result:" + orderSign);
                        mergeOrderId = data.optString("orderID");
                        String extension = data.optString("extension");
                        params.setOrderID(mergeOrderId);
                        params.setExtension(extension);
                        params.setUsExtension(data.optString("usExtension"));
                        // The order response can change the pay channel; payCooperation and
                        // subChannelIdResp are overwritten before preparePay chooses the route.
                        payCooperation = data.optInt("sdkChannelID", 0);
                        subChannelIdResp = data.optString("subChannelId");
                        // The notify URL comes back Base64-encoded and is decoded before use.
                        params.setPayNotifyUrl(new String(Base64.decode(data.optString("notifyUrl"), Base64.DEFAULT)));
                        GdtUtil.getInstance().reportCheckout(params.getProductName(), params.getProductName(), params.getProductID(), params.getBuyNum(), params.getProductName(), true);
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            onResult(-50, jsonObject.optString("msg"));
                            if ("".equals(jsonObject.optString("msg"))) {
                                logout();
                            }
                        } else {
                            onResult(-50, "");
                        }

                        LogUtil.e("" + code + "; msg = " + jsonObject.optString("msg", ""));
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("" + orderSign);
                    e.printStackTrace();
                    return;
                }
            }
        } else {

            // Merge mode sends only the merge order id; the server returns product, role and
            // amount details, which replace what the game passed.
            orderSign = signPayOrder(buildMergeOrderParams(params));
            if (orderSign == null) {
                LogUtil.e("" + orderSign);
                onResult(-50, "" + orderSign);
                return;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(orderSign);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code", 0);
                    if (code == 1) {
                        LogUtil.e("获取订单成功,result:" + orderSign);
                        String extension = data.optString("extension");
                        // mergeOrderId was set from params.getMergeOrderID() by
                        // buildMergeOrderParams just above, so the order id stays the game's merge
                        // order id.
                        params.setOrderID(mergeOrderId);
                        LogUtil.d("orderID: " + mergeOrderId);
                        params.setExtension(extension);
                        params.setProductID(data.optString("productID"));
                        params.setProductName(data.optString("productName"));
                        // money is returned in cents: "600" becomes a price of 6.0; non-numeric
                        // money or nums throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        params.setPrice(Float.parseFloat(data.optString("money")) / 100);
                        params.setBuyNum(Integer.parseInt(data.optString("nums")));
                        params.setRoleID(data.optString("roleID"));
                        params.setRoleName(data.optString("roleName"));
                        params.setRoleLevel(data.optString("roleLevel"));
                        params.setServerID(data.optString("serverID"));
                        params.setServerName(data.optString("serverName"));
                        params.setRatio(10);
                        payCooperation = data.optInt("sdkChannelID", 0);
                        subChannelIdResp = data.optString("subChannelId");
                        params.setUsExtension(data.optString("usExtension"));
                        params.setPayLevel(data.optString("payLevel"));
                        params.setPayNotifyUrl(new String(Base64.decode(data.optString("notifyUrl"), Base64.DEFAULT)));
                        GdtUtil.getInstance().reportCheckout(params.getProductName(), params.getProductName(), params.getProductID(), params.getBuyNum(), params.getProductName(), true);
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            onResult(-50, jsonObject.optString("msg"));
                            if ("".equals(jsonObject.optString("msg"))) {
                                logout();
                            }
                        } else {
                            onResult(-50, "");
                        }

                        LogUtil.e("" + code + "; msg = " + jsonObject.optString("msg", ""));
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("" + orderSign);
                    e.printStackTrace();
                    return;
                }
            }
        }

        // Reached only when the order step returned code 1.
        preparePay(params);
    }

    /**
     * Requires initialization, then hands the share to ShareDispatcher on the main thread.
     */
    public void share(final ShareParams params) {
        if (!initialized) {
            showInitFailDialog();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareDispatcher.getInstance().share(params);
            }
        });


    }

    /**
     * 提交游戏中的数据
     * @param data 游戏中的数据
     */
    public void submitExtraData(final UserExtraData data) {
        // Needs a session; the role data is stamped with the token's user id and user name before
        // it is sent anywhere.
        LogUtil.d("submitExtraData start");
        if (!loggedIn) {
            onResult(-40, "");
            return;
        }

        data.setUserID(sdkToken.getUserID());
        data.setUserName(sdkToken.getSdkUsername());

        // Channel-SDK routing also submits to ChannelSdk on the caller's thread; UserProxy always
        // receives the data on the main thread.
        if (MergeSdkManager.getInstance().channelType == 2 && !"2".equals(mergeChannel)) {
            channelSdk.submitExtraData(data);
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).submitExtraData(data);
            }
        });

        // The server submission runs on the caller's thread and its response then drives GDT
        // reporting.
        String extraDataJsonObj = VerifyApi.submitRole(data);
        handleExtraDataResult(extraDataJsonObj, data);
    }


    /**
     * On success it stores the token fields, marks the session active, notifies the listener,
     * persists the account and fires GDT reports; on failure account-password mode only shows a
     * toast, while other modes report -60.
     */
    public void onLoginResult(SDKToken sdkToken) {
        if (sdkToken.isSuc()) {
            sdkUserId = sdkToken.getSdkUserID();
            userId = sdkToken.getUserID();
            token6k = sdkToken.get6kToken();
            this.sdkToken = sdkToken;
            isReg = sdkToken.getIsReg();
            isNextDayLogin = sdkToken.getIsNextDayLogin();
            loggedIn = true;
            for (IListener listener : listeners) {
                listener.onLoginResult(sdkToken);
            }
            saveLoginInfo(this.sdkToken);
            showToast("");

            // A new registration (isReg 1, isNextDayLogin 0) reports a register; a next-day return
            // (isNextDayLogin 1, isReg 0) reports a retained start; both 1 or both 0 report
            // neither.
            if ((isReg == 1) && (isNextDayLogin == 0)) {
                LogUtil.d("" + isReg);
                GdtUtil.getInstance().reportRegister();
            }
            if ((isNextDayLogin == 1) && (isReg == 0)) {
                LogUtil.d("" + isNextDayLogin);
                GdtUtil.getInstance().reportAppStartWithStay();
            }
        } else {
            if ("1".equals(checkAccountPwd)) {
                showToast("" + sdkToken.getErrorMsg());
            } else {
                LogUtil.e("" + sdkToken.getErrorMsg());

                onResult(-60, "" + sdkToken.getErrorMsg());
            }
        }
    }

    /**
     * Handler.post always queues, so even a call from the main thread runs the action later rather
     * than inline.
     */
    public void runOnMainThread(final Runnable action) {
        if (mainHandler != null) {
            mainHandler.post(action);
        } else if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Needs initialization; when a session already exists it returns without any callback.
     */
    public void loginCustom(final String loginData) {
        if (!initialized) {
            showInitFailDialog();
            return;
        }

        if (loggedIn) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).loginCustom(loginData);
            }
        });
    }

    /**
     * The response is unescaped the same way as the init response. On code 1, data type "2"
     * reports role creation and "4" reports a level change; otherwise the server message, when
     * present, is shown as a toast.
     */
    public void handleExtraDataResult(String extraDataObj, UserExtraData userExtraData) {
        extraDataObj = extraDataObj.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");

        try {
            JSONObject tokenJson = new JSONObject(extraDataObj);
            int code = tokenJson.optInt("code", 0);

            if (code == 1) {
                if (userExtraData.getDataType().equals("2")) {
                    GdtUtil.getInstance().reportCreateRole(userExtraData.getRoleName());
                }
                if (userExtraData.getDataType().equals("4")) {
                    // Integer.parseInt requires a numeric role level; otherwise
                    // NumberFormatException escapes, since only JSONException is caught.
                    GdtUtil.getInstance().updateLevel(Integer.parseInt(userExtraData.getRoleLevel()));
                }
            } else {
                if (TextUtils.isEmpty(tokenJson.optString("msg"))) {
                    showToast("");
                } else {
                    showToast(tokenJson.optString("msg"));
                    if ("".equals(tokenJson.optString("msg"))) {
                        logout();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置游戏信息
     *
     * @param gameId 游戏的ID
     * @param gameKey 游戏的KEY
     * @param sdkParams SDK的加载参数
     */
    public void setDeveloperInfo(String gameId, String gameKey, SDKParams sdkParams) {
        // mergeChannel comes from the MERGE_CHANNEL entry of the sdkParams field, defaulting to
        // "2"; attachContext assigns that field before calling here. The final log line
        // dereferences the argument, so a null sdkParams throws.
        this.gameId = gameId;
        this.gameKey = gameKey;
        if(this.sdkParams != null && this.sdkParams.contains("MERGE_CHANNEL")) {
            mergeChannel = this.sdkParams.getString("MERGE_CHANNEL");
        }else{
            mergeChannel = "2";
        }
        Log.i("MergeSDK", "developInfo:" + sdkParams.toJSONString());
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
    public Activity getActivity() {
        return activity;
    }

    /**
     * Fetches merge-order details on the caller's thread and keeps the response in orderSign; null
     * is returned before initialization.
     */
    public String signPayOrder(OrderParams params) {
        if (!initialized) {
            showInitFailDialog();
            return null;
        }
        orderSign = VerifyApi.requestOrder(params);
        return orderSign;
    }

    /**
     * Channel-SDK routing sends destroy straight to ChannelSdk without queueing; other routes
     * queue it for UserProxy.
     */
    public void dispatchDestroy(final Activity activity) {
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            channelSdk.onDestroy(activity);
        } else {
            actionQueue.enqueue(new QueuedAction() {
                @Override
                public void execute() {
                    LogUtil.d("onDestroy!!!");
                    UserProxy.getInstance(activity).onDestroy(activity);
                }
            });
            if (MergeSdkManager.getInstance().initialized) {
                actionQueue.flush();
            }
        }
    }

    /**
     * The login data is kept for later order params and then checked in the background; the
     * resulting token goes through onLoginResult.
     */
    public void requestLoginToken(String yybInfo) {
        this.ysdkLoginData = yybInfo;
        new CheckTokenTask().execute(new String[]{yybInfo});
    }

    /**
     * A non-empty result whose data.payResult is 1 reports a purchase with data.total and the
     * current mergeOrderId; the listener is then always told the order id, whatever the outcome.
     */
    public void onPayResultCallback(String result, int payResult) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.optJSONObject("data");
                int _payResult = data.optInt("payResult", 0);
                if (_payResult == 1) {
                    String money = data.optString("total");
                    GdtUtil.getInstance().reportPurchase(money, mergeOrderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // startPay's listener always passes payResult 0 to this method.
        showToast(payResult == 1 ? "" : "");
        for (IListener listener : listeners) {
            listener.onPayResult(mergeOrderId);
        }

    }

    /**
     * 获取游戏版本号
     * @return 游戏版本号
     */
    public String getGameVersion() {
        // Falls back to "1" when no GAME_VERSION entry is configured.
        return sdkParams != null && sdkParams.contains("GAME_VERSION") ? sdkParams.getString("GAME_VERSION") : "1";
    }

    /**
     * Channel-SDK routing calls ChannelSdk at once and also queues the UserProxy pause, unlike
     * destroy and resume, which take only one path.
     */
    public void dispatchPause(final Activity activity) {
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            channelSdk.onPause(activity);
        }
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onPause!!!");
                UserProxy.getInstance(activity).onPause(activity);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    public void postGiftCode(final String giftCode) {

        if (!initialized) {
            showInitFailDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance(activity).postGiftCode(giftCode);
            }
        });
    }

    public int getNextDayLogin() {
        return isNextDayLogin;
    }

    /**
     * Queues UserProxy's onRestart; start and stop below follow the same queue-then-flush pattern.
     */
    public void dispatchRestart(final Activity activity) {
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onRestart!!!");
                UserProxy.getInstance(activity).onRestart(activity);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    /**
     * 显示 Toast 提示
     *
     * @param message 提示的文本
     */
    public void showToast(final String message) {
        // The message is always logged; the toast is skipped when no activity is attached or
        // SHOW_TOAST is false (default true).
        LogUtil.e("" + message);
        if (activity == null) {
            return;
        }

        if (!bundleConfig.getBoolean("SHOW_TOAST", true)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The toast is created with null text and the text is set afterwards.
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

    public int getIsReg() {
        return isReg;
    }

    public void dispatchResume(final Activity act) {
        LogUtil.d("onResume!!!" + activity);

        // Returns before reporting or queueing when attachActivity has not run; GDT app-start is
        // reported only after initialization.
        if (activity == null) {
            return;
        }

        if (initialized) {
            GdtUtil.getInstance().reportAppStart();
        }
        // Channel-SDK routing resumes ChannelSdk directly; other routes queue UserProxy's onResume
        // for the activity passed in.
        if (channelType == 2 && !"2".equals(mergeChannel)) {
            LogUtil.d("onResume!!!");
            channelSdk.onResume(act);
        } else {
            actionQueue.enqueue(new QueuedAction() {
                @Override
                public void execute() {
                    LogUtil.d("onResume!!!");
                    UserProxy.getInstance(act).onResume(act);
                }
            });
            if (MergeSdkManager.getInstance().initialized) {
                actionQueue.flush();
            }
        }
    }


    public String getGameId() {
        return gameId;
    }

    public void dispatchStart(final Activity activity) {
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onStart!!!");
                UserProxy.getInstance(activity).onStart(activity);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    public String getGameKey() {
        return gameKey;
    }

    public void dispatchStop(final Activity activity) {
        actionQueue.enqueue(new QueuedAction() {
            @Override
            public void execute() {
                LogUtil.d("onStop!!!");
                UserProxy.getInstance(activity).onStop(activity);
            }
        });
        if (MergeSdkManager.getInstance().initialized) {
            actionQueue.flush();
        }
    }

    public String getMergeChannel() {
        return mergeChannel;
    }

    public Bundle getBundleConfig() {
        return bundleConfig;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public String getMergeOrderId() {
        return mergeOrderId;
    }

    /**
     * Returns payCooperation, which pay responses can change after init.
     */
    public int getChannelId() {
        return payCooperation;
    }

    public String getSubChannelIdResp() {
        return subChannelIdResp;
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    public SDKToken getSdkToken() {
        return sdkToken;
    }

    /**
     * 渠道的用户ID
     *
     * @return sdkUserId
     */
    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getSdkVersion() {
        // A configured SDK_VERSION_CODE also overwrites the sdkVersion field, so later calls
        // return the configured value either way.
        return sdkParams != null && sdkParams.contains("SDK_VERSION_CODE") ? sdkVersion = sdkParams.getString("SDK_VERSION_CODE") : sdkVersion;
    }


    public int getChannelType() {
        return channelType;
    }



    public int getSdkChannelId() {
        return sdkChannelId;
    }

    public String getSubChannelIdAlt() {
        return subChannelIdAlt;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getSubChannelIdMeta() {
        return subChannelIdMeta;
    }

    /**
     * 获取6k的token
     * @return 6k token
     */
    public String getToken6k() {
        return token6k;
    }

    /**
     * 创建一个UUID
     * @return UUID
     */
    public String createUuid() {
        return SDKTools.createUUID(activity);
    }
    /**
     * 获取6K的userId
     *
     * @return 6K账号体系账号ID
     */
    public String getUserId() {
        return userId;
    }
    /**
     * 获取YSDK的登录数据
     *
     * @return TokenData
     */
    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    /**
     * 登录6kSDKToken
     */
    public class LoginTokenTask extends AsyncTask<String, Void, SDKToken> {

        /**
         * Waits 500 ms, then signs in with the credentials JSON off the main thread; the token is
         * handled in onPostExecute on the main thread.
         */
        @Override
        protected SDKToken doInBackground(String... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return VerifyApi.signIn(params[0]);
        }

        @Override
        protected void onPostExecute(SDKToken sdkToken) {
            onLoginResult(sdkToken);
        }
    }

    /**
     * Checks channel login data off the main thread and hands the token to onLoginResult on the
     * main thread, with no added delay.
     */
    class CheckTokenTask extends AsyncTask<String, Void, SDKToken> {

        @Override
        protected SDKToken doInBackground(String... params) {

            return VerifyApi.login(params[0]);
        }

        @Override
        protected void onPostExecute(SDKToken result) {
            onLoginResult(result);
        }
    }
}
