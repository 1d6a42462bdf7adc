/*
 * Captures a view by drawing it onto a Canvas backed by a new bitmap, then writes that bitmap as
 * JPEG at quality 100 into the shared Pictures directory and asks the media scanner to index it.
 */
package com.yl.shuazhanggui.mytools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把界面上的收款码截成图片并保存到相册目录
 */
public class ImageUtils {

    /** 按视图当前的大小画出它显示的内容 */
    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 以 JPEG 保存到公共图片目录下的 fileName（如 "/qrCode1.jpg"），并让相册收录 */
    public static void saveFile(Context context, Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try {
            // fileName is appended to the directory path as is, and an existing file of that name
            // is overwritten.
            File file = new File(dir.getPath() + fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Scanning comes after close, so the scanner sees the complete file.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
