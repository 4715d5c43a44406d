/*
 * Links a tab button, an icon and a label in a ViewGroup, to a Fragment built by reflection from
 * the given class, while selectIn and selectMove tint both views with the selected or unselected
 * colour.
 */
package com.norlario.cherongyi.view.viewpager;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragItem extends ViewPagerItem {
    private Class clas;
    private ImageView btn_img;
    private TextView btn_text;
    private int unSelectColor, selectColor;


    public FragItem(Class clas, ViewGroup viewGroup, int imageRes, int unSelectColor, int selectColor) {
        this.clas = clas;
        this.viewGroup = viewGroup;
        // Child 0 must be an ImageView and child 1 a TextView, or these casts throw
        // ClassCastException.
        btn_img = (ImageView) viewGroup.getChildAt(0);
        btn_text = (TextView) viewGroup.getChildAt(1);
        btn_img.setImageResource(imageRes);
        this.unSelectColor = unSelectColor;
        this.selectColor = selectColor;
        initFragment();
    }

    private void initFragment() {
        try {
            // Needs an accessible no-argument constructor; on failure only the stack trace is
            // printed and fragment is left unchanged.
            fragment = (Fragment) clas.newInstance();           //开始实例化fragment
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectIn() {
        btn_img.setColorFilter(selectColor);
        btn_text.setTextColor(selectColor);
    }

    @Override
    public void selectMove() {
        btn_img.setColorFilter(unSelectColor);
        btn_text.setTextColor(unSelectColor);
    }
}
