/*
 * Keeps the found devices in one list that AddBluetoothDeviceAdapter shares; the adapter also
 * reads selectMap for selection and statusMap for progress. Tapping text_add freezes the
 * selection, queues it and adds the devices one at a time. addNext hands a MAC to the view model,
 * and every connect or bind result ends in finishCurrent, which records the outcome and calls
 * addNext again. When the queue is empty, text_add becomes the button that closes the reset
 * screen, the scan screen and this one.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.setupnet.adapter.AddBluetoothDeviceAdapter
import com.velrivik.setupnet.vm.bluetooth.AddSingleBluetoothDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus

/**
 * Several devices of one product were found: the user picks the ones to add ("PRODUCT",
 * "DEVICE_LIST"), then they are added one after another, each row showing its status
 * (0 adding, 1 added, -1 failed).
 */
class AddBluetoothDeviceActivity : BaseActivity<AddSingleBluetoothDeviceActivityVM>() {
    private lateinit var mProduct: TBProduct
    private lateinit var mAdapter: AddBluetoothDeviceAdapter
    /**
     * Starts as every device from the intent. Once adding begins, it is cut down to the selected
     * ones.
     */
    private val devices: MutableList<BleEntity> = mutableListOf()
    /**
     * Selected devices, keyed by MAC. All devices start selected, and two devices with the same
     * MAC share one entry.
     */
    private val selectMap: HashMap<String, BleEntity> = HashMap()
    private val statusMap: HashMap<String, Int> = HashMap()
    private val queue: ArrayDeque<BleEntity> = ArrayDeque()
    /**
     * The device being added. It is null before adding starts and once the queue is empty.
     */
    private var current: BleEntity? = null
    private var room: FamilyRoomEntity? = null
    private var isAdding = false

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_add_bluetooth_device
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        mProduct = intent.getParcelableExtra("PRODUCT")!!
        (intent.getSerializableExtra("DEVICE_LIST") as? List<BleEntity>)?.let { devices.addAll(it) }
        devices.forEach { selectMap[it.mac] = it }
        room = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)?.familyRoomEntity
        mAdapter = AddBluetoothDeviceAdapter(this, devices, mProduct, selectMap, statusMap)
        findViewById<RecyclerView>(R.id.rv_device).apply {
            layoutManager = LinearLayoutManager(this@AddBluetoothDeviceActivity)
            adapter = mAdapter
        }
        mAdapter.canSelect(true)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_add).setOnClickListener(this)
        mAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // The selection is locked once adding starts, because the list and the queue are
                // fixed by then.
                if (isAdding) return
                val ble = devices[position]
                // remove returns null when the MAC was not selected, so one tap toggles the row: a
                // selected device goes out and an unselected one comes in.
                if (selectMap.remove(ble.mac) == null) selectMap[ble.mac] = ble
                mAdapter.notifyItemChanged(position)
            }
        })
        vm.connectLiveData.observe(this) {
            // resetDevice runs whatever the result. On success a GPS fix is requested, and
            // GpsLocationListener then starts the cloud bind.
            vm.resetDevice()
            if (it == true) {
                AMapManager.getInstance().getGPSLocation2(GpsLocationListener(this))
            } else {
                finishCurrent(false)
            }
        }
        // A null bind result counts as a failure.
        vm.familyDeviceBindLiveData.observe(this) { finishCurrent(it != null) }
        vm.familyDeviceBindLiveDataError.observe(this) { finishCurrent(false) }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.text_add) return
        if (!isAdding) {
            if (selectMap.isEmpty()) return
            isAdding = true
            // Unselected rows are removed for good, so they are not shown again in the status
            // view.
            devices.retainAll { selectMap.containsKey(it.mac) }
            devices.forEach { statusMap[it.mac] = 0 }
            queue.addAll(devices)
            mAdapter.canStatus(true)
            // The button stays disabled until addNext finds the queue empty, so a second tap
            // cannot start another round.
            v.isEnabled = false
            addNext()
        } else if (current == null) {
            closeFlow()
            finish()
        }
    }

    /** Starts the next selected device; when none is left the button becomes "done". */
    private fun addNext() {
        current = queue.removeFirstOrNull()
        val ble = current
        if (ble == null) {
            findViewById<TextView>(R.id.text_add).apply {
                text = getString(R.string.net_add_done)
                isEnabled = true
            }
            return
        }
        // A product without a line type is added as a Bluetooth device. The room is the one taken
        // from the sticky event in initData and may be null.
        vm.init(mProduct.lineType ?: LineTypeEnum.BLUETOOTH.value, mProduct.id, room, null, ble.mac)
    }

    private fun finishCurrent(success: Boolean) {
        // A result that arrives with no current device is ignored, so nothing is marked twice.
        val ble = current ?: return
        statusMap[ble.mac] = if (success) 1 else -1
        // The view model is released before addNext reuses it through vm.init for the next device.
        vm.release()
        mAdapter.notifyDataSetChanged()
        addNext()
    }

    private fun closeFlow() {
        ActivityManager.getManager().CloseActivity(BluetoothResetActivity::class.java)
        ActivityManager.getManager().CloseActivity(ScanBluetoothDeviceActivity::class.java)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeFlow()
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
    }
}
