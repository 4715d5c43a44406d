/*
 * Shows car search suggestions in car_search_item rows. Each row shows the bean's word as its text
 * and the brand logo, loaded through MyGlide.display.
 */
package com.norlario.cherongyi.active.pub.selectcar.search;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.ext.glide.MyGlide;

import java.util.List;

public class CarSearchAdapter extends BaseQuickAdapter<CarSearchBean,BaseViewHolder> {

    public CarSearchAdapter(List data){
        super(R.layout.car_search_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CarSearchBean bean) {
        baseViewHolder.setText(R.id.textName,bean.getWord());
        ImageView imageLogo= baseViewHolder.getView(R.id.imageLogo);
        // The logo path comes from CarSearchBean, which builds it from the brand id. It therefore
        // points at the same asset image the brand list uses.
        MyGlide.display(imageLogo,bean.getLogo(),R.drawable.point_gray);
    }
}
