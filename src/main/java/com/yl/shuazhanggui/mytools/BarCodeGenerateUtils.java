/*
 * Encodes text with ZXing into a BitMatrix and copies it pixel by pixel into an ARGB bitmap, black
 * where a module is set and white elsewhere. QR codes ask for 256 px square and CODE_128 bars for
 * 300×80, both with UTF-8 and zero-margin hints. Encoding failures come back as null instead of an
 * exception.
 */
package com.yl.shuazhanggui.mytools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 生成打印用的二维码、条形码图片（ZXing）
 */
public class BarCodeGenerateUtils {

    private static final int QR_SIZE = 256;
    private static final int BAR_WIDTH = 300;
    private static final int BAR_HEIGHT = 80;

    /** 内容无法编码时返回 null */
    public static Bitmap generateQRCode(String content) {
        return encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
    }

    /** 内容无法编码时返回 null */
    public static Bitmap generateBarCode(String content) {
        return encode(content, BarcodeFormat.CODE_128, BAR_WIDTH, BAR_HEIGHT);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // Uses the matrix's own size, which the writer may make larger than requested when the
        // content needs more room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Row-major layout: in a 256-wide matrix, module (3, 2) goes to index 2 × 256 + 3 = 515.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
