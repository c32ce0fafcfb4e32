package com.velrivik.base;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.view.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list screen: {@link #listData} (shared with the adapter from {@link #getListAdapter()})
 * is filled from {@code vm.listData} (page 1 replaces, later pages append); pull-to-refresh and
 * load-more call {@code vm.loadListData(pageIndex)}. The subclass starts the first load in
 * initData (usually with {@link #refreshList()}).
 */
public abstract class BaseListActivity<VM extends BaseListViewModel<T>, T> extends BaseActivity<VM> {
    protected List<T> listData = new ArrayList<>();
    protected BaseRvAdapter<T> listAdapter;
    protected int pageIndex = 1;
    protected XRecyclerView xrvListContentContainer;

    protected abstract BaseRvAdapter getListAdapter();

    @Override
    public int getCenterLayoutId() {
        return R.layout.base_layout_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initUi() {
        xrvListContentContainer = findViewById(R.id.base_xrv_list);
        listAdapter = getListAdapter();
        xrvListContentContainer.setLayoutManager(new LinearLayoutManager(this));
        xrvListContentContainer.setAdapter(listAdapter);
        xrvListOtherSet();
        initListener();
    }

    /** Hook for the list's own settings (layout manager, decorations, empty view). */
    public void xrvListOtherSet() {
        xrvListContentContainer.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /** Hook for the list's listeners: pull-to-refresh and load-more here. */
    public void initListener() {
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                if (listData.size() < vm.getTotal()) {
                    pageIndex++;
                    vm.loadListData(pageIndex);
                } else {
                    xrvListContentContainer.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void initLiveData() {
        vm.getListData().observe(this, list -> {
            if (vm.getLoadingPage() <= 1) listData.clear();
            if (list != null) listData.addAll(list);
            listAdapter.notifyDataSetChanged();
            xrvListContentContainer.refreshComplete();
        });
    }

    public void refreshList() {
        pageIndex = 1;
        vm.loadListData(pageIndex);
    }

    public void addEmptyView(int layoutRes) {
        FrameLayout container = findViewById(R.id.base_fl_empty);
        container.removeAllViews();
        LayoutInflater.from(this).inflate(layoutRes, container, true);
        xrvListContentContainer.setEmptyView(container);
    }
}
