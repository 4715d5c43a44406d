/*
 * Lists car series names in car_series_item rows. The series whose id equals CarActivity's
 * selected series id gets the bgColor background, and every other row gets item_bg.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlario.cherongyi.R;

import java.util.List;

public class CarSeriesAdapter extends BaseQuickAdapter<CarSeriesBean,BaseViewHolder> {

    public CarSeriesAdapter(List data){
        super(R.layout.car_series_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CarSeriesBean bean) {
        baseViewHolder.setText(R.id.textName,bean.getName());
        // Both branches set the background, so a reused row never keeps the highlight of a
        // different series.
        if(bean.getId().equals(CarActivity.Companion.getSelectSeriesId())){
            baseViewHolder.setBackgroundRes(R.id.text,R.color.bgColor);
        }else{
            baseViewHolder.setBackgroundRes(R.id.text,R.drawable.item_bg);
        }
    }
}
