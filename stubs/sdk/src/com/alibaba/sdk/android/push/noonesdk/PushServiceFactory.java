/*
 * Stand-in for the Alibaba Cloud push SDK factory
 * com.alibaba.sdk.android.push.noonesdk.PushServiceFactory. Push is another company's service and
 * nothing is ever turned on here: turning the channel off just reports success.
 */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            callback.onSuccess("push channel off");
        }
    };

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
