/*
 * Renders each ImageSelectBean as a grid cell. The camera tile shows its icon and label with the
 * image view hidden, while an image item shows a thumbnail loaded from its file path. The list
 * passed in is the activity's own list, so items it appends show once it calls
 * notifyDataSetChanged.
 */
package com.norlario.cherongyi.active.pub.selectimage;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.entity.DelayTask;
import com.norlario.cherongyi.ext.glide.MyGlide;

import java.util.List;

public class ImageSelectAdapter extends BaseQuickAdapter<ImageSelectBean, BaseViewHolder> {
    public ImageSelectAdapter(List data) {
        super(R.layout.image_select_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ImageSelectBean item) {
        // Both branches set visibility explicitly because a recycled cell may have shown the other
        // type before.
        if (item.getType() == 0) {
            helper.setVisible(R.id.imageCamera, true);
            helper.setVisible(R.id.textCamera, true);
        } else {
            helper.setVisible(R.id.imageCamera, false);
            helper.setVisible(R.id.textCamera, false);
        }

        final ImageView imageView = helper.getView(R.id.imageView);

        if (item.getType() == 1) {
            imageView.setVisibility(View.VISIBLE);

            new DelayTask() {
                @Override
                protected void run() {
                    MyGlide.displayFile(imageView, "file://" + item.getPath());
                }
            }.start();
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
