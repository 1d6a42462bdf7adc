package com.yl.shuazhanggui.fragment;

import android.support.v4.app.Fragment;

/**
 * 计算器键盘（预授权金额输入）；预授权界面只声明了这一类型的字段
 */
public class CalculatorFragment extends Fragment {
}
