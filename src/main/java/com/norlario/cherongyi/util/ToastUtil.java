package com.norlario.cherongyi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * A short system toast; nothing shows without a context or text.
     */
    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
