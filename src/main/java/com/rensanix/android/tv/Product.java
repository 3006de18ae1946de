/*
 * Computes grid layout numbers: a column count from orientation, the pad flag and the saved size
 * setting, then item width and height in pixels from the screen width minus padding, using
 * LayoutConfig's ratio.
 */
package com.rensanix.android.tv;

import android.content.Context;

import unnamed.AppSettings;
import unnamed.LayoutConfig;
import unnamed.ScreenUtils;

public class Product {

    public static int getDeviceType() {
        // 所有设备都使用默认设备类型
        return 1;
    }

    public static int[] getSpec(Context context) {
        return getSpec(context, LayoutConfig.get());
    }

    public static int[] getSpec(Context context, LayoutConfig config) {
        int count = getColumn(context, config);
        // Space is 32dp plus 16dp for each gap between columns, plus 16dp per column when margins
        // are on; with 5 columns that gives 32+64=96dp, or 176dp with margins.
        int space = ScreenUtils.dp2px(32) + ScreenUtils.dp2px(8 * (count - 1) * 2);
        if (config.hasMargin()) space += ScreenUtils.dp2px(8 * count * 2);
        return getSpec(context, space, count, config);
    }

    public static int getColumn(Context context) {
        int def;
        if (ScreenUtils.isLand(context)) def = 7 + (ScreenUtils.isPad() ? 1:0);
        else def = 5 + (ScreenUtils.isPad() ? 1:0);
        // Returns the absolute difference between the size setting and the default, so a setting
        // of 2 in portrait on a phone gives 5-2=3 columns, and a setting of 9 in landscape gives
        // 2.
        return Math.abs(AppSettings.getSize() - def);

    }

    public static int getColumn(Context context, LayoutConfig config) {
        int count = getColumn(context);
        // Large layouts get one column fewer than the computed count.
        if (config.isLarge()) count--;
        return count;
    }

    public static int[] getSpec(Context context, int space, int count) {
        return getSpec(context, space, count, LayoutConfig.get());
    }

    private static int[] getSpec(Context context, int space, int count, LayoutConfig config) {
        int width = (ScreenUtils.getWidth(context) - space) / count;

        // The float division result is truncated to an int, so height never rounds up.
        int height = (int) (width / config.getRatio());
        return new int[]{width, height};
    }

    public static int getEms() {
        int width = ScreenUtils.getScreenWidth();
        int rows = width / ScreenUtils.sp2px(20);
        // Screen width divided by 20sp, capped at 25.
        return Math.min(rows, 25);
    }
}
