/*
 * Binds red-packet record beans to list rows in one of two modes fixed at construction. Mode 0
 * shows the receive time and hides the status; any other mode shows the log time and the receive
 * status. Both modes show the amount with a "元" suffix and a fixed type label. setData replaces
 * the whole list and refreshes the view, and rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.zenvora.chat.aliwalletlib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.AliRpRecordListData;

import java.util.List;

public class AliRpRecordAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater mInflater;
    private List<AliRpRecordListData.DataBean> dataBeans;
    /**
     * 0 selects the received-records layout; any other value selects the sent-records layout.
     */
    private int mode = 0;

    public AliRpRecordAdapter(Context context, int mode) {
        mInflater = LayoutInflater.from(context);
        this.mode = mode;
        this.context = context;
    }

    /**
     * Stores the list by reference; passing null makes getCount return 0.
     */
    public void setData(List<AliRpRecordListData.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataBeans != null ? dataBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The layout is inflated and its views are looked up only for new rows; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ali_rp_item_rp_recode, parent, false);
            holder = new ViewHolder();
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvReAmount = convertView.findViewById(R.id.tv_re_amount);
            holder.tvReName = convertView.findViewById(R.id.tv_re_name);
            holder.tvReState = convertView.findViewById(R.id.tv_re_state);
            holder.tvReBest = convertView.findViewById(R.id.tv_re_best);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AliRpRecordListData.DataBean dataBean = dataBeans.get(position);
        if (mode == 0) {//收到的红包
            holder.tvTime.setText(dataBean.getReceive_time());
            holder.tvReState.setVisibility(View.GONE);
            holder.tvReBest.setVisibility(View.GONE);
        } else {
            holder.tvTime.setText(dataBean.getLog_time());
            holder.tvReState.setVisibility(View.VISIBLE);
            // The "best" label is hidden in both modes.
            holder.tvReBest.setVisibility(View.GONE);
            holder.tvReState.setText(dataBean.getReceive_status());
        }

        holder.tvReAmount.setText(dataBean.getAmount() + "元");
        holder.tvReName.setText("普通红包");

        return convertView;
    }


    static class ViewHolder {
        TextView tvTime;
        TextView tvReAmount;
        TextView tvReName;
        TextView tvReBest;
        TextView tvReState;
    }
}
