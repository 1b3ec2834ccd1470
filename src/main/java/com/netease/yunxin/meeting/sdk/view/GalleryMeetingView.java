/*
 * Arranges a list of video views as a paged grid inside a LazyViewPager. Every add or remove calls
 * refreshChildView, which cuts the list into consecutive pages of mOtherViewPageSize views. It
 * builds a new vertical LinearLayout of horizontal rows for each page and hands all pages to the
 * adapter. Tile size is computed per page from the screen size, keeping a 16:9 ratio and fitting
 * the screen's width or, if that overflows, its height. Selecting a page updates mCurrentPage, the
 * "current/total" label and the optional listener. Each rebuild reuses the same video views, so
 * they are detached from their old rows before being added again.
 */
package com.netease.yunxin.meeting.sdk.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.rtc.mode.Size;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryMeetingView extends LinearLayout {
    public final String TAG = "GalleryMeetingView";

    /**
     * Spacing between tiles. Each tile gets half of it on every side, so two neighbours end up a
     * full ITEM_MARGIN apart.
     */
    public final int ITEM_MARGIN = ScreenUtil.getDimensionPixelSize(R.dimen.gallery_child_view_padding);
    public final int CONTAINER_PADDING = ScreenUtil.getDimensionPixelSize(R.dimen.gallery_child_view_padding);

    /**
     * Subtracted from the screen height when deciding whether the rows fit vertically.
     */
    public final int TITLE_HEIGHT = ScreenUtil.getDimensionPixelSize(R.dimen.title_height);

    /**
     * 小标签尺寸因子，标签宽除以高，16:9 比例
     */
    private static final float SMALL_ITEM_FACTOR = 1.7777778F;

    /**
     * Ordered source of all tiles. Pages take consecutive slices of it, so list order is on-screen
     * order.
     */
    public List<View> mChildVideoViewList = new ArrayList<>();

    public LazyViewPager mViewPager;
    public TextView mPageTV;

    /**
     * Set on each refresh from the number of built pages.
     */
    public int mTotalPageCount;
    /**
     * Zero-based index of the selected page, written only in onPageSelected.
     */
    public int mCurrentPage;

    public GalleryPagerAdapter mGalleryPagerAdapter;

    public OnPageChangeListener mOnPageChangeListener;

    public GalleryMeetingView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryMeetingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryMeetingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.ne_gallery_meeting_view, this);
        initView();
    }

    /**
     * 计算小组件尺寸
     *
     * @param totalCount 小组件总数
     * @return 小组件尺寸
     */
    private Size calculateSmallItemSize(int totalCount) {
        // Sizes tiles to the screen width first. If the stacked rows plus spacing would be taller
        // than the screen height minus TITLE_HEIGHT, it recomputes from the height instead, so
        // tiles never overflow vertically. For example, 4 tiles give 2 per row and 2 rows.
        int rowChildCount = getPagerViewRowChildCount(totalCount);
        int rowCount = getPagerViewRowCount(totalCount);
        Size size = calculateSmallItemSizeBaseWidth(rowChildCount);
        int totalHeight = size.height * rowCount + (rowCount - 1) * CONTAINER_PADDING;
        if (totalHeight + ITEM_MARGIN * 2 > ScreenUtil.getScreenHeight(getContext()) - TITLE_HEIGHT) {
            size = calculateSmallItemSizeBaseHeight(totalCount);
            LogUtil.i(TAG, "calculateSmallItemSize base height");
        }
        LogUtil.i(TAG, "screen width : " + ScreenUtil.getScreenWidth(getContext()) + ", " +
                "screen height : " + ScreenUtil.getScreenHeight(getContext()) + ", " +
                "totalCount : " + totalCount + ", " +
                "small size : " + size);
        return size;
    }

    /**
     * 基于高度计算小组件的尺寸（保证不会纵向溢出）
     *
     * @param totalCount 小组件总数
     * @return 小组件尺寸
     */
    private Size calculateSmallItemSizeBaseHeight(int totalCount) {
        int rowCount = getPagerViewRowCount(totalCount);
        // With 3 rows the height is (screen height - TITLE_HEIGHT - 2*ITEM_MARGIN -
        // 2*CONTAINER_PADDING) / 3. The width is that height times 16/9, truncated to an int.
        int height = (ScreenUtil.getScreenHeight(getContext()) - TITLE_HEIGHT - (rowCount - 1) * ITEM_MARGIN - CONTAINER_PADDING * 2) / rowCount;
        int width = (int) (height * SMALL_ITEM_FACTOR);
        return new Size(width, height);
    }

    /**
     * 基于宽度计算小组件的尺寸（保证不会横向溢出）
     *
     * @param rowChildCount 每行小组件个数
     * @return 小组件尺寸
     */
    private Size calculateSmallItemSizeBaseWidth(int rowChildCount) {
        // On a 1080 px screen with both spacings at 10 px and 3 tiles per row, the width is (1080
        // - 20 - 20) / 3 = 346. The height is then 346 / 1.7777778 = 194.6, truncated to 194.
        int width = (ScreenUtil.getScreenWidth(getContext()) - (rowChildCount - 1) * ITEM_MARGIN - CONTAINER_PADDING * 2) / rowChildCount;
        int height = (int) (width / SMALL_ITEM_FACTOR);
        return new Size(width, height);
    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mPageTV = findViewById(R.id.tv_page);
        mGalleryPagerAdapter = new GalleryPagerAdapter();
        mViewPager.setAdapter(mGalleryPagerAdapter);
        mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page, refreshes the label and forwards the page plus mTotalPageCount
                // to the listener, if one is set.
                mCurrentPage = position;
                refreshPageNum();
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(mCurrentPage, mTotalPageCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reset from Constant.GALLERY_PAGE_MAX_COUNT at the start of every refreshChildView. The
     * paging methods divide by it, so they must only run after it has been set.
     */
    public int mOtherViewPageSize;

    /**
     * 计算每页小组件的个数
     *
     * @param index 页数
     * @return 该页小组件个数
     */
    private int getOtherPagerViewSize(int index) {
        // Full pages get mOtherViewPageSize views, the last partial page gets the remainder, and
        // an index past the last page gets 0. With 10 views and a page size of 4, the pages hold
        // 4, 4 and 2.
        if (index >= getPageCount()) {
            LogUtil.e(TAG, "getPagerViewSize but index = " + index + " >= pageCount = " + getPageCount());
            return 0;
        }
        if (index < getTotalOtherChildCount() / mOtherViewPageSize) {
            if (getTotalOtherChildCount() % mOtherViewPageSize > 0) {
                return mOtherViewPageSize;
            } else {
                return mOtherViewPageSize;
            }
        } else {
            if (getTotalOtherChildCount() % mOtherViewPageSize > 0) {
                return getTotalOtherChildCount() % mOtherViewPageSize;
            } else {
                return 0;
            }
        }
    }

    private int getPageCount() {
        // Ceiling division: 10 views at 4 per page make 2 + 1 = 3 pages, 8 views make 2 pages, and
        // 0 views make 0 pages.
        return getTotalOtherChildCount() / mOtherViewPageSize + (getTotalOtherChildCount() % mOtherViewPageSize > 0 ? 1 : 0);
    }

    /**
     * 按照页数获取每页对应的 childView
     *
     * @param index 页数
     * @return 该页的 childView 列表
     */
    private List<View> getPageViewOtherChildByIndex(int index) {
        // In the 10-view example, page 2 covers list indices 8 to 10 (end exclusive). The returned
        // subList is backed by mChildVideoViewList, which is why the caller copies it at once.
        int fromIndex = index * mOtherViewPageSize;
        int toIndex = index * mOtherViewPageSize + getOtherPagerViewSize(index);
        LogUtil.e(TAG, "getPageViewOtherChildByIndex + totalOtherChildCount = " + getTotalOtherChildCount() +
                ", fromIndex = " + fromIndex + ", toIndex = " + toIndex);
        return mChildVideoViewList.subList(fromIndex, toIndex);
    }

    /**
     * Every page is built eagerly on each refresh, not only when the pager asks for it.
     */
    private List<ViewGroup> getPageViews() {
        List<ViewGroup> viewList = new ArrayList<>();
        for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {
            viewList.add(getPagerViewByIndex(pageIndex));
        }
        return viewList;
    }

    private LinearLayout getPagerViewByIndex(int index) {
        LinearLayout pagerLayout = new LinearLayout(getContext());
        pagerLayout.setGravity(Gravity.CENTER_VERTICAL);
        pagerLayout.setOrientation(LinearLayout.VERTICAL);
        // Half the container padding here plus each tile's half margins frame the grid.
        pagerLayout.setPadding(CONTAINER_PADDING / 2, CONTAINER_PADDING / 2, CONTAINER_PADDING / 2, CONTAINER_PADDING / 2);

        final List<View> otherChildViewList = getPageViewOtherChildByIndex(index);

        List<View> viewList = new ArrayList<>(otherChildViewList);
        Size smallItemSize = calculateSmallItemSize(viewList.size());

        int rowChildCount = getPagerViewRowChildCount(viewList.size());
        // Full rows are added first, then any remainder as a shorter row. For example, 5 tiles
        // with 3 columns give 1 full row of 3 followed by a row of 2.
        int rowCount = viewList.size() / rowChildCount;
        for (int row = 0; row < rowCount; row++) {
            List<View> subRowList = viewList.subList(row * rowChildCount, (row + 1) * rowChildCount);
            pagerLayout.addView(getRowContainerView(subRowList, smallItemSize), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (viewList.size() % rowChildCount > 0) {
            List<View> subRowList = viewList.subList(rowCount * rowChildCount, viewList.size());
            pagerLayout.addView(getRowContainerView(subRowList, smallItemSize), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return pagerLayout;
    }

    /**
     * Columns per page: 1 for a single tile, 2 for 2 to 4, 3 for 5 to 9, 4 for 10 to 16, and 0 for
     * an empty page or more than 16 tiles.
     */
    private int getPagerViewRowChildCount(int size) {
        switch (size) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 3:
            case 4:
                return 2;
            default:
                if (size <= 4) {
                    return 2;
                }
                if (size <= 9) {
                    return 3;
                }
                if (size <= 16) {
                    return 4;
                }
                return 0;
        }
    }

    /**
     * 获取每页的行数
     *
     * @param size 该页小组件个数
     * @return 行数
     */
    private int getPagerViewRowCount(int size) {
        if (size == 0) {
            return 0;
        }
        // Ceiling of size divided by the column count: 5 tiles in 3 columns need 2 rows, and 10
        // tiles in 4 columns need 3.
        int count = size / getPagerViewRowChildCount(size);
        if (size % getPagerViewRowChildCount(size) > 0) {
            count++;
        }
        return count;
    }

    private ViewGroup getRowContainerView(List<View> rowSubViewList, Size smallItemSize) {
        //创建每一行的 view
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        //添加 view 到 view 中
        if (rowSubViewList != null && smallItemSize != null) {
            for (View view : rowSubViewList) {
                // Every tile on a page gets the same fixed size from calculateSmallItemSize.
                LayoutParams layoutParams = new LayoutParams(smallItemSize.width, smallItemSize.height);
                layoutParams.leftMargin = ITEM_MARGIN / 2;
                layoutParams.topMargin = ITEM_MARGIN / 2;
                layoutParams.rightMargin = ITEM_MARGIN / 2;
                layoutParams.bottomMargin = ITEM_MARGIN / 2;
                // A view can have only one parent, and after a rebuild the tiles still sit in the
                // previous page's rows. Without detaching them, addView would throw
                // IllegalStateException.
                removeParentView(view);
                linearLayout.addView(view, layoutParams);
            }
        }
        return linearLayout;
    }

    /**
     * 从父控件中移除
     *
     * @param v 子控件
     */
    private void removeParentView(View v) {
        if (v == null) {
            return;
        }
        // The cast assumes the current parent is a ViewGroup.
        ViewGroup viewParent = (ViewGroup) v.getParent();
        if (viewParent != null) {
            viewParent.removeView(v);
        }
    }

    private int getTotalOtherChildCount() {
        return mChildVideoViewList.size();
    }

    /**
     * 添加视频视图
     *
     * @param toFirst 是否添加到最前面
     */
    public void addVideoView(View videoView, boolean toFirst) {
        // A view already in the list is not added twice, but the grid is still rebuilt. With
        // toFirst set, the view goes to index 0 and becomes the first tile on page 0.
        if (mChildVideoViewList.contains(videoView)) {
            LogUtil.d(TAG, "addVideoView but mChildVideoViewList contains videoView");
        } else {
            if (toFirst) {
                mChildVideoViewList.add(0, videoView);
            } else {
                mChildVideoViewList.add(videoView);
            }
        }
        refreshChildView();
    }

    /**
     * 根据数据刷新控件
     */
    public void refreshChildView() {
        // Rebuilds every page from scratch. The page label is shown only when there is more than
        // one page, and mCurrentPage is left as it was.
        mOtherViewPageSize = Constant.GALLERY_PAGE_MAX_COUNT;
        List<ViewGroup> pageList = getPageViews();
        if (pageList != null) {
            mTotalPageCount = pageList.size();
            if (pageList.size() > 1) {
                mPageTV.setVisibility(View.VISIBLE);
                refreshPageNum();
            } else {
                mPageTV.setVisibility(View.INVISIBLE);
            }
            mGalleryPagerAdapter.setPageList(pageList);
        }
    }

    /**
     * 刷新页码
     */
    private void refreshPageNum() {
        // The label is one-based: mCurrentPage 0 of 3 pages reads "1/3".
        mPageTV.setText((mCurrentPage + 1) + "/" + mTotalPageCount);
    }

    /**
     * 移除视频视图
     */
    public void removeVideoView(View videoView) {
        // Removing a view that isn't in the list only logs, and the grid is rebuilt either way.
        if (mChildVideoViewList.contains(videoView)) {
            mChildVideoViewList.remove(videoView);
        } else {
            LogUtil.d(TAG, "removeVideoView but mChildVideoViewList not contains videoView");
        }
        refreshChildView();
    }

    /**
     * PageLayout 适配器
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        public List<ViewGroup> mPagerList;

        @Override
        public int getCount() {
            return mPagerList == null ? 0 : mPagerList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager discard and re-create every page on
            // notifyDataSetChanged. This is needed because setPageList supplies entirely new page
            // objects.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page ViewGroup itself is the key object, which isViewFromObject matches by
            // identity.
            ViewGroup viewGroup = mPagerList.get(position);
            container.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Swaps in the freshly built pages and notifies the pager so it re-instantiates them.
         */
        public void setPageList(List<ViewGroup> pageList) {
            mPagerList = pageList;
            notifyDataSetChanged();
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int currentPage, int totalPage);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * 翻页
     *
     * @param isNext 是否翻下一页
     */
    public void turnPage(boolean isNext) {
        int position;
        if (isNext) {
            // Next adds one while mCurrentPage < mTotalPageCount + 1, and previous stops at page
            // 0. This method never writes mCurrentPage; it changes only in onPageSelected.
            position = mCurrentPage < (mTotalPageCount + 1) ? mCurrentPage + 1 : mCurrentPage;
        } else {
            position = mCurrentPage > 0 ? mCurrentPage - 1 : mCurrentPage;
        }
        mViewPager.setCurrentItem(position);
    }
}
