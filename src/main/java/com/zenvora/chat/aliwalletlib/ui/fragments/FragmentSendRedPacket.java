/*
 * Lists the red packets the current user has sent, built the same way as the received list. The
 * view is inflated and wired once, the records are fetched again on each onCreateView, and tapping
 * a row opens the detail page for that record's order number. It reuses the received-list layout,
 * passes 1 to the adapter, requests the "send" type and shows no loading dialog while waiting.
 */
package com.zenvora.chat.aliwalletlib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.AliRpRecordListData;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.aliwalletlib.ui.adapter.AliRpRecordAdapter;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;

import java.util.List;

public class FragmentSendRedPacket extends Fragment {
    private static final String TAG = "FragmentGetRedPacket";
    private View mVRoot = null;
    private ListView lv;
    private AliRpRecordAdapter aliRpRecordAdapter;
    private List<AliRpRecordListData.DataBean> dataBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mVRoot == null) {
            // Inflated once with no parent and reused on later onCreateView calls; the layout
            // resource is shared with FragmentGetRedPacket.
            mVRoot = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_get_red_packet, null);
            initView();
        }
        initData();
        return mVRoot;
    }

    private void initView() {
        lv = mVRoot.findViewById(R.id.lv);
        aliRpRecordAdapter = new AliRpRecordAdapter(getActivity(),1);
        lv.setAdapter(aliRpRecordAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions line up with dataBeans because the callback gives the field and the
                // adapter the same list.
                AliRpRecordListData.DataBean dataBean = dataBeans.get(position);
                AliRpDetailActivity.enterAliRpDetailPage(getActivity(),dataBean.getOut_order_no(),true);
            }
        });
    }

    private void initData() {
        //type 	send:已发红包 receive:已收红包
        RedPackageManager.getRedPackageRecord(PreferencesUtil.getUserAccount(), "send", new RedPackageManager.OnGetAliRpRecordListCallback() {
            @Override
            public void onCallback(List<AliRpRecordListData.DataBean> dataBeans) {
                // The request is asynchronous, so the adapter is touched only while the fragment
                // is still attached.
                if (isAdded()) {
                    FragmentSendRedPacket.this.dataBeans = dataBeans;
                    aliRpRecordAdapter.setData(dataBeans);
                }
            }
        });
    }
}
