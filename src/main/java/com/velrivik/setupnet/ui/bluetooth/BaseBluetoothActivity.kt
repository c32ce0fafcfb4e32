/*
 * checkBluetoothPermissions checks the requirements in a fixed order: location permission first,
 * then the Bluetooth switch. Only when both are in place does it report (true, true). Each missing
 * part is requested from the system, and the answer comes back in onRequestPermissionsResult or
 * onActivityResult, which either continue the check or report the refusal. As a result,
 * onBluetoothPermissions can run after onCreate, and more than once if the check is repeated.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.vm.bluetooth.BaseBluetoothActivityVM

/**
 * A screen that needs location permission and Bluetooth switched on before it scans. The check runs
 * when the screen starts and whenever checkBluetoothPermissions is called; missing parts are asked
 * for, then onBluetoothPermissions gets the outcome. A screen with isForcePermission closes when
 * the user refuses.
 */
abstract class BaseBluetoothActivity<VM : BaseBluetoothActivityVM> : BaseActivity<VM>() {

    /**
     * A subclass overrides this with false to stay open after a refusal and handle it in
     * onBluetoothPermissions.
     */
    open var isForcePermission: Boolean = true

    abstract fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkBluetoothPermissions()
    }

    fun isLocationPermission(): Boolean {
        // Only fine location is tested, although both fine and coarse location are requested.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun isBluetoothOn(): Boolean {
        // A device with no Bluetooth adapter counts as switched off.
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    }

    fun checkBluetoothPermissions() {
        if (!isLocationPermission()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION
            )
        } else if (!isBluetoothOn()) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH)
        } else {
            onBluetoothPermissions(true, true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION) {
            // When permission is granted, the whole check runs again, so the Bluetooth switch is
            // tested next.
            if (isLocationPermission()) checkBluetoothPermissions() else refused(false, isBluetoothOn())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BLUETOOTH) {
            // The switch itself is read again instead of relying on resultCode.
            if (isBluetoothOn()) onBluetoothPermissions(true, true) else refused(true, false)
        }
    }

    private fun refused(isLocationPermission: Boolean, isBluetooth: Boolean) {
        // The subclass hears about the refusal before the screen may finish.
        onBluetoothPermissions(isLocationPermission, isBluetooth)
        if (isForcePermission) finish()
    }

    companion object {
        /**
         * Only these two request codes are handled here; any other result goes to the superclass
         * alone.
         */
        private const val REQUEST_LOCATION = 0x51
        private const val REQUEST_BLUETOOTH = 0x52
    }
}
