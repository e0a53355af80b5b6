/*
 * Picks the user plugin once: it uses registry entry 1 if present, otherwise a ChannelSdk built
 * with the activity, and keeps it in a lock-guarded singleton. Every method except init checks the
 * plugin for null, writes a debug log line, and forwards its arguments unchanged. Because the
 * constructor falls back to ChannelSdk, the plugin field is set whenever the constructor
 * completes.
 */
package com.cyvatix.mergeSdk.merge.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.PluginRegistry;
import com.cyvatix.mergeSdk.merge.impl.ChannelSdk;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class UserProxy {

    /**
     * Shared proxy, created once under the lock by getInstance.
     */
    private static UserProxy instance = null;
    private IUser userPlugin = null;
    /**
     * Static lock object that serializes the check and creation in getInstance.
     */
    private static Object lock = new Object();

    /**
     * The registry result is cast to IUser, so whatever is registered under 1 must implement that
     * interface.
     */
    private UserProxy(Activity activity) {
        userPlugin = (IUser)PluginRegistry.getInstance().getPlugin(1);
        if (userPlugin == null) {
            userPlugin = new ChannelSdk(activity);
        }
    }

    /**
     * Later calls return the existing proxy, and their activity argument is not used.
     */
    public static UserProxy getInstance(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UserProxy(activity);
            }
        }
        return instance;
    }

    public void exit() {
        if (this.userPlugin == null) return;

        LogUtil.d("exit");

        this.userPlugin.exit();
    }

    /**
     * init forwards without the null check the other methods perform.
     */
    public void init(Activity activity) {
        LogUtil.d("init plgUser");

        this.userPlugin.init(activity);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.userPlugin == null) return;

        LogUtil.d("onSaveInstanceState");

        this.userPlugin.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.userPlugin == null) return;

        LogUtil.d("onConfigurationChanged");

        this.userPlugin.onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        if (this.userPlugin == null) return;

        LogUtil.d("onNewIntent");

        this.userPlugin.onNewIntent(intent);
    }

    public void loginCustom(String customParams) {
        if (this.userPlugin == null) return;

        LogUtil.d("loginCustom");

        this.userPlugin.loginCustom(customParams);
    }

    public void submitExtraData(UserExtraData data) {
        if (this.userPlugin == null) return;

        // Logs the data through its string form before forwarding it.
        LogUtil.d("submitExtraData:" + data);

        this.userPlugin.submitExtraData(data);
    }


    /**
     * The permission arrays are forwarded as given, and only the method name is logged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.userPlugin == null) return;

        LogUtil.d("onRequestPermissionsResult");
        this.userPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (this.userPlugin == null) return;

        LogUtil.d("onActivityResult");

        this.userPlugin.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        if (this.userPlugin == null) return;

        LogUtil.d("login");

        this.userPlugin.login();
    }

    /**
     * The activity itself is included in the log line.
     */
    public void onCreate(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onCreate " + act);

        this.userPlugin.onCreate(act);
    }

    public void postGiftCode(String giftCode)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("postGiftCode");

        this.userPlugin.postGiftCode(giftCode);
    }

    public void logout()
    {
        if (this.userPlugin == null) return;

        LogUtil.d("logout");

        this.userPlugin.logout();
    }

    public void onDestroy(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onDestroy");

        this.userPlugin.onDestroy(act);
    }

    public void queryAntiAddiction()
    {
        if (this.userPlugin == null) return;

        LogUtil.d("queryAntiAddiction");

        this.userPlugin.queryAntiAddiction();
    }

    public void onPause(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onPause");

        this.userPlugin.onPause(act);
    }

    public void realNameRegister()
    {
        if (this.userPlugin == null) return;

        LogUtil.d("realNameRegister");

        this.userPlugin.realNameRegister();
    }

    public void onRestart(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onRestart");

        this.userPlugin.onRestart(act);
    }
    public void switchLogin()
    {
        if (this.userPlugin == null) return;

        LogUtil.d("switchLogin");

        this.userPlugin.switchLogin();
    }

    public void onResume(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onResume");

        this.userPlugin.onResume(act);
    }

    public void onStart(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onStart");

        this.userPlugin.onStart(act);
    }

    /**
     * onStop forwards to the plugin like the other lifecycle methods.
     */
    public void onStop(Activity act)
    {
        if (this.userPlugin == null) return;

        LogUtil.d("onStop");

        this.userPlugin.onStop(act);
    }

}
