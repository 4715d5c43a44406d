/*
 * Feeds a list of strings to an AdapterView. It inflates resId for each row and puts the string at
 * that position into the row's TextView with id textView.
 */
package com.norlario.cherongyi.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.cherongyi.R;

import java.util.List;

public class TextAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and shared with the caller; after changing it, notifyDataSetChanged must be called
     * for the view to refresh.
     */
    public List<String> list;
    private int resId;

    public TextAdapter(Context context, int resId, List list) {
        this.context = context;
        this.list = list;
        this.resId = resId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {

            convertView = inflater.inflate(resId, null);

            // The layout must contain a TextView with this id, or setText below throws
            // NullPointerException.
            textView = convertView.findViewById(R.id.textView);

            // Tagging the row with its TextView lets recycled rows skip the lookup.
            convertView.setTag(textView);

        } else
            textView = (TextView) convertView.getTag();


        textView.setText(list.get(position));

        return convertView;
    }
}
