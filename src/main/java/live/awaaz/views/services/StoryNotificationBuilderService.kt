/*
 * Builds a notification for one story in the background, run through JobIntentService.
 * BulletInMessageService enqueues an intent with the story id, title and message. The story is
 * loaded through StoryController for the saved locale, and the notification opens
 * DashboardActivity with that story. Any failure is caught and printed, so a bad message produces
 * no notification rather than a crash.
 */
package live.awaaz.views.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import live.awaaz.BulletInApplication
import live.awaaz.android.R
import live.awaaz.controllers.StoryController
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.activities.DashboardActivity

class StoryNotificationBuilderService: JobIntentService() {

    companion object {
        const val KEY_STORY_ID = "StoryId"
        const val KEY_STORY_TITLE = "StoryTitle"
        const val KEY_STORY_MESSAGE = "StoryMessage"

        /**
         * JobIntentService needs the same job id on every enqueue for this class;
         * REQUEST_CODE_STORY supplies it.
         */
        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(
                context,
                StoryNotificationBuilderService::class.java,
                BulletInMessageService.REQUEST_CODE_STORY,
                work
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        try {

            val storyId = intent.getLongExtra(KEY_STORY_ID, -1)
            if (storyId == -1L) {
                return
            }

            // -1 is passed as the locale id when no locale is saved.
            val localeId = SharedPreferenceUtil.getLocale(this)?.id ?: -1
            val storyTitle = intent.getStringExtra(KEY_STORY_TITLE)
            val storyMessage = intent.getStringExtra(KEY_STORY_MESSAGE)

            val component = BulletInApplication.from(applicationContext).appComponent
            val storyController = StoryController(component)

            // A story that cannot be loaded ends the work silently.
            val story = storyController.getStory(
                localeId = localeId,
                storyId = storyId
            ) ?: return

            val notificationBuilder = NotificationCompat.Builder(this,
                "story")
            // Empty or missing pushed text falls back to the story's own title and description.
            notificationBuilder.setContentTitle(if (storyTitle.isNullOrEmpty()) story.title else storyTitle)
            notificationBuilder.setContentText(if (storyMessage.isNullOrEmpty()) story.description else storyMessage)
            notificationBuilder.setSmallIcon(R.drawable.awaaz_triangle)
            notificationBuilder.color = ContextCompat.getColor(this, R.color.colorAccent)

            // The story id serves as both the request code and the notification id. Each story
            // therefore gets its own pending intent and notification, and a repeat push for the
            // same story replaces the earlier one.
            val requestCode = story.id.toInt()

            val intent = Intent(applicationContext, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                DashboardActivity.KEY_HEADLINE_STORY,
                story
            )
            val pendingIntent = PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL)

            notificationBuilder.setAutoCancel(true)

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val newNotification = notificationBuilder.build()

            notificationManager.notify(story.id.toInt(), newNotification)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
