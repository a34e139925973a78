/*
 * Checks that toUnixEpoch reads a timestamp in the default zone, and gives null for null.
 */
package live.awaaz.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.TimeZone

class TimeUtilsTest {

    @Test
    fun parsesThePatternInTheDefaultZoneAndNullGivesNull() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
            // GMT+05:30 is 19,800,000 ms ahead of UTC, so local 00:00:01.500 is 1,500 ms minus
            // that offset.
            assertEquals(1_500L - 19_800_000L, TimeUtils.toUnixEpoch("1970-01-01T00:00:01.500"))
        } finally {
            TimeZone.setDefault(zone)
        }
        assertNull(TimeUtils.toUnixEpoch(null))
    }
}
