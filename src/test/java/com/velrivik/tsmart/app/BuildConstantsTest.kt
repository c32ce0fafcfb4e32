/*
 * Checks that the generated BuildConfig values equal what the package manager reports for the
 * installed app, and that every custom permission name starts with the application id.
 */
package com.velrivik.tsmart.app

import com.velrivik.test.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The checked-in build constants agree with the installed app and with each other. */
class BuildConstantsTest : AppTestBase() {
    @Test
    fun buildConstantsMatchTheApp() {
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        assertEquals(BuildConfig.VERSION_NAME, info.versionName)
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode)
        // Manifest resolves to the class in this package, not android.Manifest, since the latter
        // is not imported.
        assertTrue(listOf(Manifest.permission.ACCS, Manifest.permission.AGOO, Manifest.permission.MIPUSH_RECEIVE,
            Manifest.permission.PROCESS_PUSH_MSG, Manifest.permission.PUSH_PROVIDER, Manifest.permission.PUSH_WRITE_PROVIDER)
            .all { it.startsWith(BuildConfig.APPLICATION_ID + ".") })
    }
}
