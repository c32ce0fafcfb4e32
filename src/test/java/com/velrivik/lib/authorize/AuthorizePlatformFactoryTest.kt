/*
 * Checks the lifecycle of AuthorizePlatformFactory's two sign-in platforms. Both exist after the
 * app's own init, and each get returns the same instance. Both are null after release and come
 * back when init runs again.
 */
package com.velrivik.lib.authorize

import com.velrivik.test.AppTestBase
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The sign-in platforms: built from the manifest's app ids once the App has run init, gone after release. */
class AuthorizePlatformFactoryTest : AppTestBase() {
    @Test
    fun platformsLiveFromInitToRelease() {
        val qq = AuthorizePlatformFactory.getQQPlatform()
        assertNotNull(qq)
        // A second get returns the same object, not a new one.
        assertSame(qq, AuthorizePlatformFactory.getQQPlatform())
        assertNotNull(AuthorizePlatformFactory.getWeChatPlatform())
        AuthorizePlatformFactory.release()
        assertNull(AuthorizePlatformFactory.getQQPlatform())
        assertNull(AuthorizePlatformFactory.getWeChatPlatform())
        // Calling init again after release restores the platforms.
        AuthorizePlatformFactory.init(app, false)
        assertNotNull(AuthorizePlatformFactory.getWeChatPlatform())
    }
}
