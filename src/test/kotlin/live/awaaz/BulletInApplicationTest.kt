/*
 * Checks what the application does when it starts: the three notification channels exist and
 * version code 13 is recorded. Stored files survive a restart and are deleted only when the
 * default preferences are empty, as on a first run.
 */
package live.awaaz

import android.app.NotificationManager
import android.content.Context
import live.awaaz.utilities.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class BulletInApplicationTest : AppTest() {

    @Test
    fun createsChannelsAndClearsContentOnFirstRun() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(mapOf("default" to "General", "alert" to "Alerts", "story" to "Stories"),
                manager.notificationChannels.associate { it.id to it.name.toString() })
        assertEquals(13, SharedPreferenceUtil.getLastVersionCode(app))

        val stored = File(app.getExternalFilesDir(null), "image/1").apply { parentFile.mkdirs(); writeText("x") }
        // The preferences still hold the version code, so this second start is not a first run and
        // the file stays.
        app.onCreate()
        assertTrue(stored.exists())

        // Clears the default shared preferences file ("<package>_preferences"). The next onCreate
        // then finds no recorded version and deletes the stored image.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit().clear().commit()
        app.onCreate()
        assertFalse(stored.exists())
        assertEquals(13, SharedPreferenceUtil.getLastVersionCode(app))
    }
}
