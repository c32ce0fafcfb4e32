/*
 * Checks encryption32 against two known digests. The second digest starts with eight zeros, so the
 * test fails if leading zeros are dropped.
 */
package com.velrivik.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** Device uids: 32 lowercase hex digits, leading zeros kept. */
class MD5UtilTest {
    @Test
    fun md5IsPaddedTo32LowercaseDigits() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encryption32("abc"))
        assertEquals("0000000018e6137ac2caab16074784a6", MD5Util.encryption32("jk8ssl"))
    }
}
