/*
 * Forwards every game-facing call (login, pay, share, data submission, activity lifecycle and
 * result callbacks) to the MergeSdkManager singleton and adds no logic of its own. Callers reach
 * one shared, lazily created instance through getInstance. setup is the only method that does more
 * than one thing: it attaches the context with the game id and key first, then attaches the
 * activity with the log flag. Most other methods pass their arguments on unchanged to a manager
 * method. attachActivity and onCreate both map to dispatchCreate.
 */
package com.cyvatix.mergeSdk.merge.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.CyvaTixListener;
import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class MergeFacade {

    /**
     * Created on the first getInstance call and then held in this static field, so every caller
     * shares the same facade.
     */
    private static MergeFacade instance = null;

    /**
     * Private so that getInstance is the only way to obtain a facade.
     */
    private MergeFacade()
    {

    };

    /**
     * Reached only through setup, so the game id and key reach the manager only by that path.
     */
    private void init(Context context, String gameId, String gameKey)
    {
        MergeSdkManager.getInstance().attachContext(context, gameId, gameKey);
    }

    public static MergeFacade getInstance()
    {
        if (instance == null)
        {
            instance = new MergeFacade();
        }
        return instance;
    }

    /**
     * Returns whatever string the manager's createOrder produces, with nothing added here.
     */
    public String createOrder(PayParams params)
    {
        return MergeSdkManager.getInstance().createOrder(params);
    }

    /**
     * Releasing the facade means calling the manager's exit. The facade instance itself stays in
     * its static field.
     */
    public void release() {
        MergeSdkManager.getInstance().exit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MergeSdkManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        MergeSdkManager.getInstance().dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Despite the name, this dispatches the create event, exactly as onCreate does. The activity
     * with its log flag is attached in setup, not here.
     */
    public void attachActivity(Activity activity)
    {
        MergeSdkManager.getInstance().dispatchCreate(activity);
    }

    /**
     * @param isLog 未配置 SHOW_LOG 时是否显示日志
     */
    public void setup(Activity activity,Boolean isLog, String gameId, String gameKey)
    {
        // The context is attached first, with the game's id and key, and only then is the
        // activity attached with its log flag.
        init(activity,gameId,gameKey);
        MergeSdkManager.getInstance().attachActivity(activity,isLog);
    }

    public void onNewIntent(Intent intent)
    {
        MergeSdkManager.getInstance().dispatchNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        MergeSdkManager.getInstance().dispatchConfigChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        MergeSdkManager.getInstance().dispatchSaveState(outState);
    }

    /**
     * 结果通知的监听
     * @param listener
     */
    public void setListener(CyvaTixListener listener)
    {
        MergeSdkManager.getInstance().addListener(listener);
    }

    /**
     * 支付接口，带角色信息。
     * @param params
     */
    public void pay(PayParams params, boolean isNoMerge)
    {
        // isNoMerge is passed through untouched. Any branching on it happens in the manager.
        MergeSdkManager.getInstance().pay(params, isNoMerge);
    }

    /**
     * 分享功能
     * @param params
     */
    public void share(ShareParams params)
    {
        MergeSdkManager.getInstance().share(params);
    }
    public void submitExtraData(UserExtraData userExtraData)
    {
        MergeSdkManager.getInstance().submitExtraData(userExtraData);
    }


    /**
     * The runnable is handed to runOnMainThread. Use this to run work on the main thread from
     * other threads.
     */
    public void post(Runnable runnable)
    {
        MergeSdkManager.getInstance().runOnMainThread(runnable);
    }

    /** 登录方法，发起登录的地方*/
    public void loginCustom(String customParams)
    {
        // Login entry point for callers that pass custom parameters. The string goes to
        // loginCustom unchanged.
        MergeSdkManager.getInstance().loginCustom(customParams);
    }

    public void login()
    {
        MergeSdkManager.getInstance().login();
    }

    /**
     * Same dispatch as attachActivity, so a caller that uses both sends the create event twice.
     */
    public void onCreate(Activity activity) {
        MergeSdkManager.getInstance().dispatchCreate(activity);
    }

    public void postGiftCode(String giftCode) {
        MergeSdkManager.getInstance().postGiftCode(giftCode);
    }

    public void logout()
    {
        MergeSdkManager.getInstance().logout();
    }

    /**
     * The lifecycle forwarders below each pass the activity to the matching manager dispatch
     * method.
     */
    public void onDestroy(Activity act) {
        MergeSdkManager.getInstance().dispatchDestroy(act);
    }

    public void queryAntiAddiction() {
        MergeSdkManager.getInstance().queryAntiAddiction();
    }

    public void onPause(Activity act) {
        MergeSdkManager.getInstance().dispatchPause(act);
    }

    public void realNameRegister()
    {
        MergeSdkManager.getInstance().realNameRegister();

    }

    public void onRestart(Activity act) {
        MergeSdkManager.getInstance().dispatchRestart(act);
    }

    public void switchLogin() {
        MergeSdkManager.getInstance().switchLogin();
    }

    public void onResume(Activity act) {
        MergeSdkManager.getInstance().dispatchResume(act);
    }

    public void onStart(Activity act) {
        MergeSdkManager.getInstance().dispatchStart(act);
    }

}
