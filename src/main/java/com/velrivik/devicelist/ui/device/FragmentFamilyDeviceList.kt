/*
 * Shows a family's or a room's devices in a two-column grid and turns taps into navigation, quick
 * on/off commands or multi-selection for deletion. Live updates arrive through the view model's
 * LiveData streams: online status, mesh node state, MQTT data points and node attributes. Each
 * update is written into the matching TBDevice in listData before the adapter is refreshed. Other
 * screens are coordinated over EventBus: this fragment posts XgEvent actions to open a device or
 * toggle delete mode, and reloads page 1 on list-change or sticky FamilyEvent messages. A
 * Bluetooth device goes through checkPermissions, requestPermissions and onPermissionsSuccess,
 * while tbDeviceTemp holds it until gotoBleDevice posts its loading event.
 */
package com.velrivik.devicelist.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.velrivik.base.BaseListFragment
import com.velrivik.base.BlueToothStateReceiver
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.device.FragmentFamilyDeviceListVM
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmStatic

/**
 * 设备列表主界面
 */

class FragmentFamilyDeviceList : BaseListFragment<FragmentFamilyDeviceListVM, TBDevice>() {

    /**
     * When true, tapping a device opens a host-input dialog instead of the normal flow. initUi
     * builds mDialogCommonEntity only in that case, and gotoDeviceDetail reads it only in that
     * case.
     */
    private var isDebug: Boolean = false
    /**
     * Registered on the activity in initData for ACTION_STATE_CHANGED and unregistered in
     * onDestroy. Its listener is installed in onResume.
     */
    private val blueToothStateReceiver: BlueToothStateReceiver = BlueToothStateReceiver()
    private lateinit var mDialogCommonEntity: DialogCommonEntity
    /**
     * BLE device waiting for location permission and Bluetooth. gotoDeviceDetail sets it, and
     * gotoBleDevice consumes and clears it.
     */
    private var tbDeviceTemp: TBDevice? = null
    /**
     * Shown when location services are off. Its confirm button asks the view model to open
     * location settings.
     */
    private lateinit var locationSwitchEntity: DialogCommonEntity
    /**
     * Shown after a denial or when a rationale is due. Its confirm button opens the app's settings
     * page.
     */
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity
    /**
     * Explanation shown before the first request. Its single button leads to requestPermissions.
     */
    private lateinit var locationPermissionEntity: DialogCommonEntity
    /**
     * Delete-mode flag. Only onEvent changes it, when it receives a SHOW or HIDE action, so a long
     * press takes effect once its own SHOW event is delivered.
     */
    private var isOperation: Boolean = false

    /**
     * Selected devices keyed by deviceId, handed to DeviceListAdapter. Changes made here show up
     * after the next notifyDataSetChanged.
     */
    private val mMapData = hashMapOf<String, TBDevice>()

    override fun getListAdapter(): BaseRvAdapter<*> {
        // Passes the same listData and mMapData instances, so the in-place updates below are
        // visible to the adapter.
        return DeviceListAdapter(requireContext(), listData, mMapData)
    }

