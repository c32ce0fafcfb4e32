/*
 * Gives HttpUICallback setupNetInfoResultLiveData to post into, so observers see the result
 * without the VM handling it. When TSmartUser() returns null, no request is made and nothing is
 * posted.
 */
package com.velrivik.setupnet.vm.bluetooth

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Loads the product's setup step (its guide image); null is posted when the request fails.
 */
class BluetoothResetActivityVM : BaseBluetoothActivityVM() {
    val setupNetInfoResultLiveData = MutableLiveData<SetupNetEntity>()

    fun getSetupNetInfo(productId: String) {
        TSmartApi.TSmartUser()
            ?.getSetupNetInfo(productId, object : HttpUICallback<SetupNetEntity>(setupNetInfoResultLiveData) {})
    }
}
