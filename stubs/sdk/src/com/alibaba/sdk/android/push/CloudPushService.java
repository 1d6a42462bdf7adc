/*
 * Stand-in for the Alibaba Cloud push SDK service com.alibaba.sdk.android.push.CloudPushService.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    void turnOffPushChannel(CommonCallback callback);
}
