/*
 * Drives the single-device Bluetooth setup screen against simulated GATT connections, checking
 * what it writes to the device and which screen it opens next. Each test logs in, opens the screen
 * through openAdd, waits until a scan callback is registered, then makes the device advertise and
 * connect. connect builds the notify and write characteristics that the screen discovers. In the
 * Wi-Fi test, sent reads each frame the screen writes and reply answers it, so commands 13, 121
 * and 150 must be answered in that order before the success screen appears. RejectingMtuGatt
 * replaces the GATT shadow in one test so it can count MTU requests.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.widget.TextView
import com.velrivik.base.utils.MD5Util
import com.velrivik.base.utils.SPHelper
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.ui.ActivityNetBindFail
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.ui.ActivityNetFirst
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.BlePackageUtil.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.UUID.fromString as uuid

/** A device that rejects the first two MTU requests (reporting its default 23) and grants the next. */
@Implements(BluetoothGatt::class)
class RejectingMtuGatt : ShadowBluetoothGatt() {
    /**
     * The real BluetoothGatt this shadow backs, handed back in the callback so the screen sees its
     * own connection.
     */
    @RealObject
    lateinit var gatt: BluetoothGatt
    /**
     * Every MTU requested, in order; the test reads its size to count retries.
     */
    val asked = mutableListOf<Int>()

    @Implementation
    override fun requestMtu(mtu: Int): Boolean {
        asked += mtu
        // Only the third and later requests succeed: the first two report failure, and the third
        // one grants.
        val granted = asked.size > 2
        // A refusal reports the default MTU of 23 with GATT_FAILURE, and a grant echoes the
        // requested size with GATT_SUCCESS. The call itself always returns true, so only the
        // callback tells the screen it was refused.
        gattCallback.onMtuChanged(gatt, if (granted) mtu else 23, if (granted) BluetoothGatt.GATT_SUCCESS else BluetoothGatt.GATT_FAILURE)
        return true
    }
}

class AddSingleBluetoothDeviceActivityTest : BleTestBase() {
    private val wifi = ApWifiInfo("home", "12345678")

    /**
     * Puts the four extras the screen reads; the Bluetooth-only and mesh-device tests leave the
     * Wi-Fi credentials null.
     */
    private fun openAdd(productId: String, lineType: Int, mac: String, wifi: ApWifiInfo? = null): AddSingleBluetoothDeviceActivity {
        roomAndFix()
        return open(Intent().putExtra("productId", productId).putExtra("lineType", lineType).putExtra("mac", mac).putExtra("WIFI_INFO", wifi))
    }

    /**
     * Allows 15 seconds, instead of the default 10, for the screen's scan to start.
     */
    private fun waitForScan() = waitUntil("the scan", 15) { scanner.scanCallbacks.isNotEmpty() }

