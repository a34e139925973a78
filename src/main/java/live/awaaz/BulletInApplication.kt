/*
 * Sets up process-wide state when the app starts: leak detection, an optional partner key read
 * from a companion console app, the dependency component, remote config, notification channels and
 * a one-time content wipe. onCreate runs these in order. The draft check and partner lookup run
 * before the component is built, and the stored version check runs before the current version is
 * recorded. Other code reaches this instance through from, which casts the application context.
 */
package live.awaaz

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.leakcanary.LeakCanary
import live.awaaz.android.BuildConfig
import live.awaaz.android.R
import live.awaaz.controllers.ContentController
import live.awaaz.modules.AppModule
import live.awaaz.modules.components.AppComponent
import live.awaaz.modules.components.DaggerAppComponent
import live.awaaz.utilities.SharedPreferenceUtil

class BulletInApplication : Application() {

    lateinit var appComponent: AppComponent

    var mPartnerId : String? = null

    override fun onCreate() {
        super.onCreate()

        // LeakCanary analyses leaks in a separate process that also creates this Application, so
        // returning here skips all app setup in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) { return }
        LeakCanary.install(this)

        // mPartnerId stays null unless a console package is installed, and it is assigned before
        // the component is built and injected.
        if (isDraftBuild()) { mPartnerId = getPartnerId() }

        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()

        appComponent.inject(this)

        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build())
            setDefaults(R.xml.default_configs)
            // The fetch is asynchronous; activateFetched runs when it completes, whether or not it
            // succeeded, and until then the XML defaults apply.
            fetch().addOnCompleteListener {
                FirebaseRemoteConfig.getInstance().activateFetched()
            }
        }

        // Notification channels exist only from API 26. Creating an existing channel again on
        // later launches does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val defaultChannel = NotificationChannel(
                    "default",
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT
            )

            val alertChannel = NotificationChannel(
                    "alert",
                    getString(R.string.alert_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT
            )

            val storyChannel = NotificationChannel(
                    "story",
                    getString(R.string.story_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT
            )

            val manager = getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager

            manager.createNotificationChannel(defaultChannel)
            manager.createNotificationChannel(alertChannel)
            manager.createNotificationChannel(storyChannel)
        }

        // A stored version code below 1 wipes every downloaded file. Recording the current code
        // afterwards stops the wipe from repeating on the next launch.
        if (SharedPreferenceUtil.getLastVersionCode(this) < 1) {
            ContentController().clearAllContent(this)
        }
        SharedPreferenceUtil.updateVersionCode(this)
    }

    // A draft build is one where the console app is installed on the device
    private fun isDraftBuild() : Boolean {
        // getPackageInfo throws when the package is missing, and runCatching turns that into null,
        // so the result is true only when the lookup succeeds.
        return runCatching {
            if (BuildConfig.BUILD_TYPE == "staging") {
                packageManager.getPackageInfo("live.awaaz.console.staging", 0)
            }
            else {
                packageManager.getPackageInfo("live.awaaz.console", 0)
            }
        }.apply {
            onFailure { it.printStackTrace() }
        }.getOrDefault(null) != null
    }

    private fun getPartnerId() : String {
        // Reads the key column from the console's content provider; a null cursor, an empty result
        // or any exception gives an empty string.
        return kotlin.runCatching {

            val uri= Uri.parse("content://live.awaaz.console.key.provider")
            val cursor = contentResolver.query(uri, null, null, null, null)

            cursor.use {
                it.moveToFirst()
                it.getString(it.getColumnIndex("key"))
            } ?: ""
        }.apply {
            onFailure {
                it.printStackTrace()
            }
        }.getOrDefault("")
    }

    companion object {

        fun from(context: Context): BulletInApplication {
            // Throws ClassCastException if the application context is not this class.
            return context.applicationContext as BulletInApplication
        }
    }
}
