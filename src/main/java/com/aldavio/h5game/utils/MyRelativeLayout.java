/*
 * A RelativeLayout that adds no behaviour; its two-argument constructor lets layout XML inflate
 * it.
 */
package com.aldavio.h5game.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @describe 游戏界面的根布局
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
