package com.norlario.cherongyi.util;

import android.content.Context;

public class DensityUtil {

    /**
     * The application's screen density, set by init; used when no context is given.
     */
    private static float density = 1;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dp_px(Context context, int dp) {
        return (int) (dp_px(context, (float) dp) + 0.5f);
    }

    public static float dp_px(Context context, float dp) {
        return dp * (context != null ? context.getResources().getDisplayMetrics().density : density);
    }
}
