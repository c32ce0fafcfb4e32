/*
 * Presents one device with two named, typed channels: init fills the LiveData fields first from
 * the device it looks up and then again from a server fetch, and keeps deviceOnline current
 * through AppMqtt online status callbacks. Name and type changes are sent to the device as data
 * points over MQTT. init must run before the send methods or the status callback, since they use
 * tbDevice, and release must be called to unregister that callback.
 */
package com.velrivik.devicelist.vm.device;

import androidx.lifecycle.MutableLiveData;

import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpUICallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CenterControlActivityVM extends BaseViewModel implements DeviceOnlineStatusCallback {
    public MutableLiveData<String> deviceName1 = new MutableLiveData<>();
    public MutableLiveData<String> deviceName2 = new MutableLiveData<>();
    public MutableLiveData<Integer> deviceType1 = new MutableLiveData<>();
    public MutableLiveData<Integer> deviceType2 = new MutableLiveData<>();
    public MutableLiveData<Boolean> deviceOnline = new MutableLiveData<>();

    private TBDevice tbDevice;

    public void init(@Nullable String deviceId) {
        // The looked-up device is used straight away, so the screen shows its names, types and
        // online state before the server replies.
        tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId);
        updatePointMap(tbDevice.getPointDataMap());
        deviceOnline.postValue(tbDevice.isOnline());

        showLoading(true);
        TSmartApi.TSmartDevice().getDeviceInfo_210(deviceId, new HttpUICallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask baseTask, TBDevice device) {
                CenterControlActivityVM.this.showLoading(false);
                updatePointMap(device.getPointDataMap());
            }

            @Override
            public void onFailure(IHttpBaseTask baseTask, int code, String message) {
                super.onFailure(baseTask, code, message);
            }
        });
        // This is registered last, after tbDevice is set, because onlineStatusChange compares each
        // entry against tbDevice's id.
        AppMqtt.instance().registerOnlineStatusCallback(this);
    }

    /**
     * Each key is optional: a missing one leaves its LiveData at the last value. Type values are
     * read as unsigned shorts, so they stay between 0 and 65535.
     */
    private void updatePointMap(Map<String, TBAttributeRec> pointMap) {
        if (pointMap.containsKey("Name1")) {
            deviceName1.postValue(pointMap.get("Name1").getValue());
        }
        if (pointMap.containsKey("Name2")) {
            deviceName2.postValue(pointMap.get("Name2").getValue());
        }
        if (pointMap.containsKey("TypeL1")) {
            deviceType1.postValue(pointMap.get("TypeL1").getAsUnsignedShort());
        }
        if (pointMap.containsKey("TypeL2")) {
            deviceType2.postValue(pointMap.get("TypeL2").getAsUnsignedShort());
        }
    }

    public TBDevice getTbDevice() {
        return this.tbDevice;
    }

    public void modifyDeviceName(@NotNull String name, int index) {
        List<TBAttribute> tbAttributes = new ArrayList<>();
        if (index == 0) {
            // Index 0 writes attribute 102 and index 1 attribute 103; any other index sends an
            // empty list and never updates a name.
            tbAttributes.add(TBAttribute.newStringAttribute(102, name));
        } else if (index == 1) {
            tbAttributes.add(TBAttribute.newStringAttribute(103, name));
        }

        AppMqtt.instance().sendDataPoint(tbDevice, tbAttributes, new MqttSendCallback() {
            @Override
            public void onSendComplete(MqttCommand cmd) {
                // The name LiveData changes only after the send completes, not when the user
                // enters the name.
                if (index == 0) {
                    deviceName1.postValue(name);
                }else if (index == 1) {
                    deviceName2.postValue(name);
                }
            }
        });
    }

    public void setDeviceType(int id, int type) {
        List<TBAttribute> tbAttributes = new ArrayList<>();
        // id is the attribute number sent; completion is ignored, so deviceType1 and deviceType2
        // change only when updatePointMap next receives TypeL1 or TypeL2.
        tbAttributes.add(TBAttribute.newShortAttribute(id, type));
        AppMqtt.instance().sendDataPoint(tbDevice, tbAttributes, new MqttSendCallback() {
            @Override
            public void onSendComplete(MqttCommand cmd) {

            }
        });
    }

    @Override
    public void onlineStatusChange(List<DeviceOnlineStatus> deviceOnlineStatusList) {
        // Entries for other devices are skipped; if the list holds several for this device, each
        // is posted and the last one wins.
        for (DeviceOnlineStatus deviceOnlineStatus : deviceOnlineStatusList) {
            if (deviceOnlineStatus.getDeviceId().equals(tbDevice.getDeviceId())) {
                deviceOnline.postValue(deviceOnlineStatus.isOnline());
            }
        }
    }

    public void release() {
        AppMqtt.instance().unregisterOnlineStatusCallback(this);
    }
}
