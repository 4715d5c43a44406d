package com.norlario.cherongyi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norlario.cherongyi.R;

/**
 * Status bar looks, soft keyboard and screen transitions. The trans* methods run right after
 * startActivity or finish.
 */
public class WindowUtil {

    /**
     * A transparent status bar with the layout drawn beneath it.
     */
    public static void topBarAlpha(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * A status bar over the layout with the system's dimming scrim, so its icons stay readable
     * over pictures.
     */
    public static void topBarAlphaLight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Dark status bar icons, for light screens.
     */
    public static void topBarTextBlack(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Light status bar icons, for dark screens.
     */
    public static void topBarTextLight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void hideSoft(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideSoft(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoft(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The new screen fades in as the old one fades out.
     */
    public static void transAlphaIn(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * The new screen grows from the middle, as when opening a picture.
     */
    public static void transScaleIn(Activity activity) {
        activity.overridePendingTransition(R.anim.scale_in, 0);
    }

    /**
     * The closing screen shrinks back into the middle.
     */
    public static void transScaleOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.scale_back);
    }

    /**
     * Switches at once, with no animation.
     */
    public static void transQuick(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
