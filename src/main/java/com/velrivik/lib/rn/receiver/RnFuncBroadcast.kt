/*
 * Relays React Native "func" requests that arrive by broadcast: UI requests are forwarded to
 * RNDeviceDetailActivity as app-scoped broadcasts, and "subscribeBLEDP" runs a scan, connect and
 * notify flow through BleManager. For a subscribe request, the device is looked up by deviceId and
 * a loading dialog is shown. Scan results are matched by MAC against the device's extAddr, and a
 * match stops the scan and starts a connection. The scan and connection callbacks dismiss the
 * dialog and report a status of 1 or 0 back to the RN network module through bleConnectCallback.
 */
package com.velrivik.lib.rn.receiver

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.ui.RNDeviceDetailActivity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.BlePackageUtil
import org.json.JSONObject

/**
 * The receiver has no fields; each subscribe request keeps its own state in the anonymous
 * callbacks it creates.
 */
class RnFuncBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Broadcasts with any other action are ignored.
        if (intent.action == "com.velrivik.tsmart.RN_FUNC_ACTION") {
            val func = intent.getStringExtra("func")
            // The safe cast gives null when the extra is missing or is not a Map, so the UI funcs
            // work without params.
            val params: Map<String, Any>? = intent.getSerializableExtra("params") as? Map<String, Any>
            if (func == null) {
                return
            }
            when (func) {
                "dismissLoading" -> {
                    // setPackage limits delivery to this app, which the activity's non-exported
                    // receiver requires on newer Android versions.
                    context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY).setPackage(context.packageName))
                }
                "closeRNPage" -> {
                    context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DEVICE_DETAIL_ACTIVITY).setPackage(context.packageName))
                }
                "subscribeBLEDP" -> {
                    val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    val bluetoothAdapter = bluetoothManager.adapter
                    // 检查蓝牙是否打开
                    if (!bluetoothAdapter.isEnabled) {
                        return
                    }
                    val deviceId = params?.get("deviceId") as String
                    val device = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
                    // An unknown device ends the request silently, with no status sent back to RN.
                    if (device == null) {
                        return
                    }
                    // 开始搜索
                    val showLoading = Intent(RNDeviceDetailActivity.ACTION_RN_SHOW_LOADING_ACTIVITY)
                    showLoading.putExtra("showText", "connectBle")
                    showLoading.setPackage(context?.packageName)
                    context?.sendBroadcast(showLoading)
                    BleManager.instance().startScan(10)
                    BleManager.instance().setBleScanCallback(object : BleScanCallback {
                        // Holds the matched device, and stays null if no advertisement matched
                        // before the scan ended.
                        var bleDevice: BleDevice? = null

                        override fun onBleScan(bleDevice: BleDevice?) {
                            if (bleDevice != null) {
                                val entity = BlePackageUtil.getInstance().parseScanRecord(bleDevice)
                                // The comparison ignores case, so addresses that differ only in
                                // letter case still match.
                                if (device.extAddr.equals(entity?.mac, ignoreCase = true)) {
                                    this.bleDevice = bleDevice
                                    // The scan is stopped before connecting, so onBleScanFinish
                                    // sees the stored device and leaves reporting to the connect
                                    // callback.
                                    BleManager.instance().stopScan()
                                    BleManager.instance().connect(false, bleDevice, 10)
                                }
                            }
                        }

                        override fun onBleScanError(msg: String?) {
                            context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY).setPackage(context.packageName))
                            // A scan error is reported to RN as status 0.
                            bleConnectCallback(func, deviceId, 0)
                        }

                        override fun onBleScanFinish() {
                            // Only an unmatched scan reports failure here; a matched one reports
                            // through the connection callback.
                            if (bleDevice == null) {
                                context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY).setPackage(context.packageName))
                                bleConnectCallback(func, deviceId, 0)
                            }
                        }
                    })
                    BleManager.instance().setBleConnectChangeCallback(BleConnectChangeCallback { status ->
                        when(status) {
                            // 已连接
                            1 -> {
                                // This value becomes the reported status: 1 only when the notify
                                // characteristic was found and notification was enabled. It is
                                // reported right away, before the delayed write runs.
                                var isEnabled = 0
                                val notifyChar: BluetoothGattCharacteristic? = BleManager.instance().getGattCharacteristic(BlePackageUtil.getUUID_SERVICE(), BlePackageUtil.getUUID_NOTIFY())
                                if (notifyChar != null) {
                                    BleManager.instance().setCharacteristicNotification(notifyChar, true, true)
                                    // The packed 0x82 command with an empty payload is posted 1000
                                    // ms later on the current thread's looper and written to the
                                    // write characteristic.
                                    Handler().postDelayed({
                                        BleManager.instance().send(BleData().apply {
                                            uuidServices = BlePackageUtil.getUUID_SERVICE()
                                            uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
                                            data = BlePackageUtil.getInstance().onPacking(0x82, byteArrayOf())
                                        })
                                    }, 1000)
                                    isEnabled = 1
                                }
                                context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY).setPackage(context.packageName))
                                bleConnectCallback(func, deviceId, isEnabled)
                            }
                            else -> {
                                // Any status other than 1 counts as a failed connection and is
                                // reported as 0.
                                context?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY).setPackage(context.packageName))
                                bleConnectCallback(func, deviceId, 0)
                            }
                        }
                    })
                    // Incoming notify data is handed to BlePackageUtil for parsing, and nothing
                    // from it is forwarded to RN here.
                    BleManager.instance().setBleReceiveDataCallback { data ->
                        BlePackageUtil.getInstance().onParsePackage(data.data)
                    }
                }
            }
        }
    }

    /**
     * Builds JSON such as {"deviceId":"d1","status":1} and passes it with the func name and a
     * fixed 0 to onNativeFuncCallback.
     */
    private fun bleConnectCallback(func: String, deviceId: String, status: Int) {
        val statusObj = JSONObject()
        statusObj.put("deviceId", deviceId).put("status", status)
        RnPackages.getRNNetworkModule().onNativeFuncCallback(func, 0, statusObj.toString())
    }
}
