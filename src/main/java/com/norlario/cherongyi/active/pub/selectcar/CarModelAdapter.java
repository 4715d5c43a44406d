/*
 * Lists car models by name, and under an open model shows a two-column grid of its colors using
 * that model's own CarColorAdapter. Tapping a color stores it on the bean and passes the bean to
 * CarActivity.ok. The nested RecyclerView's tag holds the touch listener it currently has, so
 * binding the row again replaces that listener instead of adding another.
 */
package com.norlario.cherongyi.active.pub.selectcar;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norlario.cherongyi.R;

import java.util.List;

public class CarModelAdapter extends BaseQuickAdapter<CarModelBean,BaseViewHolder> {
    /**
     * Serves as the context for the grid's layout manager and as the receiver of the chosen model.
     */
    private CarActivity carActivity;
    public CarModelAdapter(CarActivity carActivity,List data){
        super(R.layout.car_model_item,data);
        this.carActivity=carActivity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final CarModelBean bean) {

        baseViewHolder.setText(R.id.textName,bean.getName());
        RecyclerView recyclerView= baseViewHolder.getView(R.id.recycler);
        if(bean.isOpen()){
            recyclerView.setLayoutManager(new GridLayoutManager(carActivity,2));
            recyclerView.setAdapter(bean.getAdapter());
            recyclerView.setVisibility(View.VISIBLE);
            // The listener an earlier bind of this row view added is dropped, so a tap is handled
            // once, for this bean.
            if(recyclerView.getTag()!=null) recyclerView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) recyclerView.getTag());
            recyclerView.setTag(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes the same list the color adapter displays, so the tapped
                    // row maps straight to its color string.
                    String color=bean.getList().get(position);
                    bean.setColor(color);
                    carActivity.ok(bean);
                }
            });
            recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener) recyclerView.getTag());
        }else{
            // A closed row only hides the grid; its last listener stays registered and in the tag
            // until the row is opened again.
            recyclerView.setVisibility(View.GONE);
        }
    }
}
