package com.yl.shuazhanggui.json;

/**
 * Gson bean for the unipay Alipay.Fund.Auth.FreezeToPay reply (pre-authorization payment): the
 * release reply's fields and the refunded amount.
 */
public class AlipayPreAuthorizationPaymentResult extends AlipayPreAuthorizationThawingResult {

    private String refund_fee;

    public String getRefund_fee() {
        return refund_fee;
    }
}
