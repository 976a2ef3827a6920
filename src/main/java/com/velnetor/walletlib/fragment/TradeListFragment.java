/*
 * newInstance stores user, token, tab and mode in the arguments and onCreate reads them back, so
 * they survive recreation. onCreateView binds a RowAdapter to the details list, and
 * onActivityCreated fixes the request tag and makes the first load. loadData asks for page 1 of
 * the chosen tab and mode and, on success, replaces the list's contents and shows the empty notice
 * when nothing came back. refresh can change tab and mode at any time but reloads at once only
 * after the view exists. Answers that arrive after the fragment has left its activity are dropped.
 */
package com.velnetor.walletlib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.RowAdapter;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.TradeDetailList;
import com.velnetor.walletlib.http.model.TradeItemDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the trade history: all (0), incoming (1) or outgoing (2) trades, normal (0) or
 * frozen (1). Requests are tagged with the activity, so cancelling it stops them.
 */
public class TradeListFragment extends Fragment {

    private String userId;
    private String thirdToken;
    private int index;
    private int frozenMode;
    /**
     * Tag for the requests, set by refresh or else by the first onActivityCreated.
     */
    private Activity tagActivity;
    private ListView listView;
    private TextView noTradeView;
    /**
     * Final and shared with the adapter; loads change it in place, so the adapter's reference
     * stays valid.
     */
    private final List<TradeItemDetail> details = new ArrayList<>();
    private RowAdapter<TradeItemDetail> adapter;

    public static TradeListFragment newInstance(String userId, String thirdToken, int index, int frozenMode) {
        TradeListFragment fragment = new TradeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("thirdToken", thirdToken);
        bundle.putInt("index", index);
        bundle.putInt("frozenMode", frozenMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        thirdToken = bundle.getString("thirdToken");
        index = bundle.getInt("index");
        frozenMode = bundle.getInt("frozenMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrmf_w_fragment_trade_detail, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        noTradeView = (TextView) view.findViewById(R.id.tv_no_trade);
        // Each bind sets all four texts, since a recycled row still holds the previous trade's
        // values.
        adapter = new RowAdapter<TradeItemDetail>(R.layout.jrmf_w_item_trade_history, details) {
            @Override
            protected void bind(View convertView, TradeItemDetail item) {
                ((TextView) convertView.findViewById(R.id.tv_tradeType)).setText(item.tradeType);
                ((TextView) convertView.findViewById(R.id.tv_tradeTime)).setText(item.tradeTime);
                ((TextView) convertView.findViewById(R.id.tv_tradeMoney)).setText(item.tradeMoney);
                ((TextView) convertView.findViewById(R.id.tv_tradeState)).setText(item.tradeState);
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps an activity that refresh set before the view was created.
        if (tagActivity == null) {
            tagActivity = getActivity();
        }
        loadData();
    }

    /**
     * Shows the given tab and mode again; before the view exists, they are kept for its first load.
     */
    public void refresh(Activity activity, int index, int frozenMode) {
        this.tagActivity = activity;
        this.index = index;
        this.frozenMode = frozenMode;
        // listView is null before onCreateView; the stored values are then used by the load in
        // onActivityCreated.
        if (listView != null) {
            loadData();
        }
    }

    private void loadData() {
        // The page number is fixed at 1, so only the first page is requested.
        HttpManager.getTradeHistory(tagActivity, userId, thirdToken, index, 1, frozenMode, new OkHttpModelCallBack<TradeDetailList>() {
            @Override
            public void onSuccess(TradeDetailList model) {
                // A null activity means the fragment has detached, and getString and the views can
                // no longer be used.
                if (getActivity() == null) {
                    return;
                }
                if (model == null) {
                    ToastUtil.showToast(getActivity(), getString(R.string.jrmf_w_net_error_l));
                } else if (model.isSuccess()) {
                    // Clearing first makes each answer replace the list rather than add to it;
                    // null details leave it empty.
                    details.clear();
                    if (model.details != null) {
                        details.addAll(model.details);
                    }
                    adapter.notifyDataSetChanged();
                    // Example: zero trades shows the no-trade text; one or more hides it with
                    // GONE.
                    noTradeView.setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtil.showToast(getActivity(), model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            }
        });
    }
}
