/*
 * Stand-in for com.yanxuwen.dragview's DragFragment (the drag-to-close image viewer library, not
 * served by any registry here): one page of DragViewActivity. The page sets its layout with
 * setContentView before super.onCreate, which inflates it into view and calls initView and init;
 * data is the page's item, set by DragViewActivity.
 */
package com.yanxuwen.dragview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DragFragment extends Fragment {

    /** Status given to onDragStatus while the page rests, not dragged. */
    public static final int STATUS_NORMAL = 0;

    public Object data;
    public View view;
    private int layoutRes;

    public void setContentView(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract View getDragView();

    public abstract void initView();

    public abstract void init();

    public abstract void onDragStatus(int status);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        initView();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        onDragStatus(STATUS_NORMAL);
        return view;
    }
}
