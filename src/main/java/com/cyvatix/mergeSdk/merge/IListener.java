/*
 * Declares the six callbacks through which the SDK reports initialisation, results, login, logout,
 * payment and exit back to the game.
 */
package com.cyvatix.mergeSdk.merge;

import com.cyvatix.mergeSdk.merge.verify.SDKToken;

/**
 * Callbacks to the game.
 */
public interface IListener {

    void onInit();

    void onResult(int code, String msg);

    void onLoginResult(SDKToken token);

    void onLogout();

    void onPayResult(String orderId);

    void onExit();
}
