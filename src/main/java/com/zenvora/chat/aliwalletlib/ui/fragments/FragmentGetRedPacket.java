/*
 * Lists the red packets the current user has received. onCreateView inflates the layout only the
 * first time, caching it in mVRoot and wiring the list in initView. It calls initData on every
 * call, so each new view creation fetches the records again. initData shows a loading dialog and
 * requests the "receive" records for the stored account. The callback closes the dialog and, while
 * the fragment is still added, stores the list and hands it to the adapter. Tapping a row opens
 * the detail page for that record's order number.
 */
package com.zenvora.chat.aliwalletlib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.AliRpRecordListData;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.aliwalletlib.ui.adapter.AliRpRecordAdapter;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;

import java.util.List;

public class FragmentGetRedPacket extends Fragment {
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
            // Inflated once with no parent; later onCreateView calls return this same view instead
            // of inflating again.
            mVRoot = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_get_red_packet, null);
            initView();
        }
        initData();
        return mVRoot;
    }

    private void initView() {
        lv = mVRoot.findViewById(R.id.lv);
        // FragmentSendRedPacket builds the same adapter class with 1, and this mode argument is
        // where the two adapters differ.
        aliRpRecordAdapter = new AliRpRecordAdapter(getActivity(),0);
        lv.setAdapter(aliRpRecordAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position indexes straight into dataBeans because the callback gives the
                // field and the adapter the same list.
                AliRpRecordListData.DataBean dataBean = dataBeans.get(position);
                AliRpDetailActivity.enterAliRpDetailPage(getActivity(),dataBean.getOut_order_no(),true);
            }
        });
    }

    private void initData() {
        // This dialog is closed inside the callback, on the activity it was shown on, even when the
        // fragment has been detached by then.
        final FragmentActivity activity = getActivity();
        DialogDisplay.getInstance().dialogLoading(activity,getString(R.string.jrmf_w_loading),null);
        //type 	send:已发红包 receive:已收红包
        RedPackageManager.getRedPackageRecord(PreferencesUtil.getUserAccount(), "receive", new RedPackageManager.OnGetAliRpRecordListCallback() {
            @Override
            public void onCallback(List<AliRpRecordListData.DataBean> dataBeans) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // The request is asynchronous; isAdded guards against touching the adapter after
                // the fragment has been detached.
                if (isAdded()) {
                    // Kept in a field so the click listener can map a row position back to its
                    // record.
                    FragmentGetRedPacket.this.dataBeans = dataBeans;
                    aliRpRecordAdapter.setData(dataBeans);
                }
            }
        });
    }
}
