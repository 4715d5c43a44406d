/*
 * Binds a mixed list of letter headers and car brands into car_item rows. A header bean hides the
 * brand block and shows its letter. A brand bean shows its name and asset logo. The brand whose id
 * equals CarActivity's selected brand id gets the bgColor background, and every other row gets
 * item_bg.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.ext.glide.MyGlide;

import java.util.List;

public class CarBrandAdapter extends BaseQuickAdapter<CarBrandBean,BaseViewHolder> {

    public CarBrandAdapter(List data){
        super(R.layout.car_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CarBrandBean bean) {
        if(bean.isChar()){
            baseViewHolder.setVisible(R.id.layoutCar,false);
            baseViewHolder.setText(R.id.textChar,bean.getChar());
            // Rows are reused, so the background is reset here; a row that last showed the
            // selected brand would otherwise keep its highlight.
            baseViewHolder.setBackgroundRes(R.id.layoutCar,R.drawable.item_bg);
        }else{
            baseViewHolder.setVisible(R.id.layoutCar,true);
            baseViewHolder.setText(R.id.textName,bean.getName());
            ImageView imageLogo= baseViewHolder.getView(R.id.imageLogo);
            MyGlide.display(imageLogo,bean.getLogo(),R.drawable.point_gray);
            // Only brand beans reach this branch, so getId() holds the parsed brandId; header
            // beans have a null id and would fail here.
            if(bean.getId().equals(CarActivity.Companion.getSelectBrandId())){
                baseViewHolder.setBackgroundRes(R.id.layoutCar,R.color.bgColor);
            }else{
                baseViewHolder.setBackgroundRes(R.id.layoutCar,R.drawable.item_bg);
            }
        }
    }
}
