/*
 * Loads a product's bind-failure info and its network-setup help link, posting results to LiveData
 * for observers. getBindFailInfo posts a handler runnable that retries itself on failure, sharing
 * count and released with the callback. A final failure posts null. release() stops further
 * retries.
 */
package com.velrivik.setupnet.vm

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R

/**
 * @descript: 配网绑定
 *
 */
class NetBindFailVM : BaseViewModel() {
    private lateinit var runnable: Runnable
    /**
     * Retries done so far. It is reset on success, on giving up, and on each new call. Failures at
     * count 0, 1 and 2 retry, and the fourth failure gives up, so at most four requests are sent.
     */
    var count = 0
    private var released = false
    var getHelpLiveData = MutableLiveData<String>()
    var bindFailInfo = MutableLiveData<SetupNetEntity>()

    /**
     * A Handler built without a Looper uses the constructing thread's looper, so requests start on
     * that thread.
     */
    val handler = Handler()

    /**
     * 获取配网绑定失败信息
     */
    fun getBindFailInfo(productId: String) {
        showLoading(true)
        count = 0
        runnable = Runnable {
            TSmartApi.TSmartUser()
                ?.getBindFailInfo(productId, object : HttpUICallback<SetupNetEntity>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: SetupNetEntity) {
                        super.onSuccess(iHttpBaseTask, t)
                        count = 0
                        bindFailInfo.postValue(t)
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                        // 失败时最多重试3次，每次间隔1秒
                        if (count < 3 && !released) {
                            count += 1
                            // Reposts the field, so a later getBindFailInfo call replaces what
                            // this retry runs.
                            handler.postDelayed(runnable, 1000)
                        } else {
                            super.onFailure(iHttpBaseTask, code, msg)
                            count = 0
                            bindFailInfo.postValue(null)
                        }
                    }
                })
        }
        handler.post(runnable)
    }

    /**
     * 配网帮助链接
     */
    fun getNetHelpUrl(productId: String) {
        if (productId.isEmpty()) {
            showToast(R.string.net_productid_empty)
            // Null tells observers that no link is coming.
            getHelpLiveData.postValue(null)
        } else {
            showLoading(true)
            TSmartApi.TSmartUser()
                ?.setupNetHelp(productId, object : HttpUICallback<String>(getHelpLiveData) {})
        }

    }

    fun release() {
        // Drops any pending retry, and a request still in flight takes its failure as the last,
        // so no request is sent after release.
        released = true
        handler.removeCallbacksAndMessages(null)
    }


}
