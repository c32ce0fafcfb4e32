/*
 * Fragment form of the paged list screen, adding a title bar, a no-network view and permission
 * handling. onViewCreated finds the views and creates PermissionsManager and the view model, typed
 * through BaseActivity.vmClassOf. It then runs the hooks and observes vm's page, toast and loading
 * LiveData against the view lifecycle. refreshList checks connectivity first; offline, it shows
 * the no-network view and ends the spinner without asking vm, and a tap on that view retries.
 */
package com.velrivik.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.PermissionsManager;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.view.TitleBar;
import com.velrivik.base.view.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list fragment: listData (shared with getListAdapter()) is filled from vm.listData (page 1
 * replaces, later pages append); pull-to-refresh and load-more call vm.loadListData(pageIndex).
 * Order: initData -> initUi (sets up the list, calls xrvListOtherSet) -> initListener.
 */
public abstract class BaseListFragment<VM extends BaseListViewModel<T>, T> extends Fragment
        implements View.OnClickListener, PermissionsManager.PermissionsCallback {
    protected VM vm;
    /**
     * Set in onAttach; the host activity supplies toasts, the connectivity service and back
     * navigation.
     */
    protected Activity mActivity;
    protected List<T> listData = new ArrayList<>();
    protected BaseRvAdapter<T> listAdapter;
    /**
     * Page last asked of vm; reset to 1 on every online refresh and incremented before each
     * load-more request.
     */
    protected int pageIndex = 1;
    protected XRecyclerView xrvListContentContainer;
    protected PermissionsManager permissionsManager;
    private TitleBar mTitleBar;

    protected abstract BaseRvAdapter getListAdapter();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_list, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = view.findViewById(R.id.base_fragment_title_bar);
        mTitleBar.setLeftClickListener(this);
        xrvListContentContainer = view.findViewById(R.id.base_xrv_list);
        permissionsManager = new PermissionsManager(this);
        // ViewModelProviders.of(this) scopes vm to this fragment rather than its activity.
        vm = (VM) ViewModelProviders.of(this).get(BaseActivity.vmClassOf(getClass()));
        // initData runs before initUi, so listAdapter is still null there, while
        // xrvListContentContainer and vm are already set.
        initData();
        initUi();
        initListener();
        // Bound to getViewLifecycleOwner, so observers stop when the view is destroyed and aren't
        // stacked when the view is recreated from the back stack; LiveData hands over the latest
        // page once registered.
        vm.getListData().observe(getViewLifecycleOwner(), list -> {
            // A page-1 result replaces the rows and later pages append, as in BaseListActivity.
            if (vm.getLoadingPage() <= 1) listData.clear();
            if (list != null) listData.addAll(list);
            listAdapter.notifyDataSetChanged();
            xrvListContentContainer.refreshComplete();
        });
        vm.getToastShow().observe(getViewLifecycleOwner(), this::playToast);
        // The resource id is resolved here with getString, because this fragment has only a String
        // overload of playToast.
        vm.getToastShowRes().observe(getViewLifecycleOwner(), res -> playToast(getString(res)));
        vm.getLoadingShow().observe(getViewLifecycleOwner(), show -> {
            if (show) DialogUtil.showLoading(mActivity, "", true);
            else DialogUtil.dismissLoading();
        });
    }

    @SuppressWarnings("unchecked")
    public void initUi() {
        listAdapter = getListAdapter();
        xrvListContentContainer.setLayoutManager(new LinearLayoutManager(getContext()));
        xrvListContentContainer.setAdapter(listAdapter);
        // A subclass that overrides xrvListOtherSet must still set the loading listener, or
        // pull-to-refresh and load-more stop reaching vm.
        xrvListOtherSet();
    }

    public void xrvListOtherSet() {
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                // Example: with 20 shown and a total of 20, the footer is ended at once and no
                // request is made.
                if (listData.size() < vm.getTotal()) vm.loadListData(++pageIndex);
                else xrvListContentContainer.loadMoreComplete();
            }
        });
    }

    public void initListener() {
        View noNetwork = xrvListContentContainer.getNoNetworkView();
        // A tap on the no-network view reaches onClick, which retries refreshList.
        if (noNetwork != null) noNetwork.setOnClickListener(this);
    }

    public void refreshList() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; both null and not connected
        // count as offline.
        boolean online = info != null && info.isConnected();
        xrvListContentContainer.showNoNetwork(!online);
        if (online) {
            pageIndex = 1;
            vm.loadListData(pageIndex);
        } else {
            // Offline, vm is not asked, so the spinner is ended here rather than by the list
            // observer.
            xrvListContentContainer.refreshComplete();
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        xrvListContentContainer.setCanRefresh(canRefresh);
    }

    public void showTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private FrameLayout inflateInto(int containerId, int layoutRes) {
        FrameLayout container = requireView().findViewById(containerId);
        // Clears the container first, so calling either add method again replaces the earlier
        // layout instead of stacking it.
        container.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, container, true);
        return container;
    }

    public void addEmptyView(int layoutRes) {
        xrvListContentContainer.setEmptyView(inflateInto(R.id.base_fl_empty, layoutRes));
    }

    public void addNoNetworkView(int layoutRes) {
        xrvListContentContainer.setNoNetworkView(inflateInto(R.id.base_fl_no_network, layoutRes));
    }

    public void playToast(String msg) {
        SingleToast.show(mActivity, msg);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes through the activity; the no-network view is matched by identity,
        // and a tap on it retries loading.
        if (v.getId() == R.id.base_tv_left) mActivity.onBackPressed();
        else if (v == xrvListContentContainer.getNoNetworkView()) refreshList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsManager.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onPermissionsSuccess(int code) {
        Log.i("BaseListFragment", "permission granted, request " + code);
    }

    @Override
    public void onPermissionsFailure(int code) {
        playToast(getString(R.string.base_permission_denied));
    }
}
