/*
 * Scans for Bluetooth devices during network setup and passes on only those whose product code is
 * in a known product list. init stores the context and starts an IO coroutine that loads cached
 * product categories from the local database, then asks the cloud for the current list. A
 * successful cloud answer is regrouped into nine fixed categories whose products get local display
 * names, and that result replaces the cache. startScan starts the BLE scan and posts each bound
 * device whose product code appears in the shared productList. Results reach the UI through
 * LiveData set with postValue, so they can be posted from background threads.
 */
package com.velrivik.setupnet.vm

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.setupnet.vm.bluetooth.BaseBluetoothActivityVM
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.utils.BlePackageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Call init before startScan, because regrouping a cloud answer reads mContext, and a lateinit
 * field throws if it is read before it is set.
 */
class NetAddDeviceVM : BaseBluetoothActivityVM() {

    /**
     * Used only to resolve category and product name strings when a cloud answer is regrouped.
     */
    private lateinit var mContext: Context
    // Filled from the IO coroutine and the cloud answer while the scan callback reads it.
    private val productList: MutableList<TBProduct> = CopyOnWriteArrayList()
    /**
     * Holds either the cached categories or the nine regrouped ones, whichever was posted last.
     */
    var productListLiveData: MutableLiveData<List<TBProductCategory>> = MutableLiveData()

    /**
     * Each value is one parsed advertisement that passed the bound and known-product checks in
     * startScan.
     */
    val scanBleResultLiveData = MutableLiveData<BleEntity>()
    /**
     * Gets true both when the scan finishes and when it fails, so observers cannot tell the two
     * apart.
     */
    val scanFinishLiveData = MutableLiveData<Boolean>()

    /**
     * Starts the product load without waiting for it, so productList may still be empty when this
     * returns.
     */
    fun init(context: Context) {
        mContext = context
        getLocalProductList()
    }

