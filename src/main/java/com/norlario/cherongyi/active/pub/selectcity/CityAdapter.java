package com.norlario.cherongyi.active.pub.selectcity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norlario.cherongyi.R;

import java.util.List;

/**
 * One text row per name, for the province list and a province's city list.
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context, List<String> list) {
        super(context, R.layout.city_item, list);
    }
}
