/*
 * Receives Firebase Cloud Messaging data messages and sends each one to a handler chosen by its
 * numeric "type" field. Alerts become a notification built here. Stories go to
 * StoryNotificationBuilderService, which fetches the story before it notifies. Torpedo and nuke
 * messages only record pending state through SharedPreferenceUtil for other code to act on.
 * REQUEST_CODE_STORY also serves as that worker's job id.
 */
package live.awaaz.views.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import live.awaaz.android.R
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.activities.LauncherActivity

class BulletInMessageService: FirebaseMessagingService() {

    companion object {

        const val REQUEST_CODE_ALERT = 1
        const val REQUEST_CODE_STORY = 2

        /**
         * Values of the "type" data field; any other value is ignored.
         */
        const val TYPE_ALERT = 1
        const val TYPE_STORY = 2
        const val TYPE_TORPEDO = 3
        const val TYPE_NUKE = 4
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d("AWAAZ-FCM", "Received message: ${remoteMessage?.data}")

        super.onMessageReceived(remoteMessage)

        remoteMessage?.let { fcmMessage ->
            val type = fcmMessage.data["type"]?.toIntOrNull() ?: 99

            when (type) {
                TYPE_ALERT -> {
                    val alertTitle = fcmMessage.data["alert_title"]
                    val alertMessage = fcmMessage.data["alert_message"]

                    handleAlert(alertTitle, alertMessage)
                }
                TYPE_STORY -> {
                    // Story messages reuse the alert_title and alert_message keys; either may be
                    // absent, and the worker then uses the story's own title or description.
                    val storyTitle = fcmMessage.data["alert_title"]
                    val storyMessage = fcmMessage.data["alert_message"]
                    val storyId = fcmMessage.data["story_id"]?.toLong()

                    handleStory(storyTitle, storyMessage, storyId)
                }
                TYPE_TORPEDO -> {
                    val storyId = fcmMessage.data["story_id"]?.toLong()

                    handleTorpedo(storyId)
                }
                TYPE_NUKE -> {
                    handleNuke()
                }
            }
        }
    }

    /**
     * Nothing is shown without a title; the message text may be null. The fixed request code
     * together with FLAG_UPDATE_CURRENT reuses one pending intent for all alerts. Notifying under
     * R.id.alert_id makes each new alert replace the previous one instead of stacking.
     */
    private fun handleAlert(alertTitle: String?, alertMessage: String?) {
        alertTitle?.let { title ->
            val notificationBuilder = NotificationCompat.Builder(this, "alert")
            notificationBuilder.setContentTitle(title)
            notificationBuilder.setContentText(alertMessage)
            notificationBuilder.setSmallIcon(R.drawable.awaaz_triangle)
            notificationBuilder.color = ContextCompat.getColor(this, R.color.colorAccent)

            val intent = Intent(applicationContext, LauncherActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent = PendingIntent.getActivity(
                    this,
                    REQUEST_CODE_ALERT,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL)

            notificationBuilder.setAutoCancel(true)

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val newNotification = notificationBuilder.build()

            notificationManager.notify(R.id.alert_id, newNotification)
        }
    }

    /**
     * The story id may be null here; the worker then reads its -1 default and stops without
     * notifying.
     */
    private fun handleStory(storyTitle: String?, storyMessage: String?, storyId: Long?) {
        val intent = Intent(this, StoryNotificationBuilderService::class.java)
        intent.putExtra(
                StoryNotificationBuilderService.KEY_STORY_ID, storyId
        )
        intent.putExtra(
                StoryNotificationBuilderService.KEY_STORY_MESSAGE, storyMessage
        )
        intent.putExtra(
                StoryNotificationBuilderService.KEY_STORY_TITLE, storyTitle
        )
        StoryNotificationBuilderService.enqueueWork(this, intent)
    }

    private fun handleTorpedo(storyId: Long?) {
        // Only recorded when the message carried a story id.
        storyId?.let {
            SharedPreferenceUtil.addPendingTorpedo(this, it)
        }
    }

    private fun handleNuke() {
        SharedPreferenceUtil.setPendingNuke(this, true)
    }
}
