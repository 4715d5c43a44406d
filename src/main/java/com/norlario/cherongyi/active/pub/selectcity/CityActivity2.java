/*
 * Lists the cities of one province and hands the chosen city back to the caller. The "index" extra
 * picks the province from CityActivity.provinces, using 0 when the extra is absent. That province
 * titles the screen and is looked up in CitysDb. Tapping a row sets RESULT_OK with that city under
 * "city" and closes the screen.
 */
package com.norlario.cherongyi.active.pub.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.active.BaseActivity;
import com.norlario.cherongyi.model.CitysDb;
import com.norlario.cherongyi.util.WindowUtil;
import com.norlario.cherongyi.view.TitleView;

import java.util.List;

/**
 * 城市选择：列出 CityActivity.provinces["index"] 的城市，返回选中的 "city"
 */
public class CityActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.topBarAlpha(this);

        setContentView(R.layout.city_activity2);

        // An index outside the provinces array throws ArrayIndexOutOfBoundsException before the
        // screen gets its title.
        String province = CityActivity.provinces[getIntent().getIntExtra("index", 0)];
        ((TitleView) findViewById(R.id.titleView)).setTitle(province);

        final List<String> list = CitysDb.getCitys(province);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new CityAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so it yields the tapped city's
                // name.
                setResult(RESULT_OK, new Intent().putExtra("city", list.get(position)));
                finish();
            }
        });
    }
}
