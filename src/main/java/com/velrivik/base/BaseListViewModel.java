package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * View model of a paged list: a subclass loads page {@code pageIndex} (from 1) of {@link #pageSize}
 * items in {@link #loadListData}, posts it to {@link #listData} and sets {@link #total}.
 */
public class BaseListViewModel<T> extends BaseViewModel {
    protected MutableLiveData<List<T>> listData = new MutableLiveData<>();
    protected int pageSize = 20;
    protected int total;
    private int loadingPage = 1;

    public MutableLiveData<List<T>> getListData() {
        return listData;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The page asked for last: page 1 replaces the list, later pages append to it. */
    public int getLoadingPage() {
        return loadingPage;
    }

    public void loadListData(int pageIndex) {
        loadingPage = pageIndex;
    }
}
