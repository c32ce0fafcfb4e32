/*
 * Lays the bar out 270 px high, so each of the 27 slots is 10 px. It feeds the bar a press, two
 * moves and a release, and checks the letters reported. It then checks that naming the already
 * selected letter from outside does not redraw, while naming a new one does.
 */
package com.velrivik.base.view

import android.view.MotionEvent
import com.velrivik.test.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The A-Z and # bar: 27 slots, 10 px each here. */
class LetterNavigationViewTest : AppTestBase() {
    @Test
    fun touchReportsLettersAndWordsMoveTheSelection() {
        val bar = LetterNavigationView(app, Robolectric.buildAttributeSet().build()).apply { layout(0, 0, 30, 270) }
        val letters = mutableListOf<String>()
        bar.setIndexChangedListener(object : LetterNavigationView.OnIndexChangedListener {
            override fun onSideBarScrollUpdateItem(word: String) { letters.add(word) }
        })
        // y 135 falls in slot 13, which is N. y 265 falls in slot 26, which is #. y 300 is below
        // the bar. The last two events produce no new letter.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 135f, MotionEvent.ACTION_MOVE to 265f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 265f))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        assertEquals(listOf("N", "#"), letters)
        shadowOf(bar).clearWasInvalidated()
        // The touch left # selected, so naming # again does not redraw the bar.
        bar.onItemScrollUpdateText("#")
        assertFalse(shadowOf(bar).wasInvalidated())
        bar.onItemScrollUpdateText("C")
        assertTrue(shadowOf(bar).wasInvalidated())
    }
}
