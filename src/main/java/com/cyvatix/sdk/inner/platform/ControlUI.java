/*
 * Drives the channel's account flow on a lazily created singleton. init must run first, since it
 * stores the BaseInfo and context that every later call uses. Each server call is a Call that runs
 * request() on a new thread, then on the main thread runs ok with the data when code is 1, or
 * refused with msg otherwise. A null answer counts as a network error. Login calls end in onLogin,
 * which updates BaseInfo and LocalData, then either notifies listeners or holds the login behind
 * the bind tip until finishBinding. show and closeDialog keep at most one dialog open.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.base.LocalData;
import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.TipConfig;
import com.cyvatix.sdk.inner.base.UserInfo;
import com.cyvatix.sdk.inner.service.ServiceManager;
import com.cyvatix.sdk.inner.ui.dialog.BindTipDialog;
import com.cyvatix.sdk.inner.ui.dialog.CertificationDialog;
import com.cyvatix.sdk.inner.ui.dialog.LoginDialog;
import com.cyvatix.sdk.inner.ui.dialog.RealNameAgreementDialog;
import com.cyvatix.sdk.inner.util.StorageHelper;
import com.cyvatix.sdk.inner.util.helper.NavigationHelper;

import org.json.JSONObject;

/**
 * The channel's dialogs and account calls: init, register/login (account or phone), bind, gift codes, real name.
 * Server calls run on their own thread; their results are handled on the main thread.
 */
public class ControlUI {

    /**
     * Picks the LoginDialog mode and the dialog that a refused login reopens.
     */
    public enum LOGIN_TYPE {
        REG, LOGIN, REG_PHONE, BINDING
    }

    private static ControlUI instance;

    /**
     * Set by init and read by every later call, so calls made before init see null.
     */
    private BaseInfo baseInfo;
    private Context context;
    //当前显示的对话框
    private Dialog dialog;

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    public void init(final BaseInfo baseInfo, Context context, final String appId, final String appKey) {
        this.baseInfo = baseInfo;
        this.context = context;
        new Call() {
            JSONObject request() {
                // Sends the device id already in baseInfo, so it must be set before init is
                // called.
                return service().init(appId, appKey, baseInfo.deviceId);
            }

            void ok(JSONObject data) {
                baseInfo.appId = appId;
                baseInfo.appKey = appKey;
                baseInfo.config = data;
                baseInfo.gChannel = data.optString("channel");
                baseInfo.needIdVerification = data.optBoolean("needIdVerification");
                LocalData local = baseInfo.localData;
                // A saved user name prepares loginInfo from LocalData and sets autoLogin.
                if (!TextUtils.isEmpty(local.username)) {
                    baseInfo.loginInfo = new LoginInfo(local.username, local.password);
                    baseInfo.autoLogin = true;
                }
                // Marks the platform initialized before notifying, so listeners reacting to init
                // success already see it as initialized.
                PlatformManager.getInstance().markInitialized();
                PlatformManager.getInstance().notifyInitSuccess();
            }

            void refused(String msg) {
                // A refused or failed init reports code -1 with its message instead of the default
                // toast.
                PlatformManager.getInstance().notifyResult(-1, msg);
            }
        }.start();
    }

