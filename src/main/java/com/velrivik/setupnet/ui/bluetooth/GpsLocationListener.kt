/*
 * Gets the activity-scoped AddSingleBluetoothDeviceActivityVM from ViewModelProviders. The first
 * location fix or provider-off event becomes a single vm.bindDevice call.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.location.Location
import android.location.LocationListener
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.vm.bluetooth.AddSingleBluetoothDeviceActivityVM

/**
 * Takes the one GPS fix asked for before the cloud bind and binds the device with it; with the GPS
 * switched off the device is bound without a position. The bind runs once.
 */
class GpsLocationListener(activity: BaseActivity<AddSingleBluetoothDeviceActivityVM>) : LocationListener {
    private val vm = ViewModelProviders.of(activity).get(AddSingleBluetoothDeviceActivityVM::class.java)
    /**
     * After the first bind, later fixes and provider changes are ignored, so each listener binds
     * the device at most once.
     */
    private var isBound = false

    override fun onLocationChanged(location: Location) {
        bind(location.latitude, location.longitude)
    }

    override fun onProviderDisabled(provider: String) {
        bind(null, null)
    }

    private fun bind(latitude: Double?, longitude: Double?) {
        if (isBound) return
        isBound = true
        vm.bindDevice(latitude, longitude)
    }
}
