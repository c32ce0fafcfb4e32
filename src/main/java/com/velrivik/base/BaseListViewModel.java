/*
 * Keeps the page state that list screens share. loadListData records which page is being asked
 * for, and the screen reads loadingPage on arrival to choose between replacing and extending its
 * rows.
 */
package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/** Paged list: a subclass loads page pageIndex (from 1) of pageSize items, posts it to listData and sets total. */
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

    public int getLoadingPage() {
        return loadingPage;
    }

    public void loadListData(int pageIndex) {
        // Overrides should call super first, so that loadingPage matches the page whose result is
        // posted.
        loadingPage = pageIndex;
    }
}
