/*
 * Shows a user's red envelope history as a list under a header giving the total amount and count.
 * The index argument picks the mode: 0 requests received history and any other value requests sent
 * history, in both cases page 1 with 20 entries. onCreateView builds the views and the adapter
 * before it calls load, so the views and adapter exist when a reply arrives. Both successful
 * replies go through show, which refills the shared items list and refreshes the adapter.
 */
package com.velnetor.rplib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.HistoryItem;
import com.velnetor.rplib.http.model.ReceiveHistoryModel;
import com.velnetor.rplib.http.model.SendHistoryModel;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.RowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包：index 0 收到的红包，1 发出的红包
 */
public class RpListFragment extends Fragment {
    /**
     * The adapter is given this instance once, and show clears and refills the same instance
     * rather than replacing it.
     */
    private final List<HistoryItem> items = new ArrayList<>();
    private TextView amountView;
    private TextView numView;
    private RowAdapter<HistoryItem> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrmf_rp_fragment_red_packet_history, container, false);
        amountView = (TextView) view.findViewById(R.id.tv_mount);
        numView = (TextView) view.findViewById(R.id.tv_receiveRpNum);
        adapter = new RowAdapter<HistoryItem>(R.layout.jrmf_rp_item_rp_history, items) {
            @Override
            protected void bind(View convertView, HistoryItem item) {
                // envelopeType 1 shows as the lucky-draw label, 0 as the normal label and any
                // other value as the single-envelope string. This label appears only when userName
                // is null.
                String typeName = item.envelopeType == 1 ? "拼手气红包" : item.envelopeType == 0 ? "普通红包" : getString(R.string.single_rp);
                ((TextView) convertView.findViewById(R.id.tv_rp_type)).setText(item.userName != null ? item.userName : typeName);
                ((TextView) convertView.findViewById(R.id.tv_rp_time)).setText(item.time);
                ((TextView) convertView.findViewById(R.id.tv_money)).setText(item.money + "元");
                ((TextView) convertView.findViewById(R.id.tv_status)).setText(item.status);
            }
        };
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        // Runs after the adapter is set, so a reply that arrives later finds amountView, numView
        // and adapter assigned.
        load();
        return view;
    }

    private void load() {
        Bundle args = getArguments();
        // The fragment needs arguments carrying userId, thirdToken and index. Without them, args
        // is null and this line throws.
        String userId = args.getString("userId");
        String thirdToken = args.getString("thirdToken");
        if (args.getInt("index") == 0) {
            // Only page 1, with 20 entries, is ever requested from this class.
            HttpManager.getReceiveHistory(getActivity(), userId, thirdToken, 1, 20, new OkHttpModelCallBack<ReceiveHistoryModel>() {
                @Override
                public void onSuccess(ReceiveHistoryModel model) {
                    // A failure code leaves the header and list as they were and only shows the
                    // server message.
                    if (model.isSuccess()) show(model.totalMoney, "共收到" + model.receiveNum + "个红包", model.list);
                    else ToastUtil.showToast(getActivity(), model.respmsg);
                }

                @Override
                public void onFail(String msg) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            });
        } else {
            HttpManager.getSendHistory(getActivity(), userId, thirdToken, 1, 20, new OkHttpModelCallBack<SendHistoryModel>() {
                @Override
                public void onSuccess(SendHistoryModel model) {
                    if (model.isSuccess()) show(model.totalMoney, "共发出" + model.sendNum + "个红包", model.list);
                    else ToastUtil.showToast(getActivity(), model.respmsg);
                }

                @Override
                public void onFail(String msg) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            });
        }
    }

    private void show(String total, String num, List<HistoryItem> list) {
        // The total gets a 元 suffix, so a total of 12.50 displays as 12.50元.
        amountView.setText(total + "元");
        numView.setText(num);
        items.clear();
        // A null list empties the rows instead of failing.
        if (list != null) items.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
