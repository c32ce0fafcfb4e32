/*
 * A RecyclerView that wraps whatever adapter it is given, so that position 0 is a header TextView
 * whose height follows the user's pull. It reports refresh and load-more requests to one
 * LoadingListener. Touch handling drives the header and mRefreshing, a scroll listener drives
 * mLoadingMore, and the caller clears both through refreshComplete or loadMoreComplete. The empty
 * and no-network views belong to the caller's layout, and updateEmpty switches them and the list
 * itself after every data change.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;

/**
 * List of the list screens: row 0 is a pull-to-refresh header (pull down at the top, let go),
 * scrolling to the end asks for more, and the screen's empty / no-network views replace the list.
 */
public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * This view type is reserved for the header row. The inner adapter's own view types pass
     * through unchanged.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private final TextView mHeader;
    private final int mRefreshHeight;
    private LoadingListener mListener;
    private Adapter mInner;
    private View mEmptyView, mNoNetworkView;
    private boolean mCanRefresh = true, mRefreshing, mLoadingMore;
    /**
     * The raw Y of the touch where a pull started, or -1 while no pull is being tracked.
     */
    private float mDownY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = getResources().getDimensionPixelSize(R.dimen.base_refresh_header_height);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.base_refreshing);
        // A height of 0 keeps the header row invisible until a pull or a refresh gives it height.
        mHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                // Load-more fires only when scrolling stops at the bottom of a list that can also
                // scroll up, so a list that fits on screen never asks for more. The flag blocks
                // repeat requests until loadMoreComplete or refreshComplete runs.
                if (state == SCROLL_STATE_IDLE && !canScrollVertically(1) && canScrollVertically(-1)
                        && mListener != null && !mLoadingMore && !mRefreshing) {
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public int getHeaderCount() {
        // This becomes 1 once an adapter is set, matching the header row that the wrapper adds at
        // position 0.
        return mInner == null ? 0 : 1;
    }

    public View getNoNetworkView() {
        return mNoNetworkView;
    }

    public void setNoNetworkView(View view) {
        mNoNetworkView = view;
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
        updateEmpty();
    }

    public void showNoNetwork(boolean show) {
        if (mNoNetworkView != null) mNoNetworkView.setVisibility(show ? VISIBLE : GONE);
        updateEmpty();
    }

    private void updateEmpty() {
        boolean noNetwork = mNoNetworkView != null && mNoNetworkView.getVisibility() == VISIBLE;
        if (mEmptyView != null) {
            // The inner adapter's count is used rather than the wrapper's, because the header
            // keeps the wrapper's count at 1 or more. With no adapter set, the list counts as
            // empty.
            mEmptyView.setVisibility(!noNetwork && (mInner == null || mInner.getItemCount() == 0) ? VISIBLE : GONE);
        }
        // While the no-network view shows, the list itself is gone and the empty view is hidden as
        // well.
        setVisibility(noNetwork ? GONE : VISIBLE);
    }

    public void refreshComplete() {
        mRefreshing = false;
        // Both flags are cleared, so refreshComplete also unblocks load-more.
        mLoadingMore = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Dragging back above the start point gives a negative height, which is clamped to 0.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches skip the pull logic while a refresh runs, when refresh is turned off, or when
        // there is no listener.
        if (mCanRefresh && !mRefreshing && mListener != null) {
            int action = e.getActionMasked();
            // A pull starts only when the list is at its top. While the list can still scroll up,
            // mDownY stays -1 and each move checks again, so a pull can begin mid-gesture once the
            // list reaches the top.
            if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && mDownY < 0)) {
                mDownY = canScrollVertically(-1) ? -1 : e.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // The header grows at half the finger distance, so a 300 px drag gives a 150 px
                // header. The cast to int happens before the division.
                setHeaderHeight((int) (e.getRawY() - mDownY) / 2);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A refresh starts only if half the drag distance reached the header's set height;
                // with a 120 px height, the finger must have moved 240 px down. The header then
                // stays at that height until refreshComplete, or collapses to 0 if no refresh
                // started.
                mRefreshing = mDownY >= 0 && (e.getRawY() - mDownY) / 2 >= mRefreshHeight;
                setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
                mDownY = -1;
                if (mRefreshing) mListener.onRefresh();
            }
        }
        // Events are always passed on, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(e);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        mInner = adapter;
        Adapter<ViewHolder> wrap = new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Inner positions are shifted by one: wrapper position 3 is inner position 2.
                return position == 0 ? TYPE_HEADER : mInner.getItemViewType(position - 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == TYPE_HEADER ? new ViewHolder(mHeader) {
                } : mInner.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // The header holder has nothing to bind.
                if (position > 0) mInner.onBindViewHolder(holder, position - 1);
            }

            @Override
            public int getItemCount() {
                return mInner.getItemCount() + 1;
            }
        };
        // Every kind of change on the inner adapter becomes a full refresh of the wrapper. This
        // keeps the one-row offset right without mapping ranges, and it also rechecks the empty
        // state.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrap.notifyDataSetChanged();
                updateEmpty();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                onChanged();
            }
        });
        super.setAdapter(wrap);
        updateEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // On a grid, the header row takes the whole width: with 3 spans, position 0
                    // has size 3 and every other position has size 1. getHeaderCount is read on
                    // each call, so this works whether the adapter is set before or after the
                    // layout manager.
                    return position < getHeaderCount() ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }
}
