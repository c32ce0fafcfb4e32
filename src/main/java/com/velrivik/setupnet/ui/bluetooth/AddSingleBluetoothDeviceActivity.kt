/*
 * Collects the product ID, MAC, line type, Wi‑Fi info and a sticky family/room event, hands them
 * to the view model, and then only reacts to the view model's LiveData results. A connect result
 * resets the device and, on success, starts a GPS lookup; on failure it opens the bind-fail
 * screen. A non-null family bind result leads to the success screen, either directly or, for the
 * Wi‑Fi plus Bluetooth line type, after the bind tag is sent and confirmed. Every exit path except
 * the connect failure disconnects BLE before navigating. Progress codes are appended to an
 * on-screen log.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.ble.BleManager
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.ui.ActivityNetFirst
import com.velrivik.setupnet.vm.bluetooth.AddSingleBluetoothDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import org.greenrobot.eventbus.EventBus

/**
 * 添加蓝牙单火接线设备的界面
 */
class AddSingleBluetoothDeviceActivity : BaseActivity<AddSingleBluetoothDeviceActivityVM>() {
    /**
     * Kept as a field because the bind observer later uses it to choose between the two success
     * paths.
     */
    private var lineType:Int = 0
    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_add_single_bluetooth_device
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        // The sticky event may be absent, in which case a null familyRoomEntity is passed to init.
        val event = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)
        val info:ApWifiInfo? = intent.getParcelableExtra("WIFI_INFO")
        // Falls back to the plain Bluetooth line type when the caller sent no lineType extra.
        lineType = intent.getIntExtra("lineType", LineTypeEnum.BLUETOOTH.getValue())
        val productId = intent.getStringExtra("productId")?:""
        val mac = intent.getStringExtra("mac")?:""
        // Without a product ID there is nothing to bind, so the screen closes before vm.init is
        // ever called.
        if(TextUtils.isEmpty(productId)){
            finish()
            return
        }
        vm.init(lineType, productId, event?.familyRoomEntity, info,mac)

        // Clears the log view so that the bindValue appends start from an empty text.
        findViewById<TextView>(R.id.tv_net_log).text = ""
    }

    override fun initLiveData() {
        vm.connectLiveData.observe(this,object:Observer<Boolean?>{
            override fun onChanged(t: Boolean?) {
                // Runs for every connect result, success or not, before the branch below.
                vm.resetDevice()
                // A null result counts as a failure.
                if(t != null && t){
                    AMapManager.getInstance().getGPSLocation2(GpsLocationListener(this@AddSingleBluetoothDeviceActivity))
                }
                else {
                    RouterRuler.getInstance().startNetBindFailActivity(this@AddSingleBluetoothDeviceActivity,vm.productId,null)
                }
            }
        })

        vm.familyDeviceBindLiveData.observe(this,object:Observer<JsonObject>{
            override fun onChanged(jsonObject: JsonObject?) {
                if(jsonObject != null) {
                    // This line type needs the bind tag before success, so navigation for it
                    // happens in the setBindTag observer instead of here.
                    if(lineType == LineTypeEnum.WIFI_BLUETOOTH.getValue()){
                        vm.sendBindTag()
                    }
                    else{
                        // Drops the BLE link before leaving, so the connection does not outlive
                        // this screen.
                        BleManager.instance().disconnect()
                        val intent = Intent(this@AddSingleBluetoothDeviceActivity, ActivityNetBindSuccess::class.java)
                        intent.putExtra("content", this@AddSingleBluetoothDeviceActivity.getString(R.string.net_bind_success))
                        this@AddSingleBluetoothDeviceActivity.startActivity(intent)
                        finish()
                    }
                }
                else{
                    // A null bind result is a failure with no message, unlike
                    // familyDeviceBindLiveDataError, which forwards its text.
                    BleManager.instance().disconnect()
                    RouterRuler.getInstance().startNetBindFailActivity(this@AddSingleBluetoothDeviceActivity,vm.productId,null)
                }
            }
        })

        vm.setBindTag.observe(this,object:Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                // The emitted value is not checked; any emission ends in the success screen.
                BleManager.instance().disconnect()
                val intent = Intent(this@AddSingleBluetoothDeviceActivity, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
                finish()
            }
        })

        vm.familyDeviceBindLiveDataError.observe(this,object:Observer<String>{
            override fun onChanged(t: String?) {
                BleManager.instance().disconnect()
                // The error text t is passed to the fail screen as its message.
                RouterRuler.getInstance().startNetBindFailActivity(this@AddSingleBluetoothDeviceActivity,vm.productId,t)
            }

        })

        vm.bindValue.observe(this,object:Observer<Int>{
            override fun onChanged(t: Int?) {
                // Each listed code appends one fixed line; for example 102 adds its own line,
                // while 101 is not listed and reaches the final branch, which appends the value
                // itself ending in "=101".
                if(t == 100){
                    findViewById<TextView>(R.id.tv_net_log).append("\u5f00\u59cb\u626b\u63cf\n")
                }
                else if(t == 102){
                    findViewById<TextView>(R.id.tv_net_log).append("\u8bbe\u7f6eMTU\n")
                }
                else if(t == 103){
                    findViewById<TextView>(R.id.tv_net_log).append("\u8bbe\u7f6eMQTTURL\n")
                }
                else if(t == 104){
                    findViewById<TextView>(R.id.tv_net_log).append("\u8bbe\u7f6e\u7ed1\u5b9a\u6807\u5fd7\n")
                }
                else if(t == 105){
                    findViewById<TextView>(R.id.tv_net_log).append("\u5f00\u59cb\u7ed1\u5b9a\u8bbe\u5907\n")
                }
                else if(t == 106){
                    findViewById<TextView>(R.id.tv_net_log).append("\u626b\u63cf\u5230\u8bbe\u5907\u5f00\u59cb\u8fde\u63a5\n")
                }
                else if(t == 107){
                    findViewById<TextView>(R.id.tv_net_log).append("\u6536\u5230\u8bbe\u5907\u8fd4\u56de\u6570\u636e\n")
                }
                else{
                    // Handles every unlisted code, including null.
                    findViewById<TextView>(R.id.tv_net_log).append("\u84dd\u7259\u8fde\u63a5\u72b6\u6001=$t\n")
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After this screen finishes, the earlier reset, scan and first setup screens are also
        // asked to close, so back leaves the whole add-device flow rather than one step.
        ActivityManager.getManager().CloseActivity(BluetoothResetActivity::class.java)
        ActivityManager.getManager().CloseActivity(ScanBluetoothDeviceActivity::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, after the base teardown.
        vm.release()
    }
}
