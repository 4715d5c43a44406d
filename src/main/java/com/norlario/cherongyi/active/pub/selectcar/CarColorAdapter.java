/*
 * Shows each color name of one model as a car_color_item row. CarModelBean creates one of these
 * over its own color list, and CarModelAdapter puts it in the open row's grid.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlario.cherongyi.R;

import java.util.List;

public class CarColorAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public CarColorAdapter(List data){
        super(R.layout.car_color_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String colorName) {
        baseViewHolder.setText(R.id.textName,colorName);
    }
}
