/*
 * A text item that turns the primary color over a mipmap background when selected, and goes back
 * to the text color over the bgColor background when not.
 */
package com.norlario.cherongyi.util.selecter;

import android.widget.TextView;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.util.ColorUtil;

public class TextBgSelectItem extends SelectItem {
    private TextView textView;
    /**
     * Both colors are looked up once, when the item is built.
     */
    private int color0 = ColorUtil.getColor(R.color.textColor);
    private int color1 = ColorUtil.getColor(R.color.colorPrimary);
    public TextBgSelectItem(TextView view) {
        super(view);
        textView = view;
    }
    @Override
    public void selectIn() {
        textView.setTextColor(color1);
        textView.setBackgroundResource(R.mipmap.lease_select_bg);
    }

    @Override
    public void selectOut() {
        textView.setTextColor(color0);
        textView.setBackgroundResource(R.color.bgColor);
    }
}
