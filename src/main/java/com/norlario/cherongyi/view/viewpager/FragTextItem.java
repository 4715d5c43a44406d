/*
 * Links a text-only tab label, child 0 of the given ViewGroup, to a Fragment built by reflection
 * when constructed, while selectIn and selectMove switch the label between the selected and
 * unselected colour.
 */
package com.norlario.cherongyi.view.viewpager;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragTextItem extends ViewPagerItem {
    private Class clas;
    private TextView btn_text;
    private int unSelectColor, selectColor;

    public FragTextItem(Class clas,ViewGroup viewGroup,int unSelectColor,int selectColor) {
        this.clas = clas;
        this.viewGroup = viewGroup;
        btn_text = (TextView) viewGroup.getChildAt(0);
        this.unSelectColor = unSelectColor;
        this.selectColor = selectColor;
        initFragment();
    }


    /**
     * Public, so a later call replaces fragment with a fresh instance; failures only print a stack
     * trace and leave fragment unchanged.
     */
    public void initFragment() {
        try {
            fragment = (Fragment) clas.newInstance();           //开始实例化fragment
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectIn() {
        btn_text.setTextColor(selectColor);
    }

    @Override
    public void selectMove() {
        btn_text.setTextColor(unSelectColor);
    }
}
