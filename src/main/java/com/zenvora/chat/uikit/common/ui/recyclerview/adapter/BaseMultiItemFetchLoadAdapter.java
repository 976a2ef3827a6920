/*
 * A ListView adapter over a list of messages. It asks MsgViewHolderFactory for a holder for each
 * row.
 */
package com.zenvora.chat.uikit.common.ui.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderFactory;

import java.util.List;

/**
 * A list of messages, each shown by the view holder registered for its kind.
 */
public class BaseMultiItemFetchLoadAdapter extends BaseAdapter {

    protected final List<IMMessage> data;

    public BaseMultiItemFetchLoadAdapter(List<IMMessage> data) {
        // The list is kept by reference, so changes the caller makes appear once the adapter is
        // refreshed.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = data.get(position);
        // Every call builds a new holder through the factory, so a row's view always matches the
        // kind of its current message.
        return MsgViewHolderFactory.create(this, message).getView(parent, message);
    }
}
