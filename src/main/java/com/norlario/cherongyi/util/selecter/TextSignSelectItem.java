/*
 * A text item like TextBgSelectItem but with a drawable background marking the selected state;
 * unselected, it uses the text color over bgColor.
 */
package com.norlario.cherongyi.util.selecter;

import android.widget.TextView;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.util.ColorUtil;

public class TextSignSelectItem extends SelectItem{
    private TextView textView;
    /**
     * Both colors are resolved once per item, at construction.
     */
    private int color0 = ColorUtil.getColor(R.color.textColor);
    private int color1 = ColorUtil.getColor(R.color.colorPrimary);
    public TextSignSelectItem(TextView view) {
        super(view);
        textView = view;
    }
    @Override
    public void selectIn() {
        textView.setTextColor(color1);
        textView.setBackgroundResource(R.drawable.sign_main_select);
    }

    @Override
    public void selectOut() {
        textView.setTextColor(color0);
        textView.setBackgroundResource(R.color.bgColor);
    }
}
