/*
 * Runs a Bluetooth scan screen and loads a product catalogue for it. The catalogue comes from the
 * local database, or from the cloud when the database is empty, and the cloud answer is saved back
 * to the database before being published through productListLiveData. startScan runs a timed
 * coroutine that starts the scan, posts a tip and then stops the scan. Its callback parses each
 * device found and posts only bound records. getProduct returns null until a load has filled the
 * list, and stopScan or release cancels the timer and detaches the callback.
 */
package com.velrivik.setupnet.vm.bluetooth

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.DaoSession
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.BlePackageUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class ScanBluetoothDeviceActivityVM : BaseBluetoothActivityVM() {

    // Filled from the IO coroutine and the cloud answer while scan results read it.
    private val productList: MutableList<TBProduct> = CopyOnWriteArrayList()
    // A load runs from its start until its list is posted or the cloud fails, so startScan does
    // not start a second one meanwhile.
    @Volatile
    private var isLoading = false
    /**
     * Holds the current scan's timing job so that a later startScan or stopScan can cancel it
     * before its tip or stop step runs.
     */
    private var mTimeJob: Job? = null
    val tipLiveData = MutableLiveData<Boolean>()
    val scanBleResultLiveData = MutableLiveData<BleEntity>()
    val scanFinishLiveData = MutableLiveData<Boolean>()
    /**
     * The value posted is productList itself, the same list object this view model adds to, not a
     * copy.
     */
    var productListLiveData = MutableLiveData<List<TBProduct>>()

    fun init() {
        getLocalProductList()
    }

    private fun getLocalProductList() {
        // Set before the coroutine launches, so a startScan that arrives during the database read
        // does not start a second load.
        isLoading = true
        GlobalScope.launch(Dispatchers.IO) {
            val daoSession: DaoSession? = DaoManager.getInstance().daoSession
            val productCategoryList = daoSession!!.tbProductCategoryDao.loadAll()
            // Flattens all categories into one list; categories with 3 and 4 products give 7
            // entries.
            for (productCategory in productCategoryList) {
                productList.addAll(productCategory.productList)
            }
            // Nothing cached locally: fetch the product list from the cloud
            if (productList.isEmpty()) {
                getProductList()
            } else {
                isLoading = false
                productListLiveData.postValue(productList)
            }

        }
    }

    private fun getProductList() {
        TSmartApi.TSmartDevice()?.getProductList(object :
            HttpUICallback<List<TBProductCategory>>() {
            override fun onSuccess(
                iHttpBaseTask: IHttpBaseTask,
                t: List<TBProductCategory>
            ) {
                // Replaces the whole cached catalogue, so the next getLocalProductList finds these
                // rows and skips the network.
                DaoManager.getInstance().daoSession.tbProductCategoryDao.deleteAll()
                DaoManager.getInstance().daoSession.tbProductCategoryDao.insertOrReplaceInTx(t)
                for (productCategory in t) {
                    productList.addAll(productCategory.productList)
                }
                isLoading = false
                productListLiveData.postValue(productList)
            }

            // On failure the cloud's error is shown; nothing is posted, so observers of
            // productListLiveData get no update, and the next startScan loads again.
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, message: String) {
                isLoading = false
                CloudErrorDes.showErrorDes(errorCode, message)
            }
        })
    }

    /**
     * True once either load has added at least one product.
     */
    fun isProductListNotEmpty(): Boolean {
        return productList.isNotEmpty()
    }

    /**
     * Linear search that returns the first product whose code matches, or null when none does.
     */
    fun getProduct(productCode: String): TBProduct? {
        for (tbProduct in productList) {
            if (tbProduct.productCode.equals(productCode)) {
                return tbProduct
            }
        }
        return null
    }

    fun startScan() {
        // The reload runs in the background, so the scan can start before the list is filled. A
        // load still running is not started again.
        if (productList.isEmpty() && !isLoading) {
            getLocalProductList()
        }
        // Cancelling the old job first makes a repeated startScan restart the full window, and
        // keeps the earlier job from stopping the new scan.
        mTimeJob?.cancel()
        mTimeJob = GlobalScope.launch(Dispatchers.IO) {
            delay(500)
            //扫描设备
            BleManager.instance().startScan(30)
            // From the call, the scan starts at 0.5 s, the tip posts at 10.5 s and the scan stops
            // at 30.5 s, unless the job is cancelled first.
            delay(10000)//10秒后提示配网须知
            tipLiveData.postValue(true)
            delay(20000)//总共扫描30秒
            BleManager.instance().stopScan()
        }
        // Replaces any callback set by an earlier startScan.
        BleManager.instance().setBleScanCallback(object : BleScanCallback {
            override fun onBleScan(device: BleDevice) {
                Log.i("ScanTag","扫描到设备="+device.mac)
                val parseScanRecord =
                    BlePackageUtil.instance.parseScanRecord(device)
                // Records that fail to parse come back null and are dropped, as are parsed records
                // not flagged isBind.
                if (parseScanRecord != null) {
                    Log.i("ScanTag","解析设备="+parseScanRecord)
                    if (parseScanRecord.isBind) {
                        scanBleResultLiveData.postValue(parseScanRecord)
                    }
                }
            }

            override fun onBleScanError(error: String?) {
                // An error and a normal finish post the same value, so observers cannot tell them
                // apart.
                scanFinishLiveData.postValue(true)
            }

            override fun onBleScanFinish() {
                scanFinishLiveData.postValue(true)
            }
        })
    }

    fun stopScan() {
        mTimeJob?.cancel()
        // Clears every pending callback and message on the inherited mHandler, then detaches the
        // scan callback before stopping the scan.
        mHandler.removeCallbacksAndMessages(null)
        BleManager.instance().setBleScanCallback(null)
        BleManager.instance().stopScan()
        BleManager.instance().stopScan()
    }

    /**
     * Only stops scanning; productList and the LiveData values are kept.
     */
    fun release() {
        stopScan()
    }
}
