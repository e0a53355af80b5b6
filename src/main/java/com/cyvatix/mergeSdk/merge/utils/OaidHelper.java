/*
 * Obtains the device OAID through MdidSdkHelper and passes it to the OaidCallback given to the
 * constructor. init starts the SDK with this object as listener. From the returned code it
 * records, through CyvaTixApplication.setIsSupportOaid, whether OAID counts as supported. The id
 * itself arrives later in OnSupport, which reads it, shuts the supplier down and forwards it.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.cyvatix.mergeSdk.CyvaTixApplication;
import com.cyvatix.mergeSdk.merge.log.LogUtil;

/**
 * Just a helper class to obtain the OAID.
 * OaidHelper帮助类，OnSupport方法就是获取OAID的回调
 */
public class OaidHelper implements IIdentifierListener {
    public interface OaidCallback {
        /**
         * OAID的获取结果回调
         * @param oaid 获取到的OAID
         */
        void onOaidResult(@NonNull String oaid);
    }

    /**
     * May be null. In that case OnSupport still reads and shuts down the supplier but discards the
     * id.
     */
    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化MSA SDK，返回初始化结果码
     */
    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier ends the callback without calling the OaidCallback, so no result is
        // delivered.
        if (supplier == null) {
            return;
        }

        final String oaid = supplier.getOAID();

        // The id is read before shutDown, because the supplier is not used after it is shut down.
        supplier.shutDown();

        if (callback != null) {
            callback.onOaidResult(oaid);
        }
    }

    public void init(Context context) {
        LogUtil.e("chushihua");
        int errorCode = initSdk(context);
        // 以下结果码表示初始化失败（1008614 除外：结果稍后在回调中给出），其余视为支持OAID
        if (errorCode == 1008612) {
            LogUtil.d("INIT_ERROR_DEVICE_NOSUPPORT");
            CyvaTixApplication.setIsSupportOaid(false);
        } else if (errorCode == 1008613) {
            LogUtil.d("INIT_ERROR_LOAD_CONFIGFILE");
            CyvaTixApplication.setIsSupportOaid(false);
        } else if (errorCode == 1008611) {
            LogUtil.d("INIT_ERROR_MANUFACTURER_NOSUPPORT");
            CyvaTixApplication.setIsSupportOaid(false);
        } else if (errorCode == 1008614) {
            LogUtil.d("INIT_ERROR_RESULT_DELAY");
            CyvaTixApplication.setIsSupportOaid(true);
        } else if (errorCode == 1008615) {
            LogUtil.d("INIT_HELPER_CALL_ERROR");
            CyvaTixApplication.setIsSupportOaid(false);
        }else {
            LogUtil.d("setIsSupportOaid:" + errorCode);
            CyvaTixApplication.setIsSupportOaid(true);
        }
    }
}
