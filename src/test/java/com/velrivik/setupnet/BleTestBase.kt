/*
 * Base for the setup tests that use Bluetooth. Before each test it grants the location and
 * Bluetooth permissions and switches the adapter on. The test then plays the device by feeding
 * scan results straight to the scan callbacks the app registered. open records every activity
 * controller so close can destroy them after the test. The remaining helpers wait for started
 * screens, lay out RecyclerView rows and read text views.
 */
package com.velrivik.setupnet

import android.Manifest.permission.*
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.reflect.KClass

/** Robolectric's Bluetooth, on and permitted; the test plays the device. */
abstract class BleTestBase : AppTestBase() {
    val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * The shadow scanner exposes the callbacks of the scans the app has started, which advertise
     * and the scan tests rely on.
     */
    val scanner get() = shadowOf(adapter.bluetoothLeScanner)
    val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun radioOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        // Both the BluetoothManager adapter and the default adapter are enabled, so the code under
        // test finds Bluetooth on whichever one it asks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** Screens end with the test. */
    @After
    fun close() = opened.reversed().forEach { runCatching { it.destroy() } }

    /**
     * setClass points the intent at T, so an intent captured from nextStarted opens the real
     * activity. setup then runs it to the resumed state.
     */
    inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).also { opened += it }.setup().get()

    /** The device advertises: [company 0x5654][bindable][mac][code] and the mesh service data. */
    fun advertise(mac: String, code: String, mesh: ByteArray? = null) {
        // For "A4C138002002" and "100288": the three leading bytes, plus 6 MAC bytes, plus 6 ASCII
        // code bytes give a 15-byte payload.
        val m = byteArrayOf(0x54, 0x56, 1) + mac.chunked(2).map { it.toInt(16).toByte() } + code.toByteArray()
        // Each advertising structure starts with a length byte that counts everything after it,
        // type byte included. Here that is 15 + 1 = 16, followed by type 0xFF (-1).
        var record = byteArrayOf((m.size + 1).toByte(), -1) + m
        // Here the length counts the 0x16 type byte, the two bytes after it and the mesh data.
        mesh?.let { record += byteArrayOf((it.size + 3).toByte(), 0x16, 0x27, 0x18) + it }
        // The MAC is written with colons for getRemoteDevice, for example A4:C1:38:00:20:02. The
        // RSSI is -50 and the timestamp 0.
        val result = ScanResult(adapter.getRemoteDevice(mac.chunked(2).joinToString(":")), ScanRecord.parseFromBytes(record), -50, 0)
        // Iterates over a copy, so a callback that stops the scan while results are delivered does
        // not change the list being iterated.
        scanner.scanCallbacks.toList().forEach { it.onScanResult(1, result) }
        idle()
    }

    fun roomAndFix() {
        // Posted as sticky, so a screen that subscribes later still receives room r1002. The GPS
        // fix is there for screens that need a location.
        EventBus.getDefault().postSticky(FamilyRoomEvent().apply { familyRoomEntity = FamilyRoomEntity().apply { id = "r1002" } })
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER))
    }

    fun awaitStarted(n: Int = 1): List<Intent> {
        val got = mutableListOf<Intent>()
        // Intents are collected across polls until at least n have arrived. The order is whatever
        // order the app started them in.
        waitUntil("$n screens opened", 20) { nextStarted()?.let { got += it }; got.size >= n }
        return got
    }

    fun Intent.opens(c: KClass<*>) = component?.className == c.java.name

    fun rows(rv: RecyclerView): List<View> {
        // The fixed 1000 x 3000 layout makes the RecyclerView bind its rows. Each row must be laid
        // out, or the !! on its view holder fails.
        idle(1500)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 3000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(a: Activity, id: Int) = text(a.window.decorView, id)
}
