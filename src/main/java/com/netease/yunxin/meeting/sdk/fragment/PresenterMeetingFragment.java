/*
 * Lays out a speaker view: one main user fills the middle container, and small user tiles sit in a
 * bottom row, with a top row for overflow. Small tiles get a fixed size, worked out in
 * onCreateView from the screen width. The main view's height is the screen height minus the title
 * bar and whichever rows are visible. Every add or remove updates row visibility and then resizes
 * the main view, so the main size follows the rows. A user's view is detached from its current
 * parent before it is placed anywhere, so it can move between the main slot and a row.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.iview.IPresenterMeetingFragmentView;
import com.netease.yunxin.meeting.sdk.presenter.MeetingFragmentPresenter;
import com.netease.yunxin.meeting.sdk.presenter.PresenterFragmentPresenter;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;
import com.netease.yunxin.meeting.sdk.rtc.mode.Size;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.ScreenUtil;

public class PresenterMeetingFragment extends MeetingBaseFragment implements IPresenterMeetingFragmentView {

    /**
     * Gap used when sizing small tiles: seven gaps come off the screen width before the rest is
     * split among the tiles of a row.
     */
    public static final int ITEM_INTERVAL_PADDING = ScreenUtil.dip2px(4);

    public static final String TAG = "PresenterMeetingFragment";

    /**
     * Set in onCreateView; addSmallUserUI and calculateMainItemSize read it whenever a row is
     * visible.
     */
    public Size smallItemSize;


    public LinearLayout llTopContainer;
    public LinearLayout llMainContainer;
    public LinearLayout llBottomContainer;


    /**
     * Added to the tile height to get the height each visible row takes away from the main view.
     */
    public static final int CONTAINER_VERTICAL_PADDING = ScreenUtil.dip2px(8);

    @Override
    public void addSmallUserUI(AVChatUserUI userUI) {
        if (userUI == null) {
            return;
        }
        // Detaching first lets a user who is already shown, as main or small, move here without
        // the view having two parents.
        removeUserFromUI(userUI);
        RelativeLayout rootView = userUI.getRootView();
        setSmallViewParam(rootView);
        // The bottom row fills first, up to PRESENTER_MAX_COUNT_EVERY_ROW tiles; only the overflow
        // goes to the top row.
        if (llBottomContainer.getChildCount() < Constant.PRESENTER_MAX_COUNT_EVERY_ROW) {
            llBottomContainer.addView(rootView);
            if (llBottomContainer.getVisibility() == View.GONE) {
                llBottomContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // The top row has its own cap of seven tiles, separate from the bottom row's limit.
            if (llTopContainer.getChildCount() >= 7) {
                // both containers are full, the view is not shown
                LogUtil.i(TAG, "too many small videos , uid : " + userUI.getUid());
            } else {
                llTopContainer.addView(rootView);
                if (llTopContainer.getVisibility() == View.GONE) {
                    llTopContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        tryReSizeMainUI();
    }

    @Override
    public void addUserToUI(AVChatUserUI userUI) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ne_fragment_presenter;
    }

    @Override
    public MeetingFragmentPresenter getMeetingPresenter() {
        return new PresenterFragmentPresenter(getActivity(), this);
    }

    @Override
    public void initView(View rootView) {
        llTopContainer = rootView.findViewById(R.id.ll_top_av_container);
        llMainContainer = rootView.findViewById(R.id.ll_main_av_container);
        llBottomContainer = rootView.findViewById(R.id.ll_bottom_av_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = super.onCreateView(inflater, container, savedInstanceState);
        smallItemSize = calculateSmallItemSize();
        return rootview;
    }

    @Override
    public void removeUserFromUI(AVChatUserUI userUI) {
        if (userUI == null) {
            return;
        }
        // Removing the view from whatever parent holds it lets one call serve the main slot and
        // both rows.
        ViewGroup parent = (ViewGroup) userUI.getRootView().getParent();
        if (parent != null) {
            parent.removeView(userUI.getRootView());
        }
        // Empty rows are hidden so that calculateMainItemSize stops reserving their height.
        if (llBottomContainer.getChildCount() == 0) {
            llBottomContainer.setVisibility(View.GONE);
        }
        if (llTopContainer.getChildCount() == 0) {
            llTopContainer.setVisibility(View.GONE);
        }
        tryReSizeMainUI();
    }


    @Override
    public void setMainUserToUI(AVChatUserUI userUI) {
        if (userUI == null) {
            return;
        }
        removeUserFromUI(userUI);
        // Only one main user is shown; any earlier main view is dropped before the new one is
        // added.
        llMainContainer.removeAllViews();
        // The size is worked out after removeUserFromUI has updated row visibility, so it matches
        // the rows as they stand now.
        Size size = calculateMainItemSize();
        View rootView = userUI.getRootView();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        llMainContainer.addView(rootView);
    }

    private Size calculateMainItemSize() {
        int topHeight;
        // Example: with tiles 200 px high and padding of 16 px, each visible row reserves 216 px.
        // With both rows visible on a 1920 px screen and a 150 px title bar, the main view gets
        // 1920 - 150 - 216 - 216 = 1338 px.
        if (llTopContainer.getVisibility() == View.VISIBLE) {
            topHeight = smallItemSize.height + CONTAINER_VERTICAL_PADDING;
        } else {
            topHeight = 0;
        }
        int bottomHeight;
        if (llBottomContainer.getVisibility() == View.VISIBLE) {
            bottomHeight = smallItemSize.height + CONTAINER_VERTICAL_PADDING;
        } else {
            bottomHeight = 0;
        }
        int mainHeight = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.getDimensionPixelSize(R.dimen.title_height) - topHeight - bottomHeight;
        int mainWidth = ScreenUtil.getScreenWidth(getContext());
        return new Size(mainWidth, mainHeight);
    }

    private Size calculateSmallItemSize() {
        // Example: a 1080 px screen with 12 px gaps leaves 1080 - 84 = 996 px. If
        // PRESENTER_MAX_COUNT_EVERY_ROW is 6, integer division gives 166 px per tile, and the
        // height is that width divided by VIDEO_SIZE_RATIO, truncated.
        int width = (ScreenUtil.getScreenWidth(getContext()) - (ITEM_INTERVAL_PADDING * 7)) / Constant.PRESENTER_MAX_COUNT_EVERY_ROW;
        Size smallItemSize = new Size(width, (int) (width / Constant.VIDEO_SIZE_RATIO));
        LogUtil.i(TAG, "screen width : " + ScreenUtil.getScreenWidth(getContext()) + ", screen height : " + ScreenUtil.getScreenHeight(getContext()) + ", small size : " + smallItemSize);
        return smallItemSize;
    }

    private void setSmallViewParam(View rootView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallItemSize.width, smallItemSize.height);
        // The margin is split between both sides, so two tiles next to each other are one full
        // margin apart.
        lp.leftMargin = ScreenUtil.getDimensionPixelSize(R.dimen.presenter_small_view_margin) / 2;
        lp.rightMargin = ScreenUtil.getDimensionPixelSize(R.dimen.presenter_small_view_margin) / 2;
        rootView.setLayoutParams(lp);
    }

    private void tryReSizeMainUI() {
        if (llBottomContainer.getChildCount() == 0) {
            llBottomContainer.setVisibility(View.GONE);
        }
        if (llTopContainer.getChildCount() == 0) {
            llTopContainer.setVisibility(View.GONE);
        }
        // Without a main view there is nothing to resize; row visibility has already been updated
        // above.
        if (llMainContainer.getChildCount() <= 0) {
            return;
        }
        View view = llMainContainer.getChildAt(0);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Size mainSize = calculateMainItemSize();
        // The layout params are changed in place, which does not re-lay out the view by itself.
        // requestLayout is therefore called, and only when the size actually changed.
        if (lp.width != mainSize.width || lp.height != mainSize.height) {
            lp.width = mainSize.width;
            lp.height = mainSize.height;
            view.requestLayout();
        }
    }
}