    /** The scanned device connects with its notify and write characteristics. */
    private fun connect(mac: String): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        advertise(mac, "200130")
        // The adapter takes the colon form, so "A4C138002004" becomes "A4:C1:38:00:20:04".
        val device = adapter.getRemoteDevice(mac.chunked(2).joinToString(":"))
        // The advert led the screen to open a GATT connection, and the newest one for this device
        // is the one answered.
        val gatt = shadowOf(device).bluetoothGatts.last()
        val notify = BluetoothGattCharacteristic(uuid(UUID_NOTIFY), PROPERTY_NOTIFY, 0)
        // The standard client characteristic configuration descriptor (0x2902), through which a
        // client turns notifications on.
        notify.addDescriptor(BluetoothGattDescriptor(uuid("00002902-0000-1000-8000-00805f9b34fb"), 0))
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(uuid(UUID_SERVICE), 0).apply {
            addCharacteristic(notify)
            addCharacteristic(BluetoothGattCharacteristic(uuid(UUID_WRITE), PROPERTY_WRITE, 0))
        })
        // Status 0 is GATT_SUCCESS and state 2 is BluetoothProfile.STATE_CONNECTED; idle(1000)
        // then lets the screen react before the test inspects it.
        shadowOf(device).simulateGattConnectionChange(0, 2)
        idle(1000)
        return gatt to notify
    }

    /**
     * Exactly one activity may have been started, and it must be the bind-success screen.
     */
    private fun success() = assertTrue(awaitStarted().single().opens(ActivityNetBindSuccess::class))

    /** Mesh nodes outlive the test. */
    @After
    fun freeMesh() = listOf(3, 4).forEach { AppSigMesh.instance().kickOut(it, null) }

    @Test
    fun wifiBluetoothDeviceGetsMqttAndWifiThenIsBoundAndTagged() {
        login()
        val a = openAdd("p-heater", 5, "A4C138002004", wifi)
        waitForScan()
        val (gatt, notify) = connect("A4C138002004")
        // A frame carries its command in byte 3 and its payload between a six-byte header and a
        // final byte, so a 10-byte frame yields bytes 6 to 8.
        fun sent(cmd: Int): String {
            val f = shadowOf(gatt).latestWrittenBytes
            assertEquals(cmd, f[3].toInt() and 0xFF)
            return String(f.copyOfRange(6, f.size - 1))
        }
        fun reply(cmd: Int) {
            // The last byte is the low eight bits of the sum of the others. For command 13 the sum
            // is -91 - 128 + 9 + 13 = -197, which is sent as 59.
            val f = byteArrayOf(-0x5B, -128, 9, cmd.toByte(), 0, 0)
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, f + f.sum().toByte())
            idle()
        }
        assertEquals(TSmartEnvironment.getMqttHostPort(), sent(13))
        reply(13)
        // Each string is prefixed with its length: 4 for "home" and 8 for "12345678".
        assertEquals("\u0004home\u000812345678", sent(121))
        reply(121)
        // Bytes compare signed, so command 150 is matched as its byte value -106. The tag frame
        // does not follow the reply at once, so the test polls for it.
        waitUntil("the bind tag") { shadowOf(gatt).latestWrittenBytes[3] == 150.toByte() }
        assertEquals("\u0001", sent(150))
        reply(150)
        val done = nextStarted()!!
        assertTrue(done.opens(ActivityNetBindSuccess::class) && a.isFinishing)
        assertEquals(app.getString(R.string.net_bind_success), done.getStringExtra("content"))
        // The stored uid is expected to derive from the product id followed by the lowercased MAC.
        assertEquals(MD5Util.encryption32("p-heatera4c138002004"), SPHelper.getDeviceUid())
        // After a full run the screen's log view must hold at least seven lines.
        assertTrue(a.findViewById<TextView>(R.id.tv_net_log).lineCount >= 7)
    }

    // the device rejects the MTU of 240
    @Test
    @Config(shadows = [RejectingMtuGatt::class])
    fun rejectedMtuIsAskedForAgainASecondLaterUntilTheScreenCloses() {
        login()
        openAdd("p-heater", 5, "A4C138002004", wifi)
        waitForScan()
        val asked = (shadowOf(connect("A4C138002004").first) as RejectingMtuGatt).asked
        // On connecting, the screen asks for 240 once and is refused.
        assertEquals(listOf(240), asked)
        // A second later it asks again and is refused again.
        idle(1000)
        assertEquals(listOf(240, 240), asked)
        // Once the screen is destroyed, the third request is never made, even three seconds on,
        // although this device would grant it.
        opened.last().destroy()
        idle(3000)
        assertEquals(listOf(240, 240), asked)
    }

    @Test
    fun meshGatewayAndMeshDeviceAreProvisionedAtTheCloudAddressesAndAdded() {
        login()
        DeviceListVM().meshCreateOrGet()
        // Waits for the family's mesh, m1001, before any provisioning.
        waitUntil("the mesh") { AppSigMesh.instance().meshInfo?.meshUUID == "m1001" }
        // Clears nodes 3 and 4 so the provisioning below starts without them.
        freeMesh()
        // The same 18 bytes, 0 to 17, serve as the advertised service data of both devices.
        val service = ByteArray(18) { it.toByte() }
        val gateway = openAdd("p-gateway", 7, "A4C13800200C", wifi)
        waitForScan()
        advertise("A4C13800200C", "300002", service)
        success()
        val bulb = openAdd("e704b6dfc0094c56a739f002c56d1ff7", 6, "A4C13800200D")
        waitForScan()
        advertise("A4C13800200D", "300013", service)
        success()
        assertTrue(gateway.isFinishing && bulb.isFinishing && AppSigMesh.instance().isMeshOnline)
    }

    @Test
    fun deviceBoundElsewhereFailsWithTheCloudMessageOneAlreadyHereSucceeds() {
        login()
        // The three screens open together, and the MACs come in colon and compact forms.
        val elsewhere = openAdd("p-plug", 2, "a4:c1:38:00:30:01")
        val here = openAdd("p-bt-bulb", 2, "a4:c1:38:00:10:05")
        val scanned = openAdd("p-bt-bulb", 2, "A4C138002002") // the MAC as the advert gives it
        // Splits the three started screens into failures and successes.
        val (fail, done) = awaitStarted(3).partition { it.opens(ActivityNetBindFail::class) }
        assertEquals("p-plug", fail.single().getStringExtra("productId"))
        assertEquals("the device is bound to another account", fail.single().getStringExtra("errorMsg"))
        // Only the screen for the device bound elsewhere stays open.
        assertTrue(done.size == 2 && done.all { it.opens(ActivityNetBindSuccess::class) } && here.isFinishing && scanned.isFinishing && !elsewhere.isFinishing)
    }

    @Test
    fun backClosesTheWholeSetupFlowAndTheScreenReleasesTheRadio() {
        val reset = open<BluetoothResetActivity>(Intent().putExtra("productId", "p-heater"))
        val first = open<ActivityNetFirst>(Intent().putExtra("productId", "p-heater"))
        val a = openAdd("p-heater", 5, "A4C138002004", wifi)
        waitForScan()
        // Back must also finish the two setup screens opened before this one.
        a.onBackPressed()
        assertTrue(a.isFinishing && reset.isFinishing && first.isFinishing)
        // Destroying the screen must unregister its scan callback.
        opened.last().destroy()
        assertTrue(scanner.scanCallbacks.isEmpty())
    }
}
