/*
 * Hosts two tabs of RpListFragment, told apart by an "index" argument of 0 or 1, inside the
 * fl_container view. The userId and thirdToken from the launch bundle are copied into each tab's
 * arguments. Tab clicks lazily create the tab's fragment, then hide the current one and add or
 * show the target, so each tab keeps its state while hidden. currentFragment tracks the visible
 * tab and must be set by initData before any switch.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.fragment.RpListFragment;

public class MyRpActivity extends BaseActivity {

    private Fragment currentFragment;

    private LinearLayout inLayout;
    private LinearLayout outLayout;
    private ImageView leftLine;
    private ImageView rightLine;
    private TextView inText;
    private TextView outText;
    private String userId;
    private String thirdToken;
    private RpListFragment inFragment;
    private RpListFragment outFragment;


    /**
     * Packs both values under the keys that initData reads back; null values are stored as-is.
     */
    public static void start(Activity activity, String userId, String thirdToken) {
        Intent intent = new Intent(activity, MyRpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("thirdToken", thirdToken);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_my_rp;
    }

    @Override
    public void initView() {
        inLayout = (LinearLayout) findViewById(R.id.ll_in);
        outLayout = (LinearLayout) findViewById(R.id.ll_out);
        inText = (TextView) findViewById(R.id.tv_in);
        outText = (TextView) findViewById(R.id.tv_out);
        leftLine = (ImageView) findViewById(R.id.id_tab_left_line);
        rightLine = (ImageView) findViewById(R.id.id_tab_right_line);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        inLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        actionBarView.setTitle("我的红包");
        // With no bundle, userId and thirdToken stay null, and the tab fragments then receive null
        // for both.
        if (bundle != null) {
            thirdToken = bundle.getString("thirdToken");
            userId = bundle.getString("userId");
        }

        // Tab 0 is built and shown up front; tab 1 is only built on its first click. A recreated
        // screen takes back the tabs the fragment manager has restored (tagged with their index,
        // all shown again) and shows tab 0, as on a first start.
        inFragment = (RpListFragment) getSupportFragmentManager().findFragmentByTag("0");
        outFragment = (RpListFragment) getSupportFragmentManager().findFragmentByTag("1");
        if (inFragment == null) {
            inFragment = createFragment(0);
            addFragment(inFragment);
        } else {
            currentFragment = inFragment;
            // outFragment only exists here if tab 1 was opened before the screen was recreated;
            // hiding it leaves tab 0 as the only visible one.
            if (outFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(outFragment).commit();
            }
            updateTabState(0);
        }
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.ll_in) {
            // Normally already set by initData, so this only builds a fragment when it is somehow
            // missing.
            if (inFragment == null) {
                inFragment = createFragment(0);
            }
            switchFragment(inFragment);
            updateTabState(0);
        } else if (id == R.id.ll_out) {
            if (outFragment == null) {
                outFragment = createFragment(1);
            }
            switchFragment(outFragment);
            updateTabState(1);
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Index 0 highlights the first tab and shows its underline; any other value highlights the
     * second.
     */
    private void updateTabState(int index) {
        if (index == 0) {
            inText.setTextColor(getResources().getColor(R.color.jrmf_rp_title_bar));
            outText.setTextColor(getResources().getColor(R.color.color_959595));
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.INVISIBLE);
        } else {
            inText.setTextColor(getResources().getColor(R.color.color_959595));
            outText.setTextColor(getResources().getColor(R.color.jrmf_rp_title_bar));
            leftLine.setVisibility(View.INVISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "index" argument is read back by switchFragment to tag the fragment, so it must match
     * the tab number.
     */
    private RpListFragment createFragment(int index) {
        RpListFragment listFragment = new RpListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("thirdToken", thirdToken);
        bundle.putString("userId", userId);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    private void addFragment(Fragment fragment) {
        // The tag is fixed at "0" because this is only called for tab 0, and that tag is what
        // initData looks up after recreation.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, "0").commit();
        currentFragment = fragment;
        updateTabState(0);
    }

    private void switchFragment(Fragment targetFragment) {
        // Clicking the tab already shown runs no transaction. currentFragment must be non-null
        // here, or the hide call has no fragment to act on.
        if (currentFragment != targetFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!targetFragment.isAdded()) {
                // Tagging by index, for example "1" for tab 1, lets initData find this fragment
                // again with findFragmentByTag.
                transaction.hide(currentFragment).add(R.id.fl_container, targetFragment,
                        String.valueOf(targetFragment.getArguments().getInt("index"))).commit();
            } else {
                transaction.hide(currentFragment).show(targetFragment).commit();
            }
            // Updated after committing, so the next switch hides this fragment.
            currentFragment = targetFragment;
        }
    }
}
