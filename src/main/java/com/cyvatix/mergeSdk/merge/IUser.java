/*
 * Contract of a user plugin. It covers account actions (login, logout, switch, exit), game data
 * and account services. It also has one method for each lifecycle, intent, result, permission,
 * configuration and save-state event the host activity forwards. PluginRegistry builds
 * implementations by class name through a constructor that takes an Activity.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.UserExtraData;

/**
 * User plugin: every call UserProxy forwards.
 */
public interface IUser {

    void init(Activity activity);

    void login();

    void loginCustom(String customParams);

    void logout();

    void switchLogin();

    void exit();

    void submitExtraData(UserExtraData data);

    void postGiftCode(String giftCode);

    void queryAntiAddiction();

    void realNameRegister();

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
