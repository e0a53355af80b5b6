/*
 * Central singleton for an Android game SDK that the game drives through initialize, login, pay,
 * submitExtraData and logout. Each entry point checks the initialized flag and the session id held
 * in BaseInfo, then hands the work to ControlUI dialogs or to asynchronous tasks. Results return
 * through the notify methods, which show a toast, call the registered listener and report events
 * through GameReportHelper. Shared state is the BaseInfo object, the loginSuccess flag and the
 * static RealNameTimer fields. markInitialized must run before login or pay will do anything, and
 * AppLog is set up only in notifyInitSuccess.
 */
package com.cyvatix.sdk.inner.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.service.ServiceManager;
import com.cyvatix.sdk.inner.ui.ScreenConfig;
import com.cyvatix.sdk.inner.ui.floatball.ActivityRegistrar;
import com.cyvatix.sdk.inner.ui.floatball.FloatBallManager;
import com.cyvatix.sdk.inner.ui.uiUtils;
import com.cyvatix.sdk.inner.ui.web.WebDialog;
import com.cyvatix.sdk.inner.util.RealNameTimer;
import com.cyvatix.sdk.inner.util.StorageHelper;
import com.cyvatix.sdk.inner.util.task.ExtraDataReporter;
import com.cyvatix.sdk.inner.util.task.OrderCompleter;
import com.cyvatix.sdk.inner.util.task.PaymentTask;
import com.cyvatix.sdk.inner.util.task.PayRequest;
import com.cyvatix.sdk.inner.util.task.TrueNameTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*

 * 平台核心管理类

 */

public class PlatformManager {


    /**
     * Created lazily by getInstance under instanceLock and never replaced afterwards.
     */
    private static PlatformManager instance;

    private Activity activity;

    private List<IListener> listeners;

    private Handler mainHandler;

    /**
     * Static, but assigned in the constructor; getServiceManager also recreates it if it is null.
     */
    private static ServiceManager serviceManager;

    private static Object instanceLock = new Object();

    private BaseInfo baseInfo;


    /**
     * Set by notifyLoginSuccess, notifyLogoutSuccess and stopTimers; pay() clears it after showing
     * the real-name dialog for trueNameType "2".
     */
    private boolean loginSuccess = false;


    private String packageName;//包名

    public final int sdkVersionCode = 59;

    /**
     * Changes only through markInitialized; isInitialized also reports false when baseInfo is
     * null.
     */
    private boolean initialized = false;

    /**
     * The list is sized for one entry because addListener accepts only a single listener.
     */
    private PlatformManager() {

        this.baseInfo = new BaseInfo();

        this.mainHandler = new Handler(Looper.getMainLooper());

        this.listeners = new ArrayList<IListener>(1);

        serviceManager = new ServiceManager();
    }

    public static PlatformManager getInstance() {

        // The null check and the creation both run inside the lock, so concurrent first calls
        // still produce one instance.
        synchronized (instanceLock) {

            if (instance == null) {

                instance = new PlatformManager();

            }
        }

        return instance;
    }


    public String getPackageName() {

        return this.packageName;
    }

    public boolean isInitialized() {

        return null == this.baseInfo ? false : this.initialized;

    }

