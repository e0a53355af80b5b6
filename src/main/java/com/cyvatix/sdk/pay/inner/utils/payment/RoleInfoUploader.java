/*
 * Uploads game role information from an ExtraData through RoleService and tells PayManager whether
 * it was accepted. Code 1 notifies that the extra data was submitted, and anything else reports
 * failure code -5.
 */
package com.cyvatix.sdk.pay.inner.utils.payment;

import android.content.Context;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.pay.inner.model.PayResponse;
import com.cyvatix.sdk.pay.inner.platform.PayManager;
import com.cyvatix.sdk.pay.inner.service.RoleService;

/**
 * 游戏角色信息上传器
 * 负责上传游戏角色信息到服务器
 */
public class RoleInfoUploader {

    private Context context;

    public RoleInfoUploader(Context context) {
        this.context = context;
    }

    public void uploadRoleInfo(final ExtraData extraData) {
        new AsyncRequestTask(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(PayResponse response) {
                // A null response also lands in the catch block, because reading response.body
                // throws NullPointerException, and it gets the same -5 message.
                try {
                    // code 为 1 表示上传成功，其他值按失败处理；缺失 code 字段时走异常分支
                    if (response.body.getInt("code") == 1) {
                        PayManager.getInstance().notifyExtraDataSubmitted();
                    } else {
                        // Failures here use -5 rather than the -3 used by the payment classes,
                        // with the same message as the exception path.
                        PayManager.getInstance().notifyFailure(-5, "上传游戏角色信息时出错");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PayManager.getInstance().notifyFailure(-5, "上传游戏角色信息时出错");
                }
            }

            @Override
            public PayResponse request() {
                return new RoleService().upload(extraData);
            }
        }).execute();
    }
}
