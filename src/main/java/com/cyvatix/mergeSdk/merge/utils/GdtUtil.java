/*
 * Sends advertising conversion events (app start, register, level up, role creation, purchase and
 * checkout) to the GDT action SDK through one shared instance. init stores the context and keys.
 * When both keys are non-empty, it starts the SDK at once below API 23. On API 23 and above it
 * starts the SDK only if READ_PHONE_STATE is already granted, and otherwise asks the hosting
 * Activity for that permission. initActionSdk sets the initialized flag, which every report method
 * checks first, so events sent before then are dropped silently. Register and start reports tag
 * the event with a signed, lowercased device id.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cyvatix.mergeSdk.CyvaTixApplication;
import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtUtil {

    /**
     * Created on the first getInstance call. The keys, context and initialized flag live on this
     * object, so reports only work through the same instance that init was called on.
     */
    private static GdtUtil instance;

    private String appId;
    private String secretKey;
    /**
     * On API 23 and above, when the permission is missing, this is cast to Activity, so init must
     * then receive an Activity or the cast throws ClassCastException.
     */
    private Context context;
    /**
     * Set only by initActionSdk and never reset. It gates every report method and stops the SDK
     * from being initialized twice.
     */
    private boolean initialized = false;



    public static GdtUtil getInstance() {
        if (instance == null) {
            instance = new GdtUtil();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionsAndInit() {
        // Raw list of missing permission names. Only READ_PHONE_STATE is checked, so it holds zero
        // or one entry.
        List permissions = new ArrayList();

        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }
        // When a permission is missing, the SDK is not started on this path: the request goes to
        // the Activity with request code 1024 and initialized stays false.
        if (0 == permissions.size()) {
            initActionSdk();
        } else {
            Log.d("GDTUtil", "缺少权限");
            String[] myPermissions = new String[permissions.size()];
            permissions.toArray(myPermissions);
            ActivityCompat.requestPermissions((Activity)context, myPermissions, 1024);
        }
    }


    private void initActionSdk() {
        // Because of this guard, a repeated init call also skips the register and next-day reports
        // below.
        if (initialized) {
            // 若已经初始化过，则不再初始化
            return;
        }
        Log.d("GDTUtil", "initActionSDK->" + this.appId);

        GDTAction.init(this.context, this.appId, this.secretKey);
        // Must be set before the two reports below, because each of them returns early while
        // initialized is false.
        initialized = true;

        // Only a value of exactly 1 triggers the report. So a registration flag of 1 sends
        // REGISTER right after the SDK starts, and a next-day flag of 1 sends START_APP with
        // length_of_stay 1.
        if (MergeSdkManager.getInstance().getIsReg() == 1){
            LogUtil.d("GDTAction:" + MergeSdkManager.getInstance().getIsReg());
            reportRegister();
        }
        if (MergeSdkManager.getInstance().getNextDayLogin() == 1){
            LogUtil.d("GDTAction111:" + MergeSdkManager.getInstance().getNextDayLogin());
            reportAppStartWithStay();
        }
    }

    /**
     * 启动应用
     */
    public void reportAppStart (){
        if (!initialized) {
            return;
        }
        String deviceId = "";
        // Picks the device id. Above API 28 it uses the OAID when supported and otherwise the
        // Android ID; at API 28 and below it uses SDKTools.getDeviceID. For example, API 29
        // without OAID support uses the Android ID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (CyvaTixApplication.isSupportOaid()) {
                deviceId =CyvaTixApplication.getOaid();
            }else{
                deviceId =SDKTools.getAndroidID(context);
            }
        } else {
            deviceId = SDKTools.getDeviceID(context);
        }
        JSONObject object = new JSONObject();
        try {
            // A JSONException is only printed, and the event is still logged without
            // outer_action_id.
            object.put("outer_action_id", SignUtils.sign(deviceId).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("START_APP:" + deviceId);
        GDTAction.logAction("START_APP", object);
    }

    /**
     * 等级升级
     */
    public void updateLevel(int level) {
        if (!initialized) {
            return;
        }
        ActionUtils.onUpdateLevel(level);
    }

    /**
     * GDTSDK初始化操作
     */
    public void init(Context context, String appId, String secretKey) {
        Log.d("GDTUtil", "init");
        // The fields are stored before the keys are checked. With an empty appId or secretKey only
        // a log line results, initialized stays false and every report is a no-op.
        this.context = context;
        this.appId = appId;
        this.secretKey = secretKey;
        if (TextUtils.isEmpty(appId)) {
            Log.d("GDTUtil", "GDTActionSetId is null");
        } else if (TextUtils.isEmpty(secretKey)) {
            Log.d("GDTUtil", "GDTSecretKey is null");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 若系统API不低于23，则检查相关权限是否授权
                checkPermissionsAndInit();
            } else {
                // 若系统API低于23，则直接初始化
                initActionSdk();
            }
        }
    }

    /**
     * 创建角色
     */
    public void reportCreateRole(String role) {
        if (!initialized) {
            return;
        }
        ActionUtils.onCreateRole(role);
    }

    /**
     * 付费统计
     */
    public void reportPurchase(String order_amount,String outerActionId) {
        if (!initialized) {
            return;
        }
        // Unlike the device-based reports, the amount and outer action id are sent exactly as the
        // caller passed them, unsigned, under the keys value and outer_action_id.
        JSONObject object = new JSONObject();
        try {
            object.put("value",order_amount);
            object.put("outer_action_id",outerActionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("payAction:" + order_amount);
        GDTAction.logAction("PURCHASE", object);
    }

    /**
     * 支付统计(支付调用)
     */
    public void reportCheckout(String transaction_id,String channel,String payment_type, int order_amount,String outerActionId, boolean success) {
        if (!initialized) {
            return;
        }
        // The currency is fixed to CNY and the fifth argument is fixed to true. The transaction
        // details and success flag come from the caller.
        ActionUtils.onCheckout(transaction_id, channel, payment_type, order_amount,true,outerActionId, "CNY",success);
    }

    /**
     * 次日登录时上报启动(停留时长为1)
     */
    public void reportAppStartWithStay() {
        if (!initialized) {
            return;
        }
        String deviceId = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (CyvaTixApplication.isSupportOaid()) {
                deviceId =CyvaTixApplication.getOaid();
            }else{
                deviceId =SDKTools.getAndroidID(context);
            }
        } else {
            deviceId = SDKTools.getDeviceID(context);
        }

        JSONObject object = new JSONObject();
        try {
            // Same START_APP event as reportAppStart, with length_of_stay fixed at 1 added before
            // the signed id.
            object.put("length_of_stay", 1);
            object.put("outer_action_id", SignUtils.sign(deviceId).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("START_APP:" + deviceId);
        GDTAction.logAction("START_APP", object);
    }

    /**
     * 注册统计(注册调用)
     */
    public void reportRegister() {
        if (!initialized) {
            return;
        }
        String deviceId = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (CyvaTixApplication.isSupportOaid()) {
                deviceId =CyvaTixApplication.getOaid();
            }else{
                deviceId =SDKTools.getAndroidID(context);
            }
        } else {
            deviceId = SDKTools.getDeviceID(context);
        }
        // Carries only the signed, lowercased device id, chosen by API level as in reportAppStart.
        JSONObject object = new JSONObject();
        try {
            object.put("outer_action_id", SignUtils.sign(deviceId).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("REGISTER:" + deviceId);
        GDTAction.logAction("REGISTER", object);
    }
}
