/*
 * Shows the wallet's transaction history as three swipeable pages, all, in and out, each a
 * TradeListFragment built from the user id, token, a page index of 0 to 2 and a frozen-mode flag.
 * initView binds the views, and initData builds the fragments in page order and sizes the
 * indicator line to one tab's share of the screen width. Page callbacks then slide the line,
 * recolour the tab labels and refresh the page just selected. frozenMode is shared state: the
 * title bar's right icon flips it between 0 and 1, and each later refresh passes the current
 * value, so a page picks it up when it is next selected.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.adapter.FragmentListAdapter;
import com.velnetor.walletlib.fragment.TradeListFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView allTab, inTab, outTab;
    private ImageView tabLine;
    private LinearLayout allTabLayout, inTabLayout, outTabLayout;
    private ViewPager viewPager;
    private ImageView freezeIcon;

    private TradeListFragment allFragment;
    private TradeListFragment inFragment;
    private TradeListFragment outFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;

    /**
     * Width of one tab in pixels, set by updateTabLine; it stays 0 until that runs, which would
     * pin the indicator line at the left edge.
     */
    private int tabWidth;
    /**
     * Last position reported by onPageSelected, starting at 0; the freeze toggle uses it to pick
     * which fragment to refresh.
     */
    private int currentPage;
    /**
     * 0 for the normal list and 1 once the freeze icon is toggled; both fragment creation and each
     * refresh receive the current value.
     */
    private int frozenMode = 0;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TradeHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_trade_history;
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        allTabLayout.setOnClickListener(this);
        inTabLayout.setOnClickListener(this);
        outTabLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        freezeIcon.setOnClickListener(this);
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        allTab = (TextView) findViewById(R.id.tv_all);
        inTab = (TextView) findViewById(R.id.tv_in);
        outTab = (TextView) findViewById(R.id.tv_out);
        tabLine = (ImageView) findViewById(R.id.id_tab_line_iv);
        allTabLayout = (LinearLayout) findViewById(R.id.ll_all);
        inTabLayout = (LinearLayout) findViewById(R.id.ll_in);
        outTabLayout = (LinearLayout) findViewById(R.id.ll_out);
        freezeIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle bundle) {

        titleBar.setTitle(getString(R.string.jrmf_w_detail_title));
        // The freeze icon appears only when the stored "freezeExist" flag is true; if the flag was
        // never stored, the default false hides it.
        if (SPManager.getInstance().getBoolean(this, "freezeExist", false)) {
            freezeIcon.setVisibility(View.VISIBLE);
        } else {
            freezeIcon.setVisibility(View.GONE);
        }

        // The third argument equals the page position, and all three fragments start with the
        // current frozenMode, which is 0 here.
        allFragment = TradeListFragment.newInstance(userId, thirdToken, 0, frozenMode);
        inFragment = TradeListFragment.newInstance(userId, thirdToken, 1, frozenMode);
        outFragment = TradeListFragment.newInstance(userId, thirdToken, 2, frozenMode);

        // Insertion order defines the page positions, so it must match the indices used in onClick
        // and onPageSelected: 0 all, 1 in, 2 out.
        fragments.add(allFragment);
        fragments.add(inFragment);
        fragments.add(outFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // This runs after the list is filled because it divides by the fragment count, and an
        // empty list would divide by zero.
        updateTabLine();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.ll_all) {
            viewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.ll_in) {
            viewPager.setCurrentItem(1);
        } else if (view.getId() == R.id.ll_out) {
            viewPager.setCurrentItem(2);
        } else if (view.getId() == R.id.titleBar_tv_right) {
            //显示冻结明细
            if (!NoDoubleClickUtils.isDoubleClick()) {
                if (pagerAdapter != null) {
                    // Work tied to this activity is cancelled before the mode flips, so the
                    // refresh that follows starts its own load.
                    OkHttpWork.getInstance().cancel(this);
                    if (0 == frozenMode) {
                        frozenMode = 1;
                        titleBar.setTitle(getString(R.string.jrmf_w_detail_title_freeze));
                    } else {
                        frozenMode = 0;
                        titleBar.setTitle(getString(R.string.jrmf_w_detail_title));
                    }

                    // Only the visible page is refreshed here; the other two receive the new mode
                    // when onPageSelected refreshes them on selection.
                    TradeListFragment currentFragment = (TradeListFragment) pagerAdapter.getItem(currentPage);
                    currentFragment.refresh(this, currentPage, frozenMode);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLine
                .getLayoutParams();
        // The swipe offset is scaled down by the page count so the line moves one tab width per
        // full page. On a 1080 px screen with three pages, tabWidth is 360, and halfway from page
        // 1 (offset 540) gives 360 + 540 / 3 = 540.
        layoutParams.leftMargin = tabWidth * position + positionOffsetPixels
                / fragments.size();
        tabLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection reloads that page with the current frozenMode, which is how mode changes
        // reach pages that were off screen.
        currentPage = position;
        TradeListFragment currentFragment = (TradeListFragment)
                pagerAdapter.getItem(currentPage);
        currentFragment.refresh(this, currentPage, frozenMode);
        // All three labels are first set to grey, so only the label for the selected position ends
        // up highlighted.
        resetTabColors();
        if (position == 0) {
            allTab.setTextColor(getResources().getColor(R.color.jrmf_b_title_bar_color));
        } else if (position == 1) {
            inTab.setTextColor(getResources().getColor(R.color.jrmf_b_title_bar_color));
        } else if (position == 2) {
            outTab.setTextColor(getResources().getColor(R.color.jrmf_b_title_bar_color));
        }
    }

    private void updateTabLine() {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Integer division leaves any remainder unused; 1080 / 3 gives 360, while 1081 / 3 also
        // gives 360.
        tabWidth = screenWidth / fragments.size();
        layoutParams.width = tabWidth;
        tabLine.setLayoutParams(layoutParams);
    }

    private void resetTabColors() {
        allTab.setTextColor(getResources().getColor(R.color.jrmf_w_color_959595));
        inTab.setTextColor(getResources().getColor(R.color.jrmf_w_color_959595));
        outTab.setTextColor(getResources().getColor(R.color.jrmf_w_color_959595));
    }
}
