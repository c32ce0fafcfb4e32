/*
 * Ties a cloud request to one view model's screen, ending that model's loading when the request
 * answers either way.
 */
package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.utils.CloudErrorDes;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

import java.lang.ref.WeakReference;

/**
 * Cloud callback of a view model: success posts the result to the LiveData (if one is given),
 * failure shows the CloudErrorDes text and posts null. Both end the loading of the view model that
 * last called showLoading(true) before this callback was made.
 */
public class HttpUICallback<T> extends HttpFormatCallback<T> {
    /**
     * Static and weak, so it names the model that last showed loading without keeping a cleared
     * model alive.
     */
    private static volatile WeakReference<BaseViewModel> loadingOwner = new WeakReference<>(null);
    private final MutableLiveData<T> liveData;
    private final BaseViewModel owner;

    /** BaseViewModel.showLoading(true) names itself here. */
    public static void setLoadingOwner(BaseViewModel viewModel) {
        loadingOwner = new WeakReference<>(viewModel);
    }

    public HttpUICallback() {
        this(null);
    }

    public HttpUICallback(MutableLiveData<T> liveData) {
        this.liveData = liveData;
        // Captured at construction: the callback ends the loading of whichever model was the owner
        // then, so showLoading(true) must come before the callback is created.
        this.owner = loadingOwner.get();
    }

    @Override
    public void onSuccess(IHttpBaseTask task, T t) {
        endLoading();
        if (liveData != null) liveData.postValue(t);
    }

    @Override
    public void onFailure(IHttpBaseTask task, int code, String msg) {
        endLoading();
        CloudErrorDes.showErrorDes(code, msg);
        // Posting null tells observers that the request failed; BaseListActivity reads a null page
        // as no rows.
        if (liveData != null) liveData.postValue(null);
    }

    private void endLoading() {
        if (owner != null) owner.showLoading(false);
    }
}
