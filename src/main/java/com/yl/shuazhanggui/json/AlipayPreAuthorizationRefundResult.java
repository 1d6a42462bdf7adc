package com.yl.shuazhanggui.json;

/**
 * Gson bean for the pre-authorization refund reply: the same fields as the refund reply.
 * result_code "PAYING" means the refund is still in progress; is_success backs isSuccess().
 */
public class AlipayPreAuthorizationRefundResult extends RefundResult {
}
