/*
 * Stand-in for com.yanxuwen.dragview's DragViewActivity (the drag-to-close image viewer library, not
 * served by any registry here): a pager of DragFragment pages, one per item of the caller's
 * OnDataListener (page i is an instance of getListFragmentClass()[i], or of its last class, holding
 * getListData()[i]), opened at the given position. Back closes it when the listener allows it.
 */
package com.yanxuwen.dragview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class DragViewActivity extends FragmentActivity {

    public interface OnDataListener {
        ArrayList<View> getListView();

        ArrayList<Object> getListData();

        ArrayList<Class> getListFragmentClass();

        void onPageSelected(int position);

        boolean onBackPressed();

        void init();
    }

    private static OnDataListener sListener;
    private OnDataListener mListener;

    public static void startActivity(Activity activity, int position, OnDataListener listener) {
        sListener = listener;
        Intent intent = new Intent(activity, DragViewActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = sListener;
        if (mListener == null) {
            finish();
            return;
        }
        final ArrayList<Object> data = mListener.getListData();
        final ArrayList<Class> classes = mListener.getListFragmentClass();
        // This is a plain ViewPager with no drag-to-close gesture, unlike the library. getListView
        // is never read here, and back closes the screen only when the listener's onBackPressed
        // returns true.
        ViewPager pager = new ViewPager(this);
        pager.setId(android.R.id.list);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                try {
                    DragFragment f = (DragFragment) classes.get(Math.min(position, classes.size() - 1)).newInstance();
                    f.data = data.get(position);
                    return f;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public int getCount() {
                return data.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mListener.onPageSelected(position);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        mListener.init();
    }

    @Override
    public void onBackPressed() {
        if (mListener.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
