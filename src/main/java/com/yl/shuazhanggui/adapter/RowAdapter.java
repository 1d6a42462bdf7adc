package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: one row per element of a list that the screen fills and shares.
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public RowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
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
}
