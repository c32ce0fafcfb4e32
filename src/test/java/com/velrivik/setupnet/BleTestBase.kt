package com.velrivik.setupnet

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.widget.TextView
import com.velrivik.test.AppTestBase
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Setup screens on Robolectric's Bluetooth: permissions granted, radio on; the test plays the device. */
abstract class BleTestBase : AppTestBase() {
    val adapter: BluetoothAdapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val scanner get() = shadowOf(adapter.bluetoothLeScanner)

    @Before
    fun radioOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** The device advertises: manufacturer data [company 0x5654][bindable][mac][code], mesh service data if given. */
    fun advertise(mac: String, code: String, mesh: ByteArray? = null) {
        val m = byteArrayOf(0x54, 0x56, 1) + mac.chunked(2).map { it.toInt(16).toByte() } + code.toByteArray()
        var record = byteArrayOf((m.size + 1).toByte(), 0xFF.toByte()) + m
        mesh?.let { record += byteArrayOf((it.size + 3).toByte(), 0x16, 0x27, 0x18) + it }
        val device = adapter.getRemoteDevice(mac.chunked(2).joinToString(":"))
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0)
        scanner.scanCallbacks.toList().forEach { it.onScanResult(1, result) }
        idle()
    }

    /** Starts a screen with these extras; @After destroys it, so its timers and radio end with the test. */
    val opened = mutableListOf<ActivityController<*>>()
    inline fun <reified T : android.app.Activity> open(intent: android.content.Intent): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).also { opened += it }.setup().get()

    @After
    fun close() = opened.reversed().forEach { runCatching { it.destroy() } }

    /** The next [n] screens the app opens, waiting for the cloud's answers. */
    fun awaitStarted(n: Int = 1): List<android.content.Intent> {
        val got = mutableListOf<android.content.Intent>()
        waitUntil("$n screens opened", 20) { nextStarted()?.let { got += it }; got.size >= n }
        return got
    }

    /** The rows of a list as laid out now. */
    fun rows(rv: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
        idle(1500)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 3000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(v: android.view.View, id: Int): String = v.findViewById<TextView>(id).text.toString()
    fun text(a: android.app.Activity, id: Int) = text(a.window.decorView, id)
}
