/*
 * Builds a payload from JSON with Gson, writes the bean to a Parcel, rewinds the Parcel and reads
 * the bean back through CREATOR. Both payloads are compared as Gson JSON, so every field is
 * checked without the payload needing an equals method.
 */
package com.velrivik.base.bean

import android.os.Parcel
import com.google.gson.Gson
import com.velrivik.test.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test

/** A scanned share code travels between screens as a Parcelable QRShareBean holding its payload. */
class QRSharePayloadTest : AppTestBase() {
    @Test
    fun payloadSurvivesTheParcel() {
        val json = "{inviteId:'i1',inviteName:'Ann',familyName:'Home',familyId:'f1',productId:'p1',productCode:'200101',mac:'a4:c1',lineType:3}"
        val bean = QRShareBean().apply { payload = Gson().fromJson(json, QRSharePayload::class.java) }
        val parcel = Parcel.obtain().apply { bean.writeToParcel(this, 0); setDataPosition(0) }
        val back = QRShareBean.CREATOR.createFromParcel(parcel).payload
        assertEquals(Gson().toJson(bean.payload), Gson().toJson(back))
    }
}
