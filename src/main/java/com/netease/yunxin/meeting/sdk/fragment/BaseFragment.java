/*
 * Fixes how fragments set up their views. Each subclass gives a layout id. onCreateView inflates
 * that layout without attaching it to the container, then passes the inflated root to initView so
 * the subclass can look up its child views.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        if (rootView != null) {
            initView(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
