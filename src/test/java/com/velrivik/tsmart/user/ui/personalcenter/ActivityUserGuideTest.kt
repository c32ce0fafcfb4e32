/*
 * Opens the user-guide list with a TBProduct passed as an extra and checks the title. It then
 * waits for the cloud's guide rows and taps the first one, which opens its web page.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import com.google.gson.Gson
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.view.XRecyclerView
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBProduct
import org.junit.Assert.assertEquals
import org.junit.Test

/** The user-guide list of a product, from the cloud; a row opens its page. */
class ActivityUserGuideTest : AppTestBase() {
    private fun open(product: String) = launch<ActivityUserGuide>(
        Intent().putExtra("product", Gson().fromJson(product, TBProduct::class.java)))

    @Test
    fun listsTheGuidesAndOpensOne() {
        // A product with a name gives its name as the title; without one the screen falls back to
        // "User guide".
        assertEquals("Bluetooth mesh gateway", open("{id:'p-gateway',name:'Bluetooth mesh gateway'}").titleBar.tv_title.text.toString())
        val a = open("{id:'p-gateway'}")
        assertEquals("User guide", a.titleBar.tv_title.text.toString())
        val rv = a.findViewById<XRecyclerView>(com.velrivik.base.R.id.base_xrv_list)
        // The adapter counts the header rows too, so two guide rows make headerCount + 2.
        waitUntil { rv.adapter!!.itemCount == rv.headerCount + 2 }
        // Lets the list lay out the new rows, since findViewHolderForAdapterPosition returns null
        // for a row that is not laid out yet.
        idle(100)
        rv.findViewHolderForAdapterPosition(rv.headerCount)!!.itemView.performClick()
        val web = nextStarted()!!
        assertEquals(CommonWebPageActivity::class.java.name, web.component!!.className)
        assertEquals("Adding a device", web.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
        assertEquals("http://127.0.0.1:18080/pages/guide-add.html", web.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
    }
}