    override fun initData() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        activity?.registerReceiver(blueToothStateReceiver, filter)
        // The "room" argument comes from newInstance. A null room makes intArg 0 in loading events
        // and turns off pull-to-refresh.
        vm.init(arguments?.get("room") as? FamilyRoomEntity)
    }

    override fun initUi() {
        super.initUi()
        // EventBus refuses to register the same subscriber twice, so the check keeps a repeated
        // initUi from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        showTitleBar(false)
        if (isDebug) {
            mDialogCommonEntity = DialogCommonEntity().apply {
                inputHint = "请输入http_host"
                cancelable = false
                canceledOnTouchOutside = false
                title = "RN服务端调试"
                inputHint = "请输入http_host"
                inputColor = ContextCompat.getColor(requireContext(), R.color.color_text_normal)
                inputHintColor = ContextCompat.getColor(requireContext(), R.color.color_text_hint)
                leftBtnText = getString(R.string.common_string_cancel)
                rightBtnText = getString(R.string.common_text_confirm)
            }
        }

        // These dialog configs are lateinit and are read by checkPermissions and the permission
        // callbacks, so they must be built before any device is tapped.
        locationSwitchEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_dialog_title)
            titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_dialog_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                vm.openLocation(mActivity)
                DialogUtil.dismissDialog()
            }
        }
        disableLocationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
            titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_permission_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                vm.starAppSetting(mActivity)
                DialogUtil.dismissDialog()
            }
        }
        locationPermissionEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
            msg = getString(R.string.user_location_permission_tip)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                // After the explanation, requestPermissions may still show the location-switch
                // dialog instead of the system prompt if location services are off.
                requestPermissions(REQUEST_LOCATION_CODE)
            }
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // Refresh is allowed only for a room with a non-empty id. TextUtils.isEmpty treats null as
        // empty, so a null room or a null id turns it off.
        setCanRefresh(!TextUtils.isEmpty(vm.getRoom()?.id))
        xrvListContentContainer.layoutManager = GridLayoutManager(context, 2)
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)
                // Parity is counted from the first data item. With one header, adapter position 3
                // gives (3-1)%2 = 0: left column, 16 outside and 6 inside. A header or NO_POSITION
                // gives a negative remainder (-1 % 2 = -1), so only the bottom offset is set.
                when ((itemPosition - xrvListContentContainer.headerCount) % 2) {
                    0 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp6)
                    }
                    1 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                    }
                }
                // Applied to every child, headers included.
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp14)
            }
        })
        addEmptyView(R.layout.device_list_device_empty_view)
    }

    override fun onResume() {
        super.onResume()
        // The listener is replaced on each resume. Only the switch to "on" matters, and
        // gotoBleDevice does nothing when no device is pending.
        blueToothStateReceiver.setOnBlueToothStateListener(object :
            BlueToothStateReceiver.OnBlueToothStateListener {
            override fun onState(isOpen: Boolean) {
                if (isOpen) {
                    gotoBleDevice()
                }
            }

        })
        // Returning to this screen leaves delete mode. The HIDE event also reaches onEvent here,
        // which resets isOperation.
        if (isOperation) {
            val event = XgEvent()
            event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
            EventBus.getDefault().post(event)
        }
        // Repaints rows that may have changed while the fragment was paused, for example after
        // updateDeviceUid.
        listAdapter.notifyDataSetChanged()
    }

    override fun initListener() {
        super.initListener()
        // The fragment is the listener, so the click is handled by onClick.
        requireView().findViewById<TextView>(R.id.text_add_device).setOnClickListener(this)
        listAdapter.setOnRvViewInItemClickListener(object : BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View?, position: Int) {
                // Quick toggle from the on/off icon. Only the first entry of the quick-switch map
                // is used. The current state comes from pointDataMap when it has that key,
                // otherwise from the config entry.
                if (position >= 0) {
                    var tbDevice = listData[position]
                    val quickSwichConfigDataMap = tbDevice.getQuickSwichConfigDataMap()
                    val pointDataMap = tbDevice.getPointDataMap()
                    if (null != quickSwichConfigDataMap ) {
                        val iterator = quickSwichConfigDataMap.entries.iterator()
                        if (iterator.hasNext()) {
                            val next = iterator.next()
                            val curValue = if (pointDataMap.containsKey(next.key)) {
                                // A missing or null point value counts as off, so the toggle then
                                // sends true.
                                pointDataMap.get(next.key)?.asBoolean ?: false
                            }else{
                                next.value.asBoolean
                            }
                            val arrayList = ArrayList<TBAttribute>()
                            val newTBAttribute = TBAttribute.newTBAttribute()
                            newTBAttribute.i = next.value.pointIndex
                            newTBAttribute.t = next.value.type
                            // Sends the inverse of the current state: if power_onoff currently
                            // reads true, v becomes false.
                            newTBAttribute.v = !curValue
                            arrayList.add(newTBAttribute)
                            // listData is not changed here. The row keeps its old state until the
                            // device data is updated, for example by the observers below.
                            vm.deviceControl(tbDevice, arrayList)
                        }
                    }
                }
            }
        }, R.id.image_onoff)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Skips positions outside listData.
                if (position >= listData.size || position < 0) return
                if (!isOperation) {
                    val device = listData[position]
                    gotoDeviceDetail(device)
                } else {
                    val xgEvent = XgEvent()
                    xgEvent.apply {
                        // Toggles selection: a device already in mMapData is removed and UNSELECT
                        // is posted, otherwise it is added and SELECT is posted. objArg carries
                        // the device.
                        if (mMapData.containsKey(listData[position].deviceId)) {
                            mMapData.remove(listData[position].deviceId)
                            action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT
                        } else {
                            mMapData[listData[position].deviceId] = listData[position]
                            action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT
                        }
                        objArg = listData[position]
                        EventBus.getDefault().post(this)
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }

        })
        listAdapter.setOnRvItemLongClickListener(object : BaseRvAdapter.OnRvItemLongClickListener {
            override fun onItemLongClick(view: View?, position: Int) {
                if (position >= listData.size || position < 0) return
                // Enters delete mode only when delete mode is off and userType is 0 or 3, the same
                // values that show the add button in onFamilyChange. Earlier selections are
                // cleared and the pressed device is preselected.
                if (!isOperation && (vm.getFamily().userType == 0 || vm.getFamily().userType == 3)) {
                    mMapData.clear()
                    mMapData[listData[position].deviceId] = listData[position]
                    listAdapter.notifyDataSetChanged()
                    val event = XgEvent()
                    event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW
                    event.objArg = listData[position]
                    EventBus.getDefault().post(event)
                }
            }

        })
        // Each status is matched to devices by deviceId. Statuses with no matching device are
        // ignored, and the grid is refreshed once per non-null list.
        vm.onlineStatusChangeLiveData.observe(this,
            Observer<List<DeviceOnlineStatus>> { onlineList: List<DeviceOnlineStatus>? ->
                if (null != onlineList) {
                    for (onlineStatus in onlineList) {
                        for (device in listData) {
                            if (onlineStatus.deviceId == device.deviceId) {
                                device.online = onlineStatus.online
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged()
                }
            })

        //蓝牙
        vm.onlineMeshStatusChangeLiveData.observe(
            this, { onlineList: List<NodeInfo>? ->
                if (null != onlineList) {
                    // Nodes are matched to devices by unicastAddr. onOff -1 means offline and 1
                    // means on. Any other value, such as 0, gives meshOnline true with power_onoff
                    // "false".
                    for (nodeInfo in onlineList) {
                        Log.i("jdoe","nodeInfo=${nodeInfo.onOff}---nodeInfo.meshAddress=${nodeInfo.meshAddress}")
                        for (device in listData) {
                            if (nodeInfo.meshAddress == device.unicastAddr) {
                                // -1 表示离线, 1 表示开
                                device.meshOnline = (nodeInfo.onOff != -1)
                                device.quickSwichConfigDataMap?.let {
                                    // Only the "power_onoff" entry is touched, and its value is
                                    // written as the string "true" or "false". pointDataMap is
                                    // updated only when it already has that key; a missing key is
                                    // not added.
                                    val rec = it["power_onoff"]
                                    rec?.let {
                                        it.value = if (nodeInfo.onOff == 1) "true" else "false"
                                        if (device.pointDataMap.containsKey("power_onoff")){
                                            device.pointDataMap["power_onoff"]?.value=it.value
                                        }
                                        Log.i("jdoe","tbAttributeRec.value=${it.value}---nodeInfo.meshAddress=${nodeInfo.meshAddress}")
                                    }
                                }
                            }
                        }
                    }
                    // Hands listData back to the adapter after the in-place edits.
                    listAdapter.updateList(listData)
                }
            })

        //mqtt属性下发更新
        vm.onDeviceAttributeUpdateLiveData.observe(
            this, { attributes: List<MqttDataRec>? ->
                Log.i("jdoe", "onDeviceAttributeUpdateLiveData")
                if (null != attributes) {
                    for (attribute in attributes) {
                        for (device in listData) {
                            // MQTT records are matched by mac against extAddr, and each matching
                            // device applies the record's command.
                            if (attribute.mac == device.extAddr) {
                                device.notifyDataPointUpdate(attribute.command)
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged()
                }
            })

        vm.onNodeAttributeUpdateLiveData.observe(
            this, { nodeAttributes: Map<Int, List<TBAttribute>>? ->
                if (null != nodeAttributes) {
                    // Keys are unicast addresses. Each entry is applied to matching devices in
                    // listData and to matching devices in the deviceList of the
                    // TSmartApi.TSmartDevice created here.
                    for (attribute in nodeAttributes.entries) {
                        for (device in listData) {
                            if (attribute.key == device.unicastAddr) {
                                device.notifyDataPointUpdate(attribute.value)
                            }
                        }
                        val tSmartDevice=TSmartApi.TSmartDevice()
                        for (device in tSmartDevice.deviceList) {
                            if (attribute.key == device.unicastAddr) {
                                device.notifyDataPointUpdate(attribute.value)
                            }
                        }
                        // This sits inside the outer loop, so the adapter refreshes once per
                        // entry. An empty map triggers no refresh.
                        listAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun gotoDeviceDetail(tbDevice: TBDevice) {
        // These product ids open dedicated screens and return early, skipping the uid update and
        // the line-type routing below.
        if (tbDevice.productId == "2066d0de7778401a9e6d011c16d1a0c4" || tbDevice.productId == "8733c8f15f11403e9393754f1fa75791") {
            startActivity(Intent(getActivity(), CenterControlDeviceActivity::class.java).apply {
                putExtra("deviceId", tbDevice.deviceId)
            })
            return
        } else if (tbDevice.productId == "87d07a60b8ad4a299c350e520203378a" || tbDevice.productId == "9c50e705e0d94b459b8f8d2ecb94545c") {
            RouterRuler.getInstance().startRoombaActivity(context, tbDevice.deviceId)
            return
        }
        if (!isDebug) {
            //从用户中取出设备uids
            val deviceUid = tbDevice.deviceUid
            // Drops this device's uid from the stored list before opening it.
            updateDeviceUid(deviceUid)
            // These line types post the loading event directly. BLE_SIG_MESH posts an identical
            // event, BLUETOOTH must first pass the permission flow, and any other type shows a
            // toast.
            if (tbDevice.lineType == LineTypeEnum.WIFI.value
                || tbDevice.lineType == LineTypeEnum.HONEYCOMB.value
                || tbDevice.lineType == LineTypeEnum.NB.value
                || tbDevice.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value
                || tbDevice.lineType == LineTypeEnum.WIFI_BLUETOOTH.value
            ) {
                //goto主流程
                var xgEvent = XgEvent()
                xgEvent.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                xgEvent.objArg = tbDevice.productId
                xgEvent.strArg = tbDevice.deviceId
                // 1 when the list belongs to a room, 0 for the whole-family list.
                xgEvent.intArg = if (vm.getRoom() == null) 0 else 1
                EventBus.getDefault().post(xgEvent)
            } else if (tbDevice.lineType == LineTypeEnum.BLUETOOTH.value) {
                //ble
                tbDeviceTemp = tbDevice
                // The loading event for this device is posted later by gotoBleDevice, once
                // permission and Bluetooth are ready.
                checkPermissions()
            } else if (tbDevice.lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                var xgEvent = XgEvent()
                xgEvent.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                xgEvent.objArg = tbDevice.productId
                xgEvent.strArg = tbDevice.deviceId
                xgEvent.intArg = if (vm.getRoom() == null) 0 else 1
                EventBus.getDefault().post(xgEvent)
            } else {
                //待开发
                playToast(getString(R.string.device_list_developing))
            }
        } else {
            // Prefills the dialog with the last saved input.
            mDialogCommonEntity.input = SPHelper.getString("http_host", "")
            mDialogCommonEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any) {
                    if (TextUtils.isEmpty(obj.toString().trim())) {
                        playToast("请输入http_host")
                    } else {
                        // 输入格式: host 或 host&bundleName
                        var split = obj.toString().trim().split("&")
                        var httpHost = obj.toString().trim()
                        var bundleName = tbDevice.productId
                        if (split.size == 2) {
                            httpHost = split[0]
                            bundleName = split[1]
                        }
                        // The stored http_host keeps the full raw text so the dialog can show it
                        // again. debug_http_host gets only the host part, written synchronously by
                        // commit().
                        SPHelper.put("http_host", obj.toString().trim())
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString("debug_http_host", httpHost).commit()


                        // Gson is built with the GsonTypeAdapter factory to serialize the device
                        // that is passed to the detail screen.
                        var gsonBuilder = GsonBuilder()
                        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
                        var gson = gsonBuilder.create()

                        //从用户中取出设备uids
                        val deviceUid = tbDevice.deviceUid
                        updateDeviceUid(deviceUid)
                        // Static TBReactNative fields are set before the activity starts, so they
                        // stay in effect for later openings.
                        TBReactNative.rnBundleName = bundleName
                        TBReactNative.rnAsset = true
                        TBReactNative.rnName = bundleName
                        RouterRuler.getInstance().startDeviceDetailActivity(
                            context,
                            tbDevice.productId,
                            tbDevice.deviceId,
                            gson.toJson(tbDevice)
                        )
                    }
                }
            }
            DialogUtil.showCommonInputDialog(context, mDialogCommonEntity)
        }
    }

    /**
     * 更新设备uid
     */
    private fun updateDeviceUid(deviceId: String) {
        //从本地保存的以逗号分隔的uid中移除该设备uid
        var deviceUid = SPHelper.getDeviceUid()
        // Removes the id with one adjoining comma. It tries "id," first, then ",id", then the bare
        // id. In "a,b,c", removing b gives "a,c"; removing c matches only ",c" and gives "a,b";
        // removing "a" from "a" gives "".
        if (deviceUid.contains("$deviceId,")) {
            deviceUid = deviceUid.replace("$deviceId,", "")
        } else if (deviceUid.contains(",$deviceId")) {
            deviceUid = deviceUid.replace(",$deviceId", "")
        } else if (deviceUid.contains(deviceId)) {
            deviceUid = deviceUid.replace(deviceId, "")
        }
        // Saved even when nothing was removed.
        SPHelper.setDeviceUid(deviceUid)//保存到本地
        listAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.text_add_device -> {
                // Posted sticky, so subscribers that register after this call still receive it.
                // Without a room, nothing is posted.
                if (vm.getRoom() != null) {
                    val familyRoomEvent = FamilyRoomEvent()
                    familyRoomEvent.familyRoomEntity = vm.getRoom()
                    EventBus.getDefault().postSticky(familyRoomEvent)
                }
                RouterRuler.getInstance().startAddDeviceActivity(context, false)
            }
        }
    }


    /**
     * Picks the next step for ACCESS_FINE_LOCATION. If it is denied and no rationale is due, the
     * explanation appears on the first request, otherwise the settings dialog. If a rationale is
     * due, the settings dialog appears. If it is granted, requestPermissions runs.
     */
    fun checkPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {

            // Defaults to true and is set to false by both permission callbacks, so the
            // explanation is shown only until the first result.
            if (SPHelper.getBoolean(Constant.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION, true)) {
                DialogUtil.showCommonTipBottomDialog(
                    mActivity,
                    locationPermissionEntity
                )
            } else {
                DialogUtil.showCommonTipDialog(
                    mActivity,
                    disableLocationPermissionEntity
                )
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                DialogUtil.showCommonTipDialog(
                    mActivity,
                    disableLocationPermissionEntity
                )
            } else {
                if (ContextCompat.checkSelfPermission(
                        mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    DialogUtil.showCommonTipBottomDialog(
                        mActivity,
                        locationPermissionEntity
                    )
                } else {
                    requestPermissions(REQUEST_LOCATION_CODE)
                }
            }
        }
    }

    private fun requestPermissions(requestCode: Int) {
        // If location services are off, the switch dialog is shown and no permission request is
        // made now.
        if (vm.isOpenLocation(mActivity)) {
            // The result returns with this requestCode to onPermissionsSuccess or
            // onPermissionsFailure. If permissionsManager is null, nothing happens.
            permissionsManager?.checkLocationsPermission(
                requestCode,
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            DialogUtil.showCommonTipDialog(
                mActivity,
                locationSwitchEntity
            )
        }
    }

    override fun onPermissionsSuccess(code: Int) {
        super.onPermissionsSuccess(code)
        if (code == REQUEST_LOCATION_CODE) {

            var adapter =
                (mActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            // If Bluetooth is off, enabling it is requested, and the receiver's "on" callback runs
            // gotoBleDevice later. If Bluetooth is already on, the device opens now.
            if (!adapter.isEnabled) {
                adapter.enable()
            } else {
                gotoBleDevice()
            }
            // Records that the permission has been asked for, so checkPermissions stops showing
            // the first-time explanation.
            SPHelper.put(Constant.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION, false)

        }
    }

    override fun onPermissionsFailure(code: Int) {
        super.onPermissionsFailure(code)
        if (code == REQUEST_LOCATION_CODE) {
            DialogUtil.showCommonTipDialog(
                mActivity,
                disableLocationPermissionEntity
            )
            // The failure path clears the same flag, so later taps go to the settings dialog
            // instead.
            SPHelper.put(Constant.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION, false)
        }
    }

    fun gotoBleDevice() {
        // Posts the loading event for the pending device. tbDeviceTemp is cleared afterwards, so a
        // later Bluetooth-on broadcast does nothing.
        tbDeviceTemp?.let {
            var xgEvent = XgEvent()
            xgEvent.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
            xgEvent.objArg = it.productId
            xgEvent.strArg = it.deviceId
            xgEvent.intArg = if (vm.getRoom() == null) 0 else 1
            EventBus.getDefault().post(xgEvent)
        }
        tbDeviceTemp = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            // Any list change reloads from the first page.
            Constant.TAG_FOR_DEVICE_LIST_CHANGE -> {
                pageIndex = 1
                vm.loadListData(pageIndex)
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                // The adapter is told directly, since it reads the mode for row rendering. The
                // selections in mMapData are kept.
                isOperation = true
                (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                isOperation = false
                (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
            }
        }
    }

    /**
     * Sticky, so the most recent FamilyEvent posted before register in initUi is delivered on
     * registration. It needs the view, which exists by then.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        pageIndex = 1
        vm.loadListData(pageIndex)
        requireView().findViewById<TextView>(R.id.text_add_device).visibility =
            if (vm.getFamily().userType == 0 || vm.getFamily().userType == 3) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any open dialog, then undoes initData's receiver registration, releases the
        // view model and unregisters from EventBus.
        DialogUtil.dismissDialog()
        activity?.unregisterReceiver(blueToothStateReceiver)
        vm.release()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        /**
         * Shared by requestPermissions and both permission callbacks to recognize this request.
         */
        const val REQUEST_LOCATION_CODE = 100

        @JvmStatic
        fun newInstance(room: FamilyRoomEntity?): Fragment {
            var list = FragmentFamilyDeviceList()
            var bundle = Bundle()
            bundle.putParcelable("room", room)
            list.arguments = bundle
            return list
        }
    }
}
