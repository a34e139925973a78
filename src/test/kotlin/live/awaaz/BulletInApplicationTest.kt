package live.awaaz

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BulletInApplicationTest {

    @Test
    fun createsChannels() {
        val app = RuntimeEnvironment.getApplication() as BulletInApplication
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("Alerts", manager.getNotificationChannel("alert").name)
    }
}
