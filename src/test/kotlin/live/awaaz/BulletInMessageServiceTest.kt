/*
 * Delivers push messages to BulletInMessageService and checks what each "type" leads to. Type 1
 * posts an alert that opens LauncherActivity. Type 2 schedules a job whose work fetches the story
 * and posts a notification opening DashboardActivity with it. Types 3 and 4 are only recorded in
 * preferences. The notification manager's shadow is read again on each use.
 */
package live.awaaz

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import live.awaaz.android.R
import live.awaaz.models.Story
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.activities.DashboardActivity
import live.awaaz.views.activities.LauncherActivity
import live.awaaz.views.services.BulletInMessageService
import live.awaaz.views.services.StoryNotificationBuilderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BulletInMessageServiceTest : AppTest() {

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Delivers a push message the way Android does: the service started with its data. */
    private fun deliver(vararg data: Pair<String, String>) {
        // Each pair becomes a String extra, so numbers such as story ids arrive as text, as in a
        // real push.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").apply { data.forEach { putExtra(it.first, it.second) } }
        // Creates the service and sends it one start command with flags 0 and start id 1, which is
        // how the message is handed over.
        Robolectric.buildService(BulletInMessageService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Returns the Intent that the notification's PendingIntent would start when it is tapped.
     */
    private fun opened(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun alertShowsANotificationThatOpensTheApp() {
        deliver("type" to "1", "alert_title" to "Storm warning", "alert_message" to "Stay indoors")
        // The alert is posted under the resource id R.id.alert_id. Because that id is fixed, a
        // newer alert replaces the one before it.
        val alert = notifications.getNotification(R.id.alert_id)
        assertEquals("alert", alert.channelId)
        assertEquals("Storm warning", alert.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(LauncherActivity::class.java.name, opened(alert).component!!.className)
    }

    @Test
    fun storyIsFetchedAndItsNotificationOpensItAsHeadline() {
        deliver("type" to "2", "story_id" to "102", "alert_message" to "Read this")
        // Type 2 posts no notification itself. It schedules a job under REQUEST_CODE_STORY, and
        // the job's service is checked next.
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                .getPendingJob(BulletInMessageService.REQUEST_CODE_STORY)
        assertEquals(StoryNotificationBuilderService::class.java.name, job!!.service.className)

        // The work that the job runs, on a worker thread as JobIntentService runs it
        val service = Robolectric.buildService(StoryNotificationBuilderService::class.java).create().get()
        // The extras that the job carries: the story id as a Long and the message text from the
        // push.
        val work = Intent().putExtra(StoryNotificationBuilderService.KEY_STORY_ID, 102L)
                .putExtra(StoryNotificationBuilderService.KEY_STORY_MESSAGE, "Read this")
        // onHandleWork is protected in JobIntentService, so it is called by reflection. offMain
        // runs it on a worker thread, because the work may use the database.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }
        offMain { onHandleWork.invoke(service, work) }

        // The story notification uses the story id, 102, as its notification id. Its title comes
        // from the backend's sample data.
        val story = notifications.getNotification(102)
        assertEquals("story", story.channelId)
        assertEquals("Markets close higher", story.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Read this", story.extras.getString(Notification.EXTRA_TEXT))
        val headline = opened(story)
        assertEquals(DashboardActivity::class.java.name, headline.component!!.className)
        // The tapped notification hands the whole Story to DashboardActivity as the headline, not
        // just its id.
        assertEquals(102L, (headline.getSerializableExtra(DashboardActivity.KEY_HEADLINE_STORY) as Story).id)
    }

    @Test
    fun torpedoAndNukeAreRecordedForTheNextLaunch() {
        // Type 3 carries the story id to remove later. Type 4 carries no data.
        deliver("type" to "3", "story_id" to "11")
        deliver("type" to "4")
        assertEquals(listOf(11L), SharedPreferenceUtil.getPendingTorpedoes(app))
        assertTrue(SharedPreferenceUtil.isPendingNuke(app))
    }
}
