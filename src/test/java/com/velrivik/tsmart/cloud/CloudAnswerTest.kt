/*
 * Signs in twice, first with a wrong password and then with the right one, to check how answers
 * reach HttpFormatCallback and whether a login is kept.
 */
package com.velrivik.tsmart.cloud

import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The {code,msg,data} answer: code 200 gives the typed data and keeps the login; any other code goes to onFailure. */
class CloudAnswerTest : AppTestBase() {
    @Test
    fun successGivesDataErrorCodeGivesFailure() {
        // 0 means no answer yet; onSuccess overwrites it with 200 and onFailure with the cloud's
        // code.
        var code = 0
        TSmartApi.TSmartUser().appLogin2(ACCOUNT, "Wrong999", object : HttpFormatCallback<TBUser>() {
            override fun onSuccess(task: IHttpBaseTask, t: TBUser) { code = 200 }
            override fun onFailure(task: IHttpBaseTask, c: Int, msg: String) { code = c }
        })
        waitUntil { code != 0 }
        // Only success is ruled out here; the exact error code is left to the cloud.
        assertNotEquals(200, code)
        assertFalse(TSmartApi.TSmartUser().isHttpLogin)

        val user = await<TBUser> { TSmartApi.TSmartUser().appLogin2(ACCOUNT, PASSWORD, it) }
        assertEquals("u1001", user!!.userId)
        assertTrue(TSmartApi.TSmartUser().isHttpLogin)
        assertEquals(user.userId, TSmartApi.TSmartUser().userId)
    }
}
