/*
 * Runs each app test on Robolectric with StubCloud started and reset. Its helpers pump the main
 * looper while answers arrive from other threads. waitUntil is the loop the others build on: await
 * wraps a cloud call in a callback and waits for it, and login chains two awaits. Tests read
 * started activities and toasts from the shadows through nextStarted and lastToast.
 */
package com.velrivik.test

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.velrivik.base.utils.ActivityManager
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.stub.cloud.StubCloud
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app as it runs here: Robolectric is its host, the stand-in cloud (HTTP, MQTT, devices) answers it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startCloud() {
        StubCloud.start()
        // Reset before every test, so data changed by one test is gone in the next.
        StubCloud.reset()
        // Otherwise sticky events such as FamilyEvent would be replayed to the next test's
        // subscribers.
        EventBus.getDefault().removeAllStickyEvents()
        // the screens of earlier tests are gone with them (the tracker outlives a test's application)
        ActivityManager.getManager().run { while (currentActivity != null) removeActivity(currentActivity) }
    }

    /** Runs the main looper until [done] holds: cloud and MQTT answers come from other threads. */
    fun waitUntil(what: String = "the answer", seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before each pump, so one that already holds returns at once;
        // the 10 ms sleep leaves time for the threads delivering the answer.
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lets [ms] of main-looper time pass (delays, countdowns). */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Calls the cloud through [call] and waits for its answer: the data, or an AssertionError with code and msg. */
    inline fun <reified T> await(call: (HttpFormatCallback<T>) -> Unit): T? { // reified: the callback's type argument reaches Gson
        // Set from the callback, while waitUntil polls it and runs the looper.
        var done = false
        var result: T? = null
        var error: String? = null
        call(object : HttpFormatCallback<T>() {
            override fun onSuccess(task: IHttpBaseTask, t: T) { result = t; done = true }
            override fun onFailure(task: IHttpBaseTask, code: Int, msg: String) { error = "$code $msg"; done = true }
        })
        waitUntil { done }
        // A failure answer ends the test with the cloud's code and message; a success without data
        // returns null.
        error?.let { fail("cloud answered $it") }
        return result
    }

    /** Logs the seeded account in as the login screen does, and loads its families (the current one is the first). */
    fun login(account: String = ACCOUNT, password: String = PASSWORD): FamilyEntity? {
        await<TBUser> { TSmartApi.TSmartUser().appLogin2(account, password, it) }
        // Loading the family list sets the current family read below.
        await<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }
        return TSmartApi.TSmartFamily().currentFamily
    }

    /**
     * setClass points the intent at T, and setup brings the activity to the resumed state.
     */
    inline fun <reified T : Activity> launch(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get()

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    companion object {
        const val ACCOUNT = "demo@tsmart.test"
        const val PASSWORD = "Demo1234"
    }
}
