package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;

/**
 * The list of the list screens: row 0 is a pull-to-refresh header (pull down at the top and let
 * go), scrolling to the end asks for more, and the empty / no-network views given by the screen
 * are shown in place of the list.
 */
public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private final TextView mHeader;
    private LoadingListener mListener;
    private Adapter mInner;
    private View mEmptyView;
    private View mNoNetworkView;
    private boolean mCanRefresh = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private final int mRefreshHeight;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = getResources().getDimensionPixelSize(R.dimen.base_refresh_header_height);
        mHeader = new TextView(context);
        mHeader.setGravity(android.view.Gravity.CENTER);
        mHeader.setText(R.string.base_refreshing);
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(1) && canScrollVertically(-1)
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

    /** Rows before the data: the refresh header. */
    public int getHeaderCount() {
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

    /** Shows the no-network view instead of the list, or hides it again. */
    public void showNoNetwork(boolean show) {
        if (mNoNetworkView != null) mNoNetworkView.setVisibility(show ? VISIBLE : GONE);
        updateEmpty();
    }

    private void updateEmpty() {
        boolean noNetwork = mNoNetworkView != null && mNoNetworkView.getVisibility() == VISIBLE;
        boolean empty = mInner == null || mInner.getItemCount() == 0;
        if (mEmptyView != null) mEmptyView.setVisibility(empty && !noNetwork ? VISIBLE : GONE);
        setVisibility(noNetwork ? GONE : VISIBLE);
    }

    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mCanRefresh && !mRefreshing && mListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = canScrollVertically(-1) ? -1 : e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY < 0 && !canScrollVertically(-1)) mDownY = e.getRawY();
                    if (mDownY >= 0 && e.getRawY() > mDownY) setHeaderHeight((int) (e.getRawY() - mDownY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDownY >= 0 && (e.getRawY() - mDownY) / 2 >= mRefreshHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    mDownY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mInner = adapter;
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getAdapter() != null) getAdapter().notifyDataSetChanged();
                updateEmpty();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        super.setAdapter(new WrapAdapter());
        updateEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < getHeaderCount() ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }

    /** The screen's adapter behind the refresh header row. */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_REFRESH_HEADER : mInner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(mHeader) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) mInner.onBindViewHolder(holder, position - 1);
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 1;
        }
    }
}