    public void showLoginDialog(final Context activity, final LOGIN_TYPE type) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(new LoginDialog(activity, type));
            }
        });
    }

    public void register(final String username, final String password) {
        new LoginCall(LOGIN_TYPE.REG, password) {
            JSONObject request() {
                return service().register(username, password);
            }
        }.start();
    }

    public void loginByAccount(final String username, final String password) {
        new LoginCall(LOGIN_TYPE.LOGIN, password) {
            JSONObject request() {
                return service().login(username, password);
            }
        }.start();
    }

    //手机号+登录凭证
    public void loginByPhone(final String mobile, final String token) {
        // The null password marks a phone login, so onLogin saves the mobile and phone token
        // instead of the account.
        new LoginCall(LOGIN_TYPE.REG_PHONE, null) {
            JSONObject request() {
                // Token login sends an empty code; code login below sends an empty token.
                return service().phoneLogin(mobile, "", token);
            }
        }.start();
    }

    //手机号+验证码
    public void loginByPhoneCode(final String mobile, final String code) {
        new LoginCall(LOGIN_TYPE.REG_PHONE, null) {
            JSONObject request() {
                return service().phoneLogin(mobile, code, "");
            }
        }.start();
    }

    public void requestPhoneCode(final String mobile) {
        new Call() {
            JSONObject request() {
                return service().requestPhoneCode(mobile);
            }

            void ok(JSONObject data) {
                // Call.run sets msg from the answer before ok runs, so the toast shows the
                // server's text.
                PlatformManager.getInstance().showToast(msg);
            }
        }.start();
    }

    //为当前登录的账号绑定手机
    public void bindPhone(final String mobile, final String code) {
        // Read on the calling thread before the worker starts; baseInfo.user must already hold a
        // login, which onLogin sets.
        final String username = baseInfo.user.getUsername();
        new Call() {
            JSONObject request() {
                return service().bindPhone(username, mobile, code);
            }

            void ok(JSONObject data) {
                // Closes the bind dialog, records the new mobile, then releases the held login.
                closeDialog();
                baseInfo.userInfo.setMobile(mobile);
                finishBinding();
            }
        }.start();
    }

    /**
     * Ends the bind step: the login the bind tip held back goes to the listeners.
     */
    public void finishBinding() {
        // Sends the login held in baseInfo.user, then calls NavigationHelper's proceed.
        PlatformManager.getInstance().notifyLoginSuccess(baseInfo.user);
        NavigationHelper.getInstance(context).proceed();
    }

    public void redeemGiftCode(final String code) {
        final String username = baseInfo.userInfo.getUsername();
        new Call() {
            JSONObject request() {
                return service().redeemGiftCode(username, code);
            }

            void ok(JSONObject data) {
                // Success and failure reach listeners as codes 80 and -80 with the server's
                // message, not as toasts.
                PlatformManager.getInstance().notifyResult(80, msg);
            }

            void refused(String msg) {
                PlatformManager.getInstance().notifyResult(-80, msg);
            }
        }.start();
    }

    public void showRealNameDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(new RealNameAgreementDialog(context));
            }
        });
    }

    public void onAgreementBack() {
        // Casts the stored context, so init must have been given an Activity.
        showIdVerification((Activity) context);
    }

    public void showIdVerification(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(new CertificationDialog(activity));
            }
        });
    }

    public boolean isDialogShowing() {
        // A dialog dismissed elsewhere counts as closed, because isShowing is checked.
        return dialog != null && dialog.isShowing();
    }

    public void closeDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(Dialog next) {
        // Dismisses any open dialog first, so only the new one stays on screen.
        closeDialog();
        dialog = next;
        dialog.show();
    }

    /**
     * Fills BaseInfo with the account the server logged in, saves it and tells the listeners, or first shows the
     * bind tip to an account with no phone.
     */
    private void onLogin(JSONObject data, String password) {
        closeDialog();
        String username = data.optString("username");
        LocalData local = baseInfo.localData;
        baseInfo.sessionId = data.optString("sessionId");
        // trueNameType comes from the init config, defaulting to "1" when the config lacks it.
        baseInfo.userInfo = new UserInfo(data, baseInfo.config.optString("trueNameType", "1"));
        baseInfo.user = new LoginResult(data.optString("uid"), username, data.optString("extension"));
        baseInfo.idVerificationFlag = data.optString("idVerificationFlag", "0");
        baseInfo.autoLogin = false;
        // A password login replaces the saved account and clears mobile and token; a phone login
        // keeps the saved account and stores the mobile and phone token.
        if (password != null) {
            baseInfo.loginInfo = new LoginInfo(username, password);
            local.username = username;
            local.password = password;
            local.mobile = "";
            local.token = "";
        } else {
            local.mobile = data.optString("mobile");
            local.token = data.optString("phoneToken");
        }
        // Saved before the tip check, so the account is kept even while the bind dialog is open.
        StorageHelper.save(context, local);
        baseInfo.tipConfig = new TipConfig(local, username);
        // Example: a phone login whose answer has an empty mobile shows BindTipDialog unless the
        // user name is in noTip, and listeners hear nothing until finishBinding.
        if (TextUtils.isEmpty(baseInfo.userInfo.getMobile()) && baseInfo.tipConfig.isTipOn()) {
            show(new BindTipDialog(context));
        } else {
            PlatformManager.getInstance().notifyLoginSuccess(baseInfo.user);
        }
    }

    private ServiceManager service() {
        return PlatformManager.getInstance().getServiceManager();
    }

    private void runOnMain(Runnable runnable) {
        // Runs at once when already on the main thread and posts otherwise, so callers may be on
        // any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            PlatformManager.getInstance().postToMainThread(runnable);
        }
    }

    /**
     * One server call: request() on a new thread, then ok(data) or refused(msg) on the main thread.
     */
    private abstract class Call implements Runnable {

        /**
         * Holds the latest answer's msg so that ok can use it.
         */
        String msg;

        abstract JSONObject request();

        abstract void ok(JSONObject data);

        /**
         * The default refusal is a toast; init, gift code and login calls override it.
         */
        void refused(String msg) {
            PlatformManager.getInstance().showToast(msg);
        }

        void start() {
            // Each start makes a new Thread; calls are not serialized, so results arrive in the
            // order they finish.
            new Thread(this).start();
        }

        @Override
        public void run() {
            // request() blocks this worker thread; a null return means no answer arrived.
            final JSONObject answer = request();
            PlatformManager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (answer == null) {
                        refused("网络异常");
                        return;
                    }
                    msg = answer.optString("msg");
                    // Only code 1 counts as success; a missing data object becomes an empty one,
                    // so ok never gets null.
                    if (answer.optInt("code") == 1) {
                        JSONObject data = answer.optJSONObject("data");
                        ok(data == null ? new JSONObject() : data);
                    } else {
                        refused(msg);
                    }
                }
            });
        }
    }

    /**
     * A login call; a refusal with no dialog open (a silent login) opens the dialog of its type.
     */
    private abstract class LoginCall extends Call {

        private LOGIN_TYPE type;
        private String password;

        LoginCall(LOGIN_TYPE type, String password) {
            this.type = type;
            this.password = password;
        }

        void ok(JSONObject data) {
            onLogin(data, password);
        }

        void refused(String msg) {
            // Toasts first, then reopens the login dialog only when none is showing, so a refusal
            // inside an open dialog just toasts.
            super.refused(msg);
            if (!isDialogShowing()) {
                showLoginDialog(context, type);
            }
        }
    }
}
