/*
 * Binds a device from a QR share payload to the current family and a room, driven by a countdown.
 * init starts a ten-second timer; about three seconds in, it sends the bind request. When the
 * timer finishes, it posts null to familyDeviceBindLiveData as a timeout result unless
 * cancelCountdown stops it first. On success the device uid is appended to the list SPHelper
 * keeps.
 */
package com.velrivik.setupnet.vm

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.MD5Util
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class HoneycombBindVM : BaseViewModel() {
    /**
     * Length of the countdown in seconds. The bind fires when the remaining whole seconds equal
     * timeOut - 3, which is 7.
     */
    private val timeOut = 10
    private var mTimer: CountDownTimer? = null
    val familyDeviceBindLiveData = MutableLiveData<JsonObject>()//绑定设备请求
    val familyDeviceBindLiveDataError = MutableLiveData<String>()//绑定设备请求

    fun init(room: FamilyRoomEntity?, payload: QRSharePayload?) {
        mTimer = object : CountDownTimer((timeOut * 1000).toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {
                val secondsLeft = (millisUntilFinished / 1000).toInt()

                // Integer division truncates, so 7012 ms left gives 7 and triggers the bind on the
                // tick about three seconds after the start.
                if (secondsLeft == timeOut - 3) {
                    bindDevice(room, payload)
                }
            }

            override fun onFinish() {
                familyDeviceBindLiveData.postValue(null)
            }
        }
        mTimer?.start()
    }

    /**
     * 绑定设备
     */
    private fun bindDevice(room: FamilyRoomEntity?, payload: QRSharePayload?) {
        val tsmartDevice = TSmartApi.TSmartDevice()
        val tsmartFamily = TSmartApi.TSmartFamily()
        tsmartDevice.familyDeviceBind(
            tsmartFamily.currentFamily.id,
            room?.id,
            MD5Util.encryption32(payload?.productId?.toLowerCase() + payload?.mac?.toLowerCase()),
            null,
            null,
            1,
            object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
                override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(task, t)
                    saveDeviceUid(MD5Util.encryption32(payload?.productId?.toLowerCase() + payload?.mac?.toLowerCase()))
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                    // Code 200203 sends msg to the error LiveData. Every other code posts null,
                    // the same value the timeout posts.
                    if (code != 200203) {
                        familyDeviceBindLiveData.postValue(null)
                    } else {
                        familyDeviceBindLiveDataError.postValue(msg)
                    }
                }
            }
        )
    }

    /**
     * 保存设备uid
     */
    fun saveDeviceUid(uid: String?) {
        val deviceUid = SPHelper.getDeviceUid()
        // Stored uids form one comma-separated string, so a stored "a1" plus uid "b2" becomes
        // "a1,b2". No duplicate check is made.
        if (!TextUtils.isEmpty(deviceUid)) {
            SPHelper.setDeviceUid("$deviceUid,$uid")
        } else {
            SPHelper.setDeviceUid(uid)
        }
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        mTimer?.cancel()
    }
}
