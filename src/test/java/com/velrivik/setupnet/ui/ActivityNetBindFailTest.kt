/*
 * Covers the bind failure screen. The first test checks that the generated setupnet route group
 * lists seven destinations, each declared in the manifest. It then routes to the screen with a
 * reason and follows the help link to the web page. The other tests use an unknown product, whose
 * info request fails and is retried on a timer. They count the attempts in the ViewModel's count,
 * and check that destroying the screen cancels retries still pending.
 */
package com.velrivik.setupnet.ui

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.routes.`ARouter$$Group$$setupnet`
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.vm.NetBindFailVM
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test

class ActivityNetBindFailTest : BleTestBase() {
    private fun openFail(i: Intent) = open<ActivityNetBindFail>(i).let { it to ViewModelProviders.of(it).get(NetBindFailVM::class.java) }
    private fun unknown() = openFail(Intent().putExtra("productId", "p-unknown")).second

    @Test
    fun routedFailScreenShowsTheReasonAndLeadsToTheHelpPage() {
        // getActivityInfo throws for a component that is not declared, so this loop checks that
        // every route's destination activity exists in the manifest.
        val atlas = HashMap<String, RouteMeta>().also { `ARouter$$Group$$setupnet`().loadInto(it) }
        assertEquals(7, atlas.size)
        atlas.values.forEach { app.packageManager.getActivityInfo(ComponentName(app, it.destination), 0) }
        RouterRuler.getInstance().startNetBindFailActivity(app, "p-bt-bulb", "the device is bound to another account")
        val (a, vm) = openFail(nextStarted()!!)
        assertEquals("the device is bound to another account", text(a, R.id.text_fail_reason))
        // The fail info loads asynchronously after the screen opens.
        waitUntil("the fail info") { vm.bindFailInfo.value != null }
        assertTrue(vm.bindFailInfo.value!!.getIntro().endsWith("/images/reset.png"))
        a.findViewById<View>(R.id.text_help).performClick()
        val web = awaitStarted().single()
        assertTrue(web.opens(CommonWebPageActivity::class))
        assertTrue(web.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL)!!.endsWith("/pages/guide-add.html"))
    }

    @Test
    fun unknownProductIsAskedFourTimesThenNullEmptyProductIdOnlyToasts() {
        val vm = unknown()
        var posted = false
        vm.bindFailInfo.observeForever { posted = true }
        // count rises by one per failed request. The 1000 ms of idle time between checks lets the
        // next retry's timer fire.
        for (n in 1..3) {
            waitUntil("failure $n") { vm.count == n }
            idle(1000)
        }
        waitUntil("the last failure") { posted }
        // After the fourth failure, bindFailInfo is posted as null.
        assertNull(vm.bindFailInfo.value)
        // With no productId extra at all, the help link shows a toast and starts nothing.
        openFail(Intent()).first.findViewById<View>(R.id.text_help).performClick()
        idle()
        assertEquals(app.getString(R.string.net_productid_empty), lastToast())
        assertNull(nextStarted())
    }

    @Test
    fun closedScreenDropsItsPendingRetries() {
        val vm = unknown()
        waitUntil("the first failure") { vm.count == 1 }
        opened.last().destroy()
        // Idle time, a real sleep and a final idle cover retries scheduled on the main looper as
        // well as work running in the background. count must stay at 1.
        idle(5000)
        Thread.sleep(1000)
        idle()
        assertEquals(1, vm.count)
    }
}
