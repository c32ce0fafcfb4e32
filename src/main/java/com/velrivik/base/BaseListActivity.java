/*
 * Builds a paged list on top of BaseActivity. initUi wires the XRecyclerView to the subclass
 * adapter. The loading listener asks vm for the next page only while fewer items are shown than
 * vm's total. initLiveData merges each posted page into listData and then ends the refresh
 * spinner.
 */
package com.velrivik.base;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.view.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list screen: listData (shared with getListAdapter()) is filled from vm.listData (page 1
 * replaces, later pages append); pull-to-refresh and load-more call vm.loadListData(pageIndex).
 * The subclass starts the first load in initData, usually with refreshList().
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

    public void xrvListOtherSet() {
        xrvListContentContainer.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public void initListener() {
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                // Example with total 45 and the default page size of 20: after pages 1 and 2,
                // listData holds 40, which is below 45, so page 3 is requested; at 45 the footer
                // just stops.
                if (listData.size() < vm.getTotal()) vm.loadListData(++pageIndex);
                else xrvListContentContainer.loadMoreComplete();
            }
        });
    }

    @Override
    public void initLiveData() {
        vm.getListData().observe(this, list -> {
            // loadingPage is the page vm was last asked for, so a page-1 result replaces the rows
            // and later pages append. A null list, which a failed load posts, clears the rows only
            // on page 1.
            if (vm.getLoadingPage() <= 1) listData.clear();
            if (list != null) listData.addAll(list);
            listAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh spinner for every result, null included.
            xrvListContentContainer.refreshComplete();
        });
    }

    public void refreshList() {
        pageIndex = 1;
        vm.loadListData(pageIndex);
    }

    public void addEmptyView(int layoutRes) {
        FrameLayout container = findViewById(R.id.base_fl_empty);
        getLayoutInflater().inflate(layoutRes, container, true);
        // setEmptyView gets the container, not the inflated layout itself.
        xrvListContentContainer.setEmptyView(container);
    }
}
