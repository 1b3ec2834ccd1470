/*
 * A ViewPager that only inflates from XML, plus a listener type that adds nothing to ViewPager's
 * own.
 */
package com.netease.yunxin.meeting.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 画廊模式的分页容器，页面由 PagerAdapter 在需要时创建
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Implementers can be passed anywhere ViewPager expects its own page change listener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