    /**
     * Runs inside the IO coroutine from getLocalProductList. It shows the cache first so the UI
     * has data before the network answers. Products are only ever appended to productList, never
     * cleared.
     */
    private fun getProductList() {
        //本地缓存一份产品列表
        val localList = DaoManager.getInstance().daoSession.tbProductCategoryDao.loadAll()
        if (!localList.isNullOrEmpty()) {
            for (category in localList) {
                productList.addAll(category.productList)
            }
            productListLiveData.postValue(localList)
        }
        val device = TSmartApi.TSmartDevice()
        // The safe call means that if TSmartDevice() gives null, no request is made and only the
        // cached list is shown.
        device?.getProductList(object : HttpUICallback<List<TBProductCategory>>() {
            override fun onSuccess(task: IHttpBaseTask, data: List<TBProductCategory>) {
                val list = getLocalProductCategoryList(data)
                // The old rows are deleted before the insert, so the cache then holds only the
                // nine regrouped categories.
                DaoManager.getInstance().daoSession.tbProductCategoryDao.deleteAll()
                DaoManager.getInstance().daoSession.tbProductCategoryDao.insertOrReplaceInTx(list)

                for (item in list) {
                    productList.addAll(item.productList)
                }
                productListLiveData.postValue(list)
            }

            // On failure the cache is posted again, if there is one, so the list stays filled
            // while the error text is shown.
            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String) {
                if (!localList.isNullOrEmpty()) {
                    productListLiveData.postValue(localList)
                }
                CloudErrorDes.showErrorDes(errorCode, msg)
            }
        })
    }

    /**
     * Always returns nine categories with ids "0" to "8", even those with no matching product,
     * which keep an empty list. For example, i = 3 gives id "3", the spot light category name, and
     * whatever getProductListById(3, data) collects.
     */
    private fun getLocalProductCategoryList(data: List<TBProductCategory>): List<TBProductCategory> {
        val localList: MutableList<TBProductCategory> = ArrayList()
        // The range 0..8 is inclusive and gives nine passes, so the else branch below is never
        // taken.
        for (i in 0..8) {
            val categoryItem = TBProductCategory()
            categoryItem.id = "$i"
            val typeName = when (i) {
                0 -> mContext.getString(R.string.text_category_bulb_light)
                1 -> mContext.getString(R.string.text_category_strip_light)
                2 -> mContext.getString(R.string.text_category_down_light)
                3 -> mContext.getString(R.string.text_category_spot_light)
                4 -> mContext.getString(R.string.text_category_linear_light)
                5 -> mContext.getString(R.string.text_category_grille_light)
                6 -> mContext.getString(R.string.text_category_gateway)
                7 -> mContext.getString(R.string.text_category_sensor)
                8 -> mContext.getString(R.string.text_category_cuttain)
                else -> mContext.getString(R.string.text_category_bulb_light)
            }
            categoryItem.typeName = typeName
            categoryItem.productList = getProductListById(i, data)
            localList.add(categoryItem)
        }
        return localList
    }

    /**
     * app固定一份本地产品列表
     */
    private fun getProductListById(id: Int, data: List<TBProductCategory>): MutableList<TBProduct> {
        // This local list hides the field of the same name, so the matches go only into the
        // returned list and not into the shared one.
        val productList: MutableList<TBProduct> = ArrayList()
        // Scans every product in every cloud category and ignores how the cloud grouped them. Each
        // entry in a branch accepts either of its two codes. A matching product object is renamed
        // in place before it is added, so the cloud data changes too.
        for (productCategory in data) {
            for (product in productCategory.productList) {
                when (id) {
                    0 -> {
                        if (product.productCode == "100288" || product.productCode == "100776") {
                            product.name = mContext.getString(R.string.text_rgbcw_bulb)
                            productList.add(product)
                        }
                        if (product.productCode == "100289" || product.productCode == "100760") {
                            product.name = mContext.getString(R.string.text_rgbw_bulb)
                            productList.add(product)
                        }
                        if (product.productCode == "100076" || product.productCode == "100762") {
                            product.name = mContext.getString(R.string.text_flame_light)
                            productList.add(product)
                        }
                        if (product.productCode == "300013" || product.productCode == "100337") {
                            product.name = mContext.getString(R.string.text_rgbcw_bulb_mesh)
                            productList.add(product)
                        }
                    }
                    1 -> {
                        if (product.productCode == "300003" || product.productCode == "100340") {
                            product.name = mContext.getString(R.string.text_cw_strip_light_mesh)
                            productList.add(product)
                        }
                    }
                    2 -> {
                        if (product.productCode == "300004" || product.productCode == "100338") {
                            product.name = mContext.getString(R.string.text_down_light_5w)
                            productList.add(product)
                        }
                    }
                    3 -> {
                        if (product.productCode == "300005" || product.productCode == "100341") {
                            product.name = mContext.getString(R.string.text_spot_light_6w)
                            productList.add(product)
                        }
                        if (product.productCode == "300008" || product.productCode == "100342") {
                            product.name = mContext.getString(R.string.text_spot_light_7w)
                            productList.add(product)
                        }
                        if (product.productCode == "300007" || product.productCode == "100343") {
                            product.name = mContext.getString(R.string.text_spot_light_12w)
                            productList.add(product)
                        }
                        if (product.productCode == "300009" || product.productCode == "100344") {
                            product.name = mContext.getString(R.string.text_spot_light_15w)
                            productList.add(product)
                        }
                    }
                    4 -> {
                        if (product.productCode == "300010" || product.productCode == "100345") {
                            product.name = mContext.getString(R.string.text_track_light_flood_light)
                            productList.add(product)
                        }
                    }
                    5 -> {
                        if (product.productCode == "300011" || product.productCode == "100346") {
                            product.name = mContext.getString(R.string.text_track_light_grille_light)
                            productList.add(product)
                        }
                        if (product.productCode == "300012" || product.productCode == "100347") {
                            product.name =
                                mContext.getString(R.string.text_track_light_flood_grille_light)
                            productList.add(product)
                        }
                    }
                    6 -> {
                        if (product.productCode == "300002" || product.productCode == "100334") {
                            product.name = mContext.getString(R.string.text_ble_mesh_gateway)
                            productList.add(product)
                        }
                    }
                    7 -> {
                        if (product.productCode == "300014" || product.productCode == "100336") {
                            product.name =
                                mContext.getString(R.string.text_lifebeing_detection_sensor)
                            productList.add(product)
                        }
                    }
                    8 -> {
                        if (product.productCode == "300016" || product.productCode == "100335") {
                            product.name = mContext.getString(R.string.text_curtion_mesh)
                            productList.add(product)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        return productList
    }

    /**
     * A linear search that returns the first product with an equal code, or null when nothing
     * matches, including when the list is empty.
     */
    private fun getProduct(productCode: String): TBProduct? {
        for (product in productList) {
            if (product != null && product.productCode == productCode)
                return product
        }
        return null
    }

    /**
     * The database read runs on Dispatchers.IO instead of the caller's thread. getProductList is
     * called after the loop and reads the same table again on that thread.
     */
    private fun getLocalProductList() {
        GlobalScope.launch(Dispatchers.IO) {
            val localList =
                DaoManager.getInstance().daoSession.tbProductCategoryDao.loadAll()
            for (category in localList) {
                productList.addAll(category.productList)
            }
            getProductList()
        }
    }

    /**
     * If the list is empty, a reload is started but not waited for, so devices seen before it
     * fills fail the getProduct check and are dropped.
     */
    fun startScan() {
        if (productList.isEmpty()) {
            getLocalProductList()
        }
        // The scan is started only when none is running, but the callback below is registered on
        // every call.
        if (!BleManager.instance().isScaning) {
            BleManager.instance().startScan(30)
        }
        BleManager.instance().setBleScanCallback(object : BleScanCallback {
            override fun onBleScan(data: BleDevice) {
                Log.i("devuser", "NetAddDeviceVM扫描到设备=${data.mac}")
                val entity =
                    BlePackageUtil.getInstance().parseScanRecord(data)
                // A device is reported only if its advertisement parses, it is bound, and its
                // product code is known. Devices that fail any of these checks are dropped without
                // a message.
                if (entity != null) {
                    Log.i("devuser", "NetAddDeviceVM解析设备=$entity")
                    if (entity.isBind) {
                        if (getProduct(entity.productCode) != null) {
                            scanBleResultLiveData.postValue(entity)
                        }
                    }
                }
            }

            // A scan error is reported through the same finish signal as a normal end.
            override fun onBleScanError(error: String?) {
                Log.i("onBleScanError", "扫码失败=$error")
                scanFinishLiveData.postValue(true)
            }

            override fun onBleScanFinish() {
                scanFinishLiveData.postValue(true)
            }
        })
    }

    fun stopScan() {
        BleManager.instance().stopScan()
    }

    /**
     * Only stops the scan. The LiveData values and the products in productList are kept.
     */
    fun release() {
        stopScan()
    }
}