    public void markInitialized() {

        this.initialized = true;

    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The activity is
     * stored before setupControlUi runs, because that method reads the device id through it.
     */
    public void initialize(final Context context, final String appID, final String appKey) {
        // Set activity
        this.activity = (Activity) context;
        ActivityRegistrar.register(this.activity);
        // Get current package name
        this.packageName = this.activity.getPackageName();

        // The helper is initialised before the app id is read from it.
        StorageHelper storageHelper = new StorageHelper();
        storageHelper.init();
        this.baseInfo.appId = StorageHelper.getAppId(this.activity);

        ScreenConfig.setOrientation(uiUtils.getOrientation(activity));

        // setupControlUi
        this.setupControlUi(context, appID, appKey);

        // The preferences file is named after the package, and its "FIRST" flag defaults to true
        // on a fresh install.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        Boolean first = preferences.getBoolean("FIRST", true);
        // The activation report runs on its own thread. The flag is committed right after that
        // thread starts, whatever the report's outcome, so activation is attempted at most once
        // for this preferences file.
        if (first) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serviceManager.reportActivation(appID, appKey);
                }
            }).start();
            //首次启动只上报一次
            preferences.edit().putBoolean("FIRST", false).commit();
        }
    }

    /**
     * Reads the AppLog_Aid meta-data and the channel from BaseInfo to configure AppLog; called
     * only from notifyInitSuccess.
     */
    private void initAppLog() {
        String appLog_aid = StorageHelper.getMetaData(activity, "AppLog_Aid");

        Logger.debug("AppLog:gameName=" + baseInfo.config.optString("gameName") + ",appLog_aid=" + appLog_aid);
        Logger.debug("baseInfo.gChannnel:" + baseInfo.gChannel);
        // Integer.valueOf throws NumberFormatException if the meta-data value is present but not
        // numeric.
        int aid = TextUtils.isEmpty(appLog_aid) ? 0 : Integer.valueOf(appLog_aid).intValue();

        // 初始化配置
        InitConfig config = new InitConfig(appLog_aid, baseInfo.gChannel);
        config.setUriConfig(0);

        config.setEnablePlay(true);
        // Falls back to "game_test" when the config has no gameName.
        config.setAppName(baseInfo.config.optString("gameName", "game_test"));
        AppLog.setEnableLog(false);//是否开启调试模式。当集成时，可设置为true；当发送到应用商店前，需设置为false。
        //初始化AppLog
        AppLog.init(activity, config);
    }

    /*

     * 判断是否已经登陆

     */

    public boolean isLoggedIn() {

        // Login state depends only on sessionId being non-empty; logout() sets it to null.
        return !TextUtils.isEmpty(this.baseInfo.sessionId);

    }

    /**
     * True only when loginInfo exists and holds a non-empty username.
     */
    private boolean hasAccountInfo() {
        return baseInfo.loginInfo != null && !TextUtils.isEmpty(baseInfo.loginInfo.getUsername());
    }

    public void setupControlUi(final Context context, final String appID, final String appKey) {

        // The device id is stored on every call, but ControlUI is set up only until
        // markInitialized has run.
        this.baseInfo.deviceId = StorageHelper.getDeviceId(activity);

        if (!isInitialized()) {

            ControlUI.getInstance().init(baseInfo, context, appID, appKey);
        }


    }

    /**
     * 登录服务
     */
    public void login() {
        //检查是否已初始化，如果没有初始化，不允许调用登陆接口
        if (!isInitialized()) {
            notifyResult(-2, "sdk尚未初始化！");
            return;
        }

        if (isLoggedIn()) {
            notifyResult(-8, "账号已登录！");
            return;
        }
        // Chooses the login path. With a saved token and mobile, it logs in by phone, unless
        // switchAccount is set; in that case the flag is cleared and the phone registration dialog
        // is shown instead. Without them, a missing username opens registration, autoLogin logs in
        // with the saved account, and otherwise the login dialog opens.
        final String token = StorageHelper.getValue(activity, "token");
        final String mobile = StorageHelper.getValue(activity, "mobile");
        Logger.info("手机:" + token + "," + mobile);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(mobile)) {
            if (RealNameTimer.switchAccount) {
                RealNameTimer.switchAccount = false;
                ControlUI.getInstance().showLoginDialog(activity, ControlUI.LOGIN_TYPE.REG_PHONE);
            } else {
                ControlUI.getInstance().loginByPhone(mobile, token);
            }

        } else {
            if (!hasAccountInfo()) {
                ControlUI.getInstance().showLoginDialog(activity, ControlUI.LOGIN_TYPE.REG);
            } else if (baseInfo.autoLogin) {
                loginWithSavedAccount();
            } else {
                ControlUI.getInstance().showLoginDialog(activity, ControlUI.LOGIN_TYPE.LOGIN);// login;
            }
        }
    }

    //快速登录
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loginWithSavedAccount() {
        // Dereferences loginInfo directly; login() calls this only after hasAccountInfo() has
        // returned true.
        ControlUI.getInstance().loginByAccount(baseInfo.loginInfo.getUsername(), baseInfo.loginInfo.getPassword());
    }


    /*

     * 注销账号

     */

    public void logout() {
        //检查是否已登录，如果没有登录，不允许注销
        if (!isLoggedIn()) {
            notifyResult(-4, "尚未登陆");
            return;
        }
        // The session is cleared before notifyLogoutSuccess, so listeners see a logged-out state.
        // It also means a login() started there for an account switch is not rejected with -8.
        this.baseInfo.sessionId = null;
        notifyLogoutSuccess();
    }


    /*

     * 支付
     * cpOrderId  交易id
     * goodsName  商品描述
     * goodsId    商品id
     * amount  金额
     * roleId   角色id
     * serverId   游戏服id
     * gPrivateInfo  私密信息
     *  sign  签名
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(final String cpOrderId, final String goodsName, final String goodsId,
                    final String amount, final String roleId,
                    final String serverId, final String roleName, final String gExtra,
                    final String gPrivateInfo, final String sign) {

        // Both rejections use code -3, which notifyResult reports as a failed purchase when a
        // payParam exists.
        if (!isInitialized()) {
            notifyResult(-3, "sdk未初始化");
            return;
        }

        if (!isLoggedIn()) {
            notifyResult(-3, "账号未登录");
            return;
        }

        // Real-name gate. Type "4" blocks every pay with the dialog, "3" also shows it on every
        // pay and aborts, and "1" and unknown types proceed. Type "2" shows it once after each
        // login: the first pay after login shows the dialog and returns, and the second pay goes
        // through because loginSuccess is now false.
        if (baseInfo.userInfo.isTrueName()) {

        } else {
            if ("4".equals(baseInfo.userInfo.getTrueNameType()) && !baseInfo.userInfo.isTrueName()) {
                //强制弹框实名
                ControlUI.getInstance().showRealNameDialog();
                return;
            } else if ("1".equals(baseInfo.userInfo.getTrueNameType())) {


            } else if ("2".equals(baseInfo.userInfo.getTrueNameType())) {
                //每次登录都弹
                if (loginSuccess) {
                    ControlUI.getInstance().showRealNameDialog();
                    loginSuccess = false;
                    return;
                }
            } else if ("3".equals(baseInfo.userInfo.getTrueNameType())) {
                //每次支付都弹
                ControlUI.getInstance().showRealNameDialog();
                return;
            }


        }
        // Kept in BaseInfo because notifyResult, notifyPaySuccess and checkOrderAfterReturn read
        // it later.
        this.baseInfo.payParam = new PayParam(baseInfo.appId, baseInfo.userInfo.getUsername(), cpOrderId, goodsName, goodsId,
                amount, roleId,
                serverId, roleName, gExtra,
                gPrivateInfo, sign);
        PayRequest task = new PayRequest();

        task.execute(this.baseInfo.payParam);

    }

    /**
     * Runs PaymentTask on an already-built PayParam, without the init, login and real-name checks
     * that pay() performs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startPayment(PayParam payParam) {
        PaymentTask task = new PaymentTask();
        task.execute(payParam);
    }

    /**
     * @param type       2 创建角色 4 等级提升
     * @param serverId
     * @param serverName
     * @param roleName
     * @param roleId
     * @param roleLevel
     * @param partyName
     * @param moneyNum
     */
    public void submitExtraData(String type, String serverId, String serverName, String roleName, String roleId,
                                String roleLevel, String partyName, String moneyNum) {
        // Rejections use code -5, which notifyResult does not map to any analytics event.
        if (!isInitialized()) {
            notifyResult(-5, "sdk未初始化");
            return;
        }

        if (!isLoggedIn()) {
            notifyResult(-5, "账号未登录");
            return;
        }

        //App统计
        switch (type) {
            case "2":  //创建角色
                GameReportHelper.onEventCreateGameRole(roleName);
                break;
            case "4":  //等级提升
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(roleLevel));
                break;
        }

        //SDK数据提交
        String uId = baseInfo.userInfo.getUsername();
        // Uses the appKey stored in BaseInfo, not the one passed to initialize.
        String appKey = this.baseInfo.appKey;
        ExtraData extraData = new ExtraData(appKey, type, uId,
                serverId, serverName,
                roleName, roleId,
                roleLevel, partyName,
                moneyNum);
        ExtraDataReporter task = new ExtraDataReporter(activity);
        task.execute(extraData);
    }


    /**
     * 实名验证
     */
    public void verifyIdentity() {
        //检查是否已初始化，如果没有初始化，不允许调用实名接口
        if (!isInitialized()) {
            // Unlike the other entry points, this only shows a toast and does not notify the
            // listener.
            showToast("sdk未初始化");
            return;
        }
        Logger.info("IDVerification");
        ControlUI.getInstance().showIdVerification(activity);
    }


    public BaseInfo getBaseInfo() {
        // Creates an empty LoginInfo on first access, so callers can dereference loginInfo without
        // a null check.
        if (null == this.baseInfo.loginInfo) {
            this.baseInfo.loginInfo = new LoginInfo();
        }
        return this.baseInfo;
    }


    public void postToMainThread(Runnable runnable) {
        // The constructor always creates the handler, so the runOnUiThread fallback is used only
        // if it is null.
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        } else if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        }

    }


    public ServiceManager getServiceManager() {
        if (null == serviceManager) {
            serviceManager = new ServiceManager();
        }
        return serviceManager;
    }

    public Context getContext() {
        return this.activity;
    }

    public void addListener(IListener listener) {
        // Accepts only the first non-null listener; later calls are ignored because the list is
        // already non-empty.
        if (listeners != null && this.listeners.size() == 0 && null != listener) {
            this.listeners.add(listener);
        }
    }

    /**
     * Substitutes a default message for an empty one, shows a toast and forwards the code to the
     * listener. Codes -2, -3 and -7 are then reported as failed login, purchase and registration.
     * Note that -2 is also what login() sends when the SDK is not initialised.
     */
    public void notifyResult(int code, String err) {
        if (TextUtils.isEmpty(err)) {
            err = "错误";
        }

        this.showToast(err);

        for (IListener l : listeners) {
            l.onResult(code, err);
        }

        switch (code) {
            case -2: //登录结果

                GameReportHelper.onEventLogin("login", false);

                break;
            case -3: //支付结果

                // The purchase is reported only when an earlier pay() call set a payParam; a -3
                // before init or login has none.
                if (baseInfo.payParam != null) {
                    GameReportHelper.onEventPurchase("pay",
                            baseInfo.payParam.getGoodsName(),
                            baseInfo.payParam.getGoodsID(),
                            1,
                            baseInfo.payParam.getPay_channel(),
                            "RMB",
                            false,
                            baseInfo.payAmount);
                }


                break;
            case -7: //账户注册回调
                GameReportHelper.onEventRegister("register", false);
                break;
        }
    }

    /*
     * 初始化成功

     */

    public void notifyInitSuccess() {
        Logger.info("6kwSDK init success.");

        // The listener hears about init before AppLog is initialised.
        for (IListener l : listeners) {
            l.onInit();
        }

        initAppLog();
    }

    /*

     * 登陆成功

     */

    public void notifyLoginSuccess(LoginResult loginResult) {
        // Arms the type "2" real-name prompt for the next pay and cancels any pending account
        // switch.
        loginSuccess = true;
        RealNameTimer.switchAccount = false;
        Logger.info("6kwSDK login success.");

        FloatBallManager.getInstance().show(activity);
        showToast("登录成功");
        Logger.info("login:" + getBaseInfo().needIdVerification);
        // Either flag, needIdVerification or idVerificationFlag "1", opens identity verification.
        if (getBaseInfo().needIdVerification) {
            verifyIdentity();
        }
        if (getBaseInfo().idVerificationFlag.equals("1")) {
            verifyIdentity();
        }

        // For type "4" users who are not real-named or not adults, starts polling with
        // TrueNameTask. The timer starts only when both static fields are null, so repeated logins
        // do not stack timers. It runs immediately, with delay 0, then every 60,000 ms on the
        // Timer's background thread.
        if ("4".equals(baseInfo.userInfo.getTrueNameType()) && (!baseInfo.userInfo.isTrueName() || !baseInfo.userInfo.isAdult())) {

            if (RealNameTimer.timer == null && RealNameTimer.timerTask == null) {
                RealNameTimer.timer = new Timer();
                RealNameTimer.timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.info("轮询");
                        TrueNameTask task = new TrueNameTask(activity);
                        task.execute(baseInfo.userInfo.getUsername());
                    }
                };
                // 每分钟检测一次实名状态
                RealNameTimer.timer.schedule(RealNameTimer.timerTask, 0, 1000 * 60);

            }
        }

        for (IListener l : listeners) {
            l.onLoginResult(loginResult);
        }
        // The AppLog user id is set to the login uuid here and cleared to null in
        // notifyLogoutSuccess.
        AppLog.setUserUniqueID(loginResult.getUuid());
        GameReportHelper.onEventLogin("login", true);
    }

    public void notifyLogoutSuccess() {
        loginSuccess = true;
        Logger.info("6kwSDK logout success.");
        showToast("注销成功");

        // Stops real-name polling and nulls the static fields, so the next login can start a fresh
        // timer.
        if (RealNameTimer.timer != null) {
            RealNameTimer.timer.cancel();
        }
        if (RealNameTimer.timerTask != null) {
            RealNameTimer.timerTask.cancel();
        }
        RealNameTimer.timer = null;
        RealNameTimer.timerTask = null;

        baseInfo.idVerificationFlag = "0";
        baseInfo.needIdVerification = false;
        FloatBallManager.getInstance().reset();
        FloatBallManager.getInstance().hide(activity);
        Logger.info("FloatBallMgr:");

        for (IListener l : listeners) {
            l.onLogout();
        }
        //可以退出后调起登录窗口
        if (RealNameTimer.switchAccount) {
            login();
        }

        AppLog.setUserUniqueID(null);
    }


    public boolean isSwitchAccount() {
        Logger.info("isSwitch:" + RealNameTimer.switchAccount);
        return RealNameTimer.switchAccount;
    }

    /**
     * Expects baseInfo.payParam to have been set by an earlier pay() call, since it is read
     * without a null check.
     */
    public void notifyPaySuccess(String orderid) {
        Logger.info("6kwSDK pay success. orderId:" + orderid);
        showToast("充值成功");
        for (IListener l : listeners) {
            l.onPayResult(orderid);
        }

        GameReportHelper.onEventPurchase("pay",
                baseInfo.payParam.getGoodsName(),
                baseInfo.payParam.getGoodsID(),
                1,
                baseInfo.payParam.getPay_channel(),
                "RMB",
                true,
                baseInfo.payAmount);
    }

    public void notifySubmitSuccess() {

        Logger.info("6kwSDK submitGameData success.");

        for (IListener l : listeners) {
            l.onEnterGameResult();
        }
    }

    //实名验证
    public void notifyIdVerified() {

        Logger.info("6kwSDK IDVerification success.");
        showToast("实名认证成功");
        for (IListener l : listeners) {
            l.onIDVerification();
        }


    }


    public void checkInitialized() {
        if (this.isLoggedIn()) {
        }

    }

    public void suspendHooks() {

    }

    public void resumeHooks() {

    }

    /**
     * While a payment is flagged as in progress, closes the SDK dialog and completes the stored
     * order id.
     */
    public void checkOrderAfterReturn() {
        if (!ControlUI.getInstance().isDialogShowing()) {
        }


        if (this.baseInfo.paying) {
            ControlUI.getInstance().closeDialog();
            OrderCompleter.complete(PlatformManager.getInstance().getBaseInfo().payParam.getOrderId());
        }
    }

    public void onPause() {
        suspendHooks();
    }

    /**
     * Hides the float ball and clears the real-name polling the same way notifyLogoutSuccess does,
     * without touching the session.
     */
    public void stopTimers() {
        FloatBallManager.getInstance().hide(activity);
        loginSuccess = true;

        if (RealNameTimer.timer != null) {
            RealNameTimer.timer.cancel();
        }
        if (RealNameTimer.timerTask != null) {
            RealNameTimer.timerTask.cancel();
        }
        RealNameTimer.timer = null;
        RealNameTimer.timerTask = null;

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request codes route the result to WebDialog's file callbacks, preferring
        // uploadMessage over uploadMessageAboveL. Code 100 is the one that takePicture uses in
        // onRequestPermissionsResult.
        if (requestCode == 10000) {
            if (WebDialog.uploadMessage != null) {
                WebDialog.chooseBelow(resultCode, data);
            } else if (WebDialog.uploadMessageAboveL != null) {
                WebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("发生错误");
            }
        } else if (requestCode == 100) {
            Logger.info("uri:" + data);
            if (WebDialog.uploadMessage != null) {
                WebDialog.chooseBelow(resultCode, data);
            } else if (WebDialog.uploadMessageAboveL != null) {
                WebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("发生错误");
            }
        }
    }


    /**
     * 6.0动态权限申请
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 222:
                // Request 222 starts the camera with request code 100 when permission is granted.
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WebDialog.takePicture(activity, WebDialog.imageUri, 100);
                } else {
                    showToast("很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts to the main thread so background tasks can call it; before initialize sets the
     * activity it does nothing.
     */
    public void showToast(final String content) {
        if (this.activity != null) {
            this.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

}
