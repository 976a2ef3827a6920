/*
 * Every row is inflated from one layout resource and filled by the subclass's bind. The data
 * always comes through items(), which returns the constructor list unless overridden, and getCount
 * treats a null result as zero rows. getView inflates only when no recycled row is passed in, so
 * bind must set every view in the row itself.
 */
package com.velnetor.tools.wrapper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表的 Adapter：每行由同一个布局生成，子类填写一行。数据为构造时给的 list；
 * 数据会被整个替换的子类改写 items()（null 为空）
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    private final int layout;
    private final List<T> list;

    public RowAdapter(int layout, List<T> list) {
        this.layout = layout;
        this.list = list;
    }

    protected List<T> items() {
        return list;
    }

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
