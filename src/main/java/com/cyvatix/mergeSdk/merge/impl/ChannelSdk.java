/*
 * User plugin that splits its work between two singletons. ChannelAdapter takes init, login,
 * logout, extra data and the activity lifecycle. CyvaTixChannelSDK takes account switching,
 * real-name verification, anti-addiction, gift codes, exit, activity results and permission
 * results. Custom login goes to MergeSdkManager's login-token request. Both singletons are fetched
 * on every call, so the plugin holds no references. Only the adapter's onCreate receives the
 * activity; the later lifecycle calls go without it.
 */
package com.cyvatix.mergeSdk.merge.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.CyvaTixChannelSDK;

/**
 * Default user plugin: the channel SDK through ChannelAdapter / CyvaTixChannelSDK.
 */
public class ChannelSdk implements IUser {

    public ChannelSdk(Activity activity) {
    }

    private ChannelAdapter adapter() {
        return ChannelAdapter.getInstance();
    }

    private CyvaTixChannelSDK channel() {
        return CyvaTixChannelSDK.getInstance();
    }

    @Override
    public void init(Activity activity) {
        adapter().init(activity);
    }

    @Override
    public void login() {
        adapter().login();
    }

    @Override
    public void loginCustom(String customParams) {
        // Custom login bypasses the channel and asks MergeSdkManager for a login token with the
        // given parameters.
        MergeSdkManager.getInstance().requestLoginToken(customParams);
    }

    @Override
    public void logout() {
        adapter().logout();
    }

    @Override
    public void switchLogin() {
        channel().wdSwitchAccount();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        adapter().submitExtraData(data);
    }

    @Override
    public void realNameRegister() {
        channel().wdVerifyIdentity();
    }

    @Override
    public void queryAntiAddiction() {
        channel().wdQueryAntiAddiction();
    }

    @Override
    public void postGiftCode(String premiumCode) {
        channel().wdPostGiftCode(premiumCode);
    }

    @Override
    public void exit() {
        // The channel's exit call is made first and the manager's onExit second, on the same
        // thread.
        channel().wdExit();
        MergeSdkManager.getInstance().onExit();
    }

    @Override
    public void onCreate(Activity activity) {
        adapter().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        adapter().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        adapter().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        adapter().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        adapter().onPause();
    }

    @Override
    public void onStop(Activity activity) {
        adapter().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        adapter().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        adapter().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        channel().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
