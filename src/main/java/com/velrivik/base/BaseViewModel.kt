/*
 * Gives each view model thread-safe ways to raise toasts and the loading dialog, plus a
 * main-thread handler that is emptied in onCleared.
 */
package com.velrivik.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Base of every view model: the screen observes [toastShow], [toastShowRes] and [loadingShow]
 * (BaseActivity shows them); [mHandler] runs delayed work on the main thread and is cleared when
 * the view model goes away.
 */
open class BaseViewModel : ViewModel() {
    val mHandler: Handler = Handler(Looper.getMainLooper())
    val toastShow = MutableLiveData<String>()
    val toastShowRes = MutableLiveData<Int>()
    val loadingShow = MutableLiveData<Boolean>()

    fun showToast(msg: String?) {
        // postValue works from any thread; observers get the value later on the main thread, and
        // rapid posts may merge into the last one.
        toastShow.postValue(msg)
    }

    fun showToast(resId: Int) {
        toastShowRes.postValue(resId)
    }

    fun showLoading(show: Boolean) {
        // Only showing records the owner: an HttpUICallback created after this ends this model's
        // loading when its request finishes.
        if (show) HttpUICallback.setLoadingOwner(this)
        loadingShow.postValue(show)
    }

    override fun onCleared() {
        super.onCleared()
        mHandler.removeCallbacksAndMessages(null)
    }
}
