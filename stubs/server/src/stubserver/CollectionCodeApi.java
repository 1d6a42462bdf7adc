/*
 * Backend stand-in: the merchant's own collection codes. AppApi's general code
 * (index.php?g=Wap&m=CashierPayfreeApi&a=codePay, merchant in the query) and fixed code by id
 * (index.php?g=AppApi&m=FixedEwm&a=getInfoById, the account's token and the id), and the code
 * images they point to (stub/paycode.png): a PNG QR code, drawn with ZXing and javax.imageio, of
 * the code's pay link. The pay link is the stand-in's own wallet call stub/customer/pay with the
 * merchant number (and, for a fixed code, its amount), so a run can pay it as the customer.
 * Fixed codes are kept per server, seeded with one for the demo merchant: id 1, 前台收款, 10.00.
 */
package stubserver;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CollectionCodeApi {

    /** A fixed collection code: a name and an amount, paid to its merchant. */
    static class FixedCode {
        String id;
        String merchant_num;
        String name;
        BigDecimal money;
    }

    public static void register(final StubServer server) {
        final Store store = server.store;
        final Map<String, FixedCode> codes = new LinkedHashMap<>();
        FixedCode seed = new FixedCode();
        seed.id = "1";
        seed.merchant_num = Store.MERCHANT_NUM;
        seed.name = "前台收款";
        seed.money = new BigDecimal("10.00");
        codes.put(seed.id, seed);

        server.route("index.php?g=Wap&m=CashierPayfreeApi&a=codePay", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String merchant = call.value("merchant_num");
                if (!merchantExists(store, merchant)) {
                    return StubServer.json("is_success", false, "result_code", "FAIL", "result_msg", "商户不存在");
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "OK",
                        "result_data", StubServer.json("img", server.url() + "stub/paycode.png?merchant_num=" + merchant));
            }
        });

        server.route("index.php?g=AppApi&m=FixedEwm&a=getInfoById", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Account account = store.byCashierNum(subject(call.value("token")));
                FixedCode code = codes.get(call.value("id"));
                if (account == null) {
                    return StubServer.json("is_success", false, "result_code", "FAIL", "result_msg", "登录已失效");
                }
                if (code == null || !code.merchant_num.equals(account.merchant_num)) {
                    return StubServer.json("is_success", false, "result_code", "FAIL", "result_msg", "收款码不存在");
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "OK",
                        "data", StubServer.json("id", code.id, "name", code.name, "money", Store.yuan(code.money),
                                "ewm", server.url() + "stub/paycode.png?id=" + code.id,
                                "href_url", payLink(server, code.merchant_num, code.money)));
            }
        });

        // The code image: the fixed code named by id, or the merchant's general code.
        server.route("stub/paycode.png", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                if (call.param("id") != null) {
                    FixedCode code = codes.get(call.param("id"));
                    if (code == null) {
                        return StubServer.json("result_code", "FAIL", "result_msg", "收款码不存在");
                    }
                    return png(payLink(server, code.merchant_num, code.money));
                }
                if (!merchantExists(store, call.value("merchant_num"))) {
                    return StubServer.json("result_code", "FAIL", "result_msg", "商户不存在");
                }
                return png(payLink(server, call.value("merchant_num"), null));
            }
        });
    }

    static boolean merchantExists(Store store, String merchant) {
        synchronized (store) {
            for (Store.Account account : store.accounts.values()) {
                if (account.merchant_num.equals(merchant)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The customer's pay link of a merchant's code; a fixed code carries its amount. */
    static String payLink(StubServer server, String merchant, BigDecimal money) {
        return server.url() + "stub/customer/pay?merchant_num=" + merchant + (money == null ? "" : "&total_fee=" + Store.yuan(money));
    }

    /** The subject (cashier number) of a token signed by AccountApi, or "" when it is not one. */
    static String subject(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return "";
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject().get("sub").getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A PNG QR code of the text. */
    static byte[] png(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
