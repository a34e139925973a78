/*
 * Turns a millisecond-precision timestamp, read in the default time zone, into epoch milliseconds,
 * and returns null for null input.
 */
package live.awaaz.utilities

import java.text.SimpleDateFormat

object TimeUtils {

    fun toUnixEpoch(time: String?): Long? {

        return if (time != null) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US ).parse(time).time else null
    }

}
