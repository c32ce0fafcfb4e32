package com.velrivik.tsmart.utils

import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.entity.BlePackage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
            util.onParsePackage(byteArrayOf(0x11, 0x22) + frame.copyOfRange(0, 100))
            assertEquals(0, got.size)
            util.onParsePackage(frame.copyOfRange(100, frame.size))
            assertEquals(121, got[0].cmd)
            assertArrayEquals(payload, got[0].payload)
            val bad = util.onPacking(13, byteArrayOf(1))
            bad[bad.size - 1]++
            util.onParsePackage(bad + util.onPackingAck(got[0]))
            assertEquals(2, got.size)
            assertEquals(listOf(64, got[0].seq, 121, 0), got[1].let { listOf(it.flag, it.seq, it.cmd, it.payload.size) })
        } finally {
            util.unregisterBlePackageCallback(callback)
        }
    }

    @Test
    fun attributeRoundTripKeepsIndexTypeAndValue() {
        val points = listOf(
            TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true), TBAttribute.newByteAttribute(2, 200),
            TBAttribute.newSignedByteAttribute(3, -5), TBAttribute.newShortAttribute(4, 65000),
            TBAttribute.newSignedShortAttribute(5, -300), TBAttribute.newIntAttribute(6, 4_000_000_000L),
            TBAttribute.newSignedIntAttribute(7, -70000), TBAttribute.newFloatAttribute(8, 21.5f),
            TBAttribute.newStringAttribute(9, "Küche"), TBAttribute.newTBAttribute(10, DataTypeEnum.BYTE_ARRAY, "0a0bff"))
        fun Iterable<TBAttribute>.plain() = map { listOf(it.i, it.t, it.v) }
        assertEquals(points.plain(), ITVTools.getPoints(ITVTools.parseByteArray(points)).plain())
        val fromCloud = TBAttribute().apply { i = 2; t = DataTypeEnum.SHORT.value; v = 50.0 }
        val bytes = ITVTools.parseByteArray(listOf(fromCloud, TBAttribute.newStringAttribute(9, "cut")))
        assertEquals(listOf(listOf(2, 2, 50)), ITVTools.getPoints(bytes.copyOf(bytes.size - 1)).plain())
    }
}
