/*
 * Hosts the game side of the SDK. onCreate configures the MergeFacade singleton, installs a
 * listener and then forwards onCreate. Each later lifecycle, intent, result, permission,
 * configuration and save-state callback is passed to the same singleton after the framework's own
 * handler has run. Every SDK callback becomes a text event through record, which appends it to the
 * events list and prints it; the login callback also keeps the returned token. The events list and
 * the token are read from other threads, so the list is copy-on-write and the token is volatile.
 */
package com.cyvatix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.CyvaTixListener;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The example game: starts the SDK, forwards its lifecycle and results, and prints every callback. */
public class GameActivity extends Activity {

    /** The game's merge id and key, as the merge server gave them to the game's developer. */
    public static String gameId = "1001";
    /**
     * Both values are static and are read only in onCreate, so a change applies only to activities
     * created after it.
     */
    public static String gameKey = "a7c3e1f09b2d4c6e";

    /**
     * Grows by one entry per SDK callback. Callers note its size before an action and wait for one
     * more; for example, a size of 3 before the action means its result has arrived once the size
     * reaches 4.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile SDKToken token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: setup first, then the listener, then onCreate. Any callback the SDK
        // raises during onCreate is recorded only because the listener is already in place.
        MergeFacade sdk = MergeFacade.getInstance();
        sdk.setup(this, true, gameId, gameKey);
        sdk.setListener(new CyvaTixListener() {
            @Override
            public void onInit() {
                record("onInit");
            }

            @Override
            public void onResult(int code, String msg) {
                record("onResult " + code + " " + msg);
            }

            @Override
            public void onLoginResult(SDKToken sdkToken) {
                // The token is written before the event is added. A thread that sees the
                // onLoginResult event in the list therefore also sees the new token.
                token = sdkToken;
                record("onLoginResult " + sdkToken.getSdkUsername());
            }

            @Override
            public void onLogout() {
                record("onLogout");
            }

            @Override
            public void onPayResult(String orderId) {
                record("onPayResult " + orderId);
            }

            @Override
            public void onExit() {
                record("onExit");
            }
        });
        sdk.onCreate(this);
    }

    /**
     * Appends first and prints second. The list is what other threads wait on; the printed line
     * only reports it.
     */
    private void record(String event) {
        events.add(event);
        System.out.println("game callback: " + event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MergeFacade.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MergeFacade.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MergeFacade.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MergeFacade.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MergeFacade.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MergeFacade.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MergeFacade.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MergeFacade.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MergeFacade.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MergeFacade.getInstance().onSaveInstanceState(outState);
    }
}
