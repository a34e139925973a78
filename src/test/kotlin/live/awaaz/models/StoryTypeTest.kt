/*
 * Checks the Room converters for StoryType: codes 1 and 2 map to image and video, any other code
 * maps to UNSUPPORTED, and UNSUPPORTED is written back as 99.
 */
package live.awaaz.models

import live.awaaz.utilities.BulletInTypeConverters
import org.junit.Assert.assertEquals
import org.junit.Test

class StoryTypeTest {

    @Test
    fun imageAndVideoRoundTripThroughRoomAndOtherCodesAreUnsupported() {
        val converters = BulletInTypeConverters()
        assertEquals(listOf(StoryType.NEWS_IMAGE, StoryType.NEWS_VIDEO, StoryType.UNSUPPORTED, StoryType.UNSUPPORTED),
                listOf(1, 2, 3, 0).map { converters.toStoryType(it) })
        // UNSUPPORTED is stored as 99, not as the code that was read.
        assertEquals(listOf(1, 2, 99), StoryType.values().map { converters.toInt(it) })
    }
}
