/*
 * Sizes payment-code views from the screen's display metrics by writing width and height into each
 * view's existing layout params; every setter funnels into size. The variants ending in 2 compute
 * from the screen height instead of the width.
 */
package com.yl.shuazhanggui.mytools;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕大小设置收款码相关视图的尺寸；带 2 的用于横屏大屏（按屏幕高度计算）
 */
public class Adapter_content_Adapter {

    /** 收款二维码：较短边的 3/4 见方 */
    public static void setViewPagerLayout(View view) {
        DisplayMetrics m = view.getResources().getDisplayMetrics();
        // On a 1080×1920 screen the shorter side is 1080, giving an 810 px square.
        int side = Math.min(m.widthPixels, m.heightPixels) * 3 / 4;
        size(view, side, side);
    }

    /** 收款码卡片：宽为屏宽的 85%，宽高比 950:1235 */
    public static void setRelativeLayoutUnifiedPayment(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels * 85 / 100;
        // On a 1080 px wide screen: width 918, height 918 × 1235 / 950 = 1193 after integer
        // division.
        size(view, width, width * 1235 / 950);
    }

    public static void setRelativeLayoutUnifiedPayment2(View view) {
        int height = view.getResources().getDisplayMetrics().heightPixels * 85 / 100;
        // On a 1920 px tall screen: height 1632, width 1632 × 950 / 1235 = 1255.
        size(view, height * 950 / 1235, height);
    }

    /** 卡片上的二维码：屏宽的 55% 见方 */
    public static void setImageViewUnifiedPayment(View view) {
        int side = view.getResources().getDisplayMetrics().widthPixels * 55 / 100;
        size(view, side, side);
    }

    public static void setImageViewUnifiedPayment2(View view) {
        int side = view.getResources().getDisplayMetrics().heightPixels * 40 / 100;
        size(view, side, side);
    }

    private static void size(View view, int width, int height) {
        // The view must already have layout params, from inflation into a parent or set earlier;
        // setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
