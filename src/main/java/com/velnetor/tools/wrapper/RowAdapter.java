package com.velnetor.tools.wrapper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表的 Adapter：每行由同一个布局生成，子类给出当前的数据（null 为空）并填写一行
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    private final int layout;

    public RowAdapter(int layout) {
        this.layout = layout;
    }

    protected abstract List<T> items();

    protected abstract void bind(View row, T item);

    @Override
    public int getCount() {
        return items() == null ? 0 : items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        bind(convertView, items().get(position));
        return convertView;
    }
}
