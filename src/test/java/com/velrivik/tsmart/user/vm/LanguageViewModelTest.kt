/*
 * Changes the app language through LanguageViewModel, then runs TSmartApi.init again to read the
 * stored choice back, as a restart would.
 */
package com.velrivik.tsmart.user.vm

import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

/** A language choice is kept (it outlives a restart) and told to the screen. */
class LanguageViewModelTest : AppTestBase() {
    @Test
    fun changeLanguageKeepsAndPostsTheLocale() {
        val vm = LanguageViewModel()
        vm.changeLanguage(Locale.UK)
        idle()
        assertEquals(Locale.UK, vm.changeLanguageLiveData.value)
        TSmartApi.init(app)
        assertEquals(Locale.UK, AppLanguageUtils.getAppLanguage())
        assertEquals("en-GB", app.resources.configuration.locales[0].toLanguageTag())
        // Locale's default is JVM-wide, so it is put back for the tests that follow.
        Locale.setDefault(Locale.US)
    }
}
