package com.velrivik.lib.rn.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeMap
import com.velrivik.base.R
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.utils.AppLanguageUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The RN page as the app opens it: its launch options, its loading dialog, closing through the app's broadcasts. */
class RNDeviceDetailActivityTest : AppTestBase() {
    private fun open(i: Intent) = Robolectric.buildActivity(RNDeviceDetailActivity::class.java, i.setClass(app, RNDeviceDetailActivity::class.java))
        .also { TBReactNative.rnName = "Panel" }.setup()
    private fun props(i: Intent) = (open(i).get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView).also {
        assertEquals("Panel", it.jsModuleName) }.appProperties
    /** JS calls a func the module hands to the app (RnFuncBroadcast) */
    private fun js(func: String) { RnPackages.getRNNetworkModule().callNativeFunc(func, WritableNativeMap(), Callback { }); idle() }
    private fun show(text: String) { app.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_SHOW_LOADING_ACTIVITY).putExtra("showText", text).setPackage(app.packageName)); idle() }
    private fun loading() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_tv_loading)
    private fun showing() = ShadowDialog.getLatestDialog()?.isShowing == true
    private val locale = Locale.getDefault()

    @After
    fun keepLocale() = AppLanguageUtils.setSettingLanguage(locale)

    // J-RNDeviceDetailActivity-1
    @Test
    fun devicePanelGetsTheDeviceTheCloudAndTheLanguage() {
        val p = props(Intent().putExtra("productId", "p-plug").putExtra("deviceId", "d1001").putExtra("device", "{\"deviceId\":\"d1001\"}"))
        assertEquals(listOf(false, "p-plug", "d1001", "{\"deviceId\":\"d1001\"}", Locale.getDefault().toString()),
            listOf("demo", "productId", "deviceId", "device", "language").map { p.get(it) })
        assertTrue(p.getString("baseURL")!!.startsWith("http://127.0.0.1:"))
    }

    // J-RNDeviceDetailActivity-2
    @Test
    fun groupPanelGetsTheGroupOnly() {
        val p = props(Intent().putExtra("isDevice", false).putExtra("groupId", "gr1001").putExtra("abstractId", "light").putExtra("familyId", "f1001"))
        assertEquals(setOf("groupId", "abstractId", "familyId", "language"), p.keySet())
        assertEquals("gr1001", p.getString("groupId"))
    }

    // J-RNDeviceDetailActivity-3 J-RnFuncBroadcast-2
    @Test
    fun closeRNPageFinishesThePage() {
        val a = open(Intent()).get()
        js("closeRNPage")
        assertTrue(a.isFinishing)
    }

    // J-RNDeviceDetailActivity-4 J-RNDeviceDetailActivity-5 J-RnFuncBroadcast-1
    @Test
    fun loadingShowsItsTextAndGoesOnDismissOrDestroy() {
        AppLanguageUtils.setSettingLanguage(Locale.ENGLISH)
        val c = open(Intent())
        show("connectBle")
        assertEquals("Connecting...", loading().text)
        js("dismissLoading")
        assertFalse(showing())
        AppLanguageUtils.setSettingLanguage(Locale.SIMPLIFIED_CHINESE)
        show("connectBle")
        assertEquals("正在连接设备...", loading().text)
        show("other")
        assertEquals(View.GONE, loading().visibility)
        c.pause().stop().destroy()
        assertFalse(showing())
        show("connectBle")
        assertFalse(showing())
    }
}
