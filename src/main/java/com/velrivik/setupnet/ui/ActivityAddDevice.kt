/*
 * Add-device screen built on BaseBluetoothActivity and NetAddDeviceVM. The VM supplies categories
 * through productListLiveData and scan results through scanBleResultLiveData and
 * scanFinishLiveData. The activity copies these into local lists shared with two RecyclerView
 * adapters and refreshes them. Each navigation this screen starts stops the scan first, and
 * onDestroy releases the VM.
 */
package com.velrivik.setupnet.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelist.ui.scan.ActivityScanQr
import com.velrivik.setupnet.ui.bluetooth.BaseBluetoothActivity
import com.velrivik.setupnet.ui.bluetooth.BluetoothResetActivity
import com.velrivik.setupnet.ui.bluetooth.ScanBluetoothDeviceActivity
import com.velrivik.setupnet.vm.NetAddDeviceVM
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R

/**
 * Add device: product categories and their products, the QR scan, and the bindable devices a
 * Bluetooth scan finds nearby (a tap lists them on ScanBluetoothDeviceActivity, which scans
 * afresh). A product leads to its setup step: honeycomb products to HoneycombActivity, Wi-Fi/NB
 * products to the QR scan, Bluetooth products to BluetoothResetActivity.
 */
@Route(path = "/setupnet/ActivityAddDevice")
class ActivityAddDevice : BaseBluetoothActivity<NetAddDeviceVM>() {
    /**
     * Backing lists held by the adapters: their contents are replaced in place and the adapters
     * notified, never reassigned.
     */
    private val categories: MutableList<TBProductCategory> = mutableListOf()
    private val products: MutableList<TBProduct> = mutableListOf()
    /**
     * Keyed by MAC, so repeated results for one device count once.
     */
    private val bleMap: HashMap<String, BleEntity> = HashMap()
    /**
     * Index of the shown category; CategoryAdapter bolds this row.
     */
    private var selected = 0
    /**
     * True from the permission grant until scanFinishLiveData fires.
     */
    private var isScanning = false

    override var isForcePermission = false

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_add_device
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        findViewById<RecyclerView>(R.id.rv_category).apply {
            layoutManager = LinearLayoutManager(this@ActivityAddDevice)
            adapter = CategoryAdapter(this@ActivityAddDevice, categories)
        }
        findViewById<RecyclerView>(R.id.rv_product).apply {
            layoutManager = GridLayoutManager(this@ActivityAddDevice, 2)
            adapter = ProductAdapter(this@ActivityAddDevice, products)
        }
    }

    override fun initData() {
        vm.init(this)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_scan_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.text_nearby).setOnClickListener(this)
        val categoryList = findViewById<RecyclerView>(R.id.rv_category)
        (categoryList.adapter as CategoryAdapter).setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                selected = position
                showProducts()
            }
        })
        (findViewById<RecyclerView>(R.id.rv_product).adapter as ProductAdapter)
            .setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    openProduct(products[position])
                }
            })
        vm.productListLiveData.observe(this) {
            categories.clear()
            it?.let { list -> categories.addAll(list) }
            // A reload with fewer categories resets the selection: selected 5 with 3 categories
            // goes back to 0.
            if (selected >= categories.size) selected = 0
            showProducts()
        }
        vm.scanBleResultLiveData.observe(this) {
            // A null result only refreshes the label.
            it?.let { ble -> bleMap[ble.mac] = ble }
            updateNearby()
        }
        vm.scanFinishLiveData.observe(this) {
            isScanning = false
            updateNearby()
        }
    }

    private fun showProducts() {
        products.clear()
        // An empty category list or a null productList leaves the grid empty.
        categories.getOrNull(selected)?.productList?.let { products.addAll(it) }
        // The category list is notified too, so the bold row follows selected.
        findViewById<RecyclerView>(R.id.rv_category).adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rv_product).adapter?.notifyDataSetChanged()
    }

    private fun updateNearby() {
        val nearby = findViewById<TextView>(R.id.text_nearby)
        // Hidden only while a scan runs with nothing found yet; once the scan ends, "none" shows.
        nearby.visibility = if (bleMap.isEmpty() && isScanning) View.GONE else View.VISIBLE
        // With three devices found, the label is net_nearby_devices formatted with 3.
        nearby.text = if (bleMap.isEmpty()) getString(R.string.net_nearby_none)
        else String.format(getString(R.string.net_nearby_devices), bleMap.size)
    }

    private fun openProduct(product: TBProduct) {
        // The scan is stopped before leaving, so it does not keep running behind the next screen.
        vm.stopScan()
        // Any lineType other than honeycomb, Wi-Fi or NB, including unknown ones, goes to the
        // Bluetooth reset step.
        val next = when (product.lineType) {
            LineTypeEnum.HONEYCOMB.value -> Intent(this, HoneycombActivity::class.java)
            LineTypeEnum.WIFI.value, LineTypeEnum.NB.value -> Intent(this, ActivityScanQr::class.java)
            else -> Intent(this, BluetoothResetActivity::class.java)
        }
        // Every setup step receives the product id and code under these keys.
        next.putExtra("productId", product.id)
        next.putExtra("productCode", product.productCode)
        startActivity(next)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_scan_qr -> {
                vm.stopScan()
                startActivity(Intent(this, ActivityScanQr::class.java))
            }
            // With no devices yet, the tap starts the permission check, whose grant starts a scan;
            // otherwise the found devices are listed.
            R.id.text_nearby -> if (bleMap.isEmpty()) {
                checkBluetoothPermissions()
            } else {
                vm.stopScan()
                val next = Intent(this, ScanBluetoothDeviceActivity::class.java)
                // Empty strings are passed for all three keys, so no product or device is chosen
                // here.
                next.putExtra("productId", "")
                next.putExtra("productCode", "")
                next.putExtra("mac", "")
                startActivity(next)
            }
        }
    }

    override fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean) {
        // If either permission is missing, nothing happens and the label keeps its last text.
        if (isLocationPermission && isBluetooth) {
            isScanning = true
            updateNearby()
            vm.startScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
    }

    /**
     * Inner so that convert can read selected from the activity.
     */
    private inner class CategoryAdapter(context: Context, list: List<TBProductCategory>) :
        BaseRvAdapter<TBProductCategory>(context, list) {
        override fun getLayoutViewId(viewType: Int): Int {
            return R.layout.net_item_category
        }

        override fun convert(h: BaseRvHolder, entity: TBProductCategory, position: Int) {
            h.getView<TextView>(R.id.text_category_name)?.apply {
                text = entity.typeName
                // The typeface is set on every bind, so a recycled row loses bold once it stops
                // being selected.
                setTypeface(null, if (position == selected) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }

    /**
     * Nested, not inner: it needs no activity state.
     */
    private class ProductAdapter(context: Context, list: List<TBProduct>) : BaseRvAdapter<TBProduct>(context, list) {
        override fun getLayoutViewId(viewType: Int): Int {
            return R.layout.net_item_bluetooth_product
        }

        override fun convert(h: BaseRvHolder, entity: TBProduct, position: Int) {
            h.getView<ImageView>(R.id.image_product_image)?.let {
                // Failed image loads fall back to the default equipment image.
                Glide.with(context).load(entity.getImage())
                    .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                    .into(it)
            }
            h.getView<TextView>(R.id.text_product_name)?.text = entity.getName()
            // The device count view is always hidden on this screen.
            h.getView<TextView>(R.id.text_device_num)?.visibility = View.GONE
        }
    }
}
