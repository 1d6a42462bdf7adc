/*
 * Backend stand-in: the platform API's sign-in (platformapi/business/site/login), checked against
 * the stored accounts and answered with the account and a JWT signed by the stand-in.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi {

    private static final byte[] SECRET = "stand-in-secret".getBytes(StandardCharsets.UTF_8);

    public static void register(final StubServer server) {
        final Store store = server.store;
        server.route("platformapi/business/site/login", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                Store.Account account = store.byUsername(call.value("username"));
                if (account == null || !account.password.equals(call.value("password"))) {
                    return StubServer.json("code", "FAIL", "message", "账号或密码错误");
                }
                if (!"1".equals(account.status)) {
                    return StubServer.json("code", "FAIL", "message", "账号已禁用");
                }
                return StubServer.json("code", "SUCCESS", "message", "登录成功", "data", StubServer.json(
                        "jwtToken", jwt(account.username),
                        "merchant_num", account.merchant_num,
                        "merchant_name", Store.MERCHANT_NAME,
                        "company_name", Store.COMPANY_NAME,
                        "cashier_num", account.cashier_num,
                        "user_level", String.valueOf(account.user_level),
                        "parentid", account.merchant_num,
                        "client_type", account.client_type,
                        "dynamic_type", account.dynamic_type,
                        "weixin", account.weixin,
                        "alipay", account.alipay,
                        "token", jwt(account.cashier_num)));
            }
        });
    }

    /** An HS256 JSON Web Token naming the subject. */
    static String jwt(String subject) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(("{\"sub\":\"" + subject + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        String signature = encoder.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
        return header + "." + payload + "." + signature;
    }
}
