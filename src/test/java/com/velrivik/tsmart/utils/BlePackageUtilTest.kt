/*
 * Round-trips data through the two encoders of the device link. BlePackageUtil is a singleton that
 * buffers incoming bytes and reports each whole frame to its registered callbacks. The test
 * therefore clears the buffer before use and unregisters its callback in finally. Attributes are
 * packed with parseByteArray and read back with getPoints.
 */
package com.velrivik.tsmart.utils

import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.ITVTools.getPoints
import com.velrivik.lib.itv.ITVTools.parseByteArray
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.TBAttribute.*
import com.velrivik.tsmart.entity.BlePackage
import org.junit.Assert.*
import org.junit.Test

/** The two codecs of the device link: BLE frames and the attribute payload. */
class BlePackageUtilTest {
    @Test
    fun frameRoundTripInPiecesAndItsAck() {
        val util = BlePackageUtil.getInstance()
        val got = mutableListOf<BlePackage>()
        val callback = BlePackageUtil.BlePackageCallback { got += it }
        util.registerBlePackageCallback(callback)
        try {
            util.resetTemp()
            val payload = ByteArray(300) { it.toByte() }
            val frame = util.onPacking(121, payload)
            // Two stray bytes come before the frame, and the frame arrives in two pieces; only the
            // second piece completes it.
            util.onParsePackage(byteArrayOf(0x11, 0x22) + frame.copyOfRange(0, 100))
            assertEquals(0, got.size)
            util.onParsePackage(frame.copyOfRange(100, frame.size))
            assertEquals(121, got[0].cmd)
            assertArrayEquals(payload, got[0].payload)
            val bad = util.onPacking(13, byteArrayOf(1))
            // Changing the last byte damages the frame, and the later size check of 2 shows it was
            // never reported.
            bad[bad.size - 1]++
            util.onParsePackage(bad)
            util.resetTemp()
            util.onParsePackage(util.onPackingAck(got[0]))
            assertEquals(2, got.size)
            // The ack carries the acked frame's seq and cmd with an empty payload.
            assertEquals(listOf(64, got[0].seq, 121, 0), got[1].let { listOf(it.flag, it.seq, it.cmd, it.payload.size) })
        } finally {
            util.unregisterBlePackageCallback(callback)
        }
    }

    @Test
    fun attributeRoundTripKeepsIndexTypeAndValue() {
        // 200, 65000 and 4000000000 exceed the signed ranges of a byte, a short and an int, so
        // they exercise the unsigned types.
        val points = listOf(newTBAttribute(1, DataTypeEnum.BOOL, true), newByteAttribute(2, 200), newSignedByteAttribute(3, -5),
            newShortAttribute(4, 65000), newSignedShortAttribute(5, -300), newIntAttribute(6, 4_000_000_000L),
            newSignedIntAttribute(7, -70000), newFloatAttribute(8, 21.5f), newStringAttribute(9, "Küche"),
            newTBAttribute(10, DataTypeEnum.BYTE_ARRAY, "0a0bff"))
        fun Iterable<TBAttribute>.plain() = map { listOf(it.i, it.t, it.v) }
        assertEquals(points.plain(), getPoints(parseByteArray(points)).plain())
        // a value as Gson gives it is sent as its type; a cut tail is dropped
        val bytes = parseByteArray(listOf(newTBAttribute().apply { i = 2; t = 2; v = 50.0 }, newStringAttribute(9, "cut")))
        // Dropping the last byte cuts the string attribute, so only the first attribute comes
        // back, and its Double 50.0 returns as the Int 50.
        assertEquals(listOf(listOf(2, 2, 50)), getPoints(bytes.copyOf(bytes.size - 1)).plain())
    }
}
