/*
 * Converts yuan strings to fen with BigDecimal, avoiding binary floating-point error, and produces
 * MD5 hex digests.
 */
package com.yl.shuazhanggui.mytools;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SysUtils {

    /** Yuan to whole fen: "12.50" and "12.5" give "1250", "0.01" gives "1". */
    public static String toFen(String yuan) {
        // Non-numeric text throws NumberFormatException; HALF_UP rounds "0.005" to "1" and
        // "12.344" to "1234".
        return new BigDecimal(yuan).multiply(new BigDecimal(100))
                .setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // %032x pads leading zeros that BigInteger drops, so a digest starting with byte 0x0f
            // still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
