/*
 * The app's start: runs it in its host, Robolectric, as Android would run it on a device. It does
 * the host's part only: it creates the manifest's content providers, starts the LAUNCHER activity,
 * runs the main looper, draws the window on each step as a device's renderer would (ViewPager
 * scrolls as it is drawn), and starts each activity that the app asks for. Then it prints what
 * the screen holds and writes a PNG of the window. It is not a test.
 */
package live.awaaz.host

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.ProgressBar
import live.awaaz.models.Story
import live.awaaz.views.fragments.StoryFragment
import newsbackend.NewsBackend
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }

        var controller = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val window = controller.get().window.decorView
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val deadline = System.currentTimeMillis() + SECONDS_TO_RUN * 1000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (controller.get().isFinishing) controller.pause().stop().destroy()
                controller = launch(intent)
            }
            controller.get().window.decorView.draw(Canvas(screen))
        }

        val activity = controller.get()
        println("Activity: ${activity.javaClass.name}")
        println("Title: ${(activity as? AppCompatActivity)?.supportActionBar?.title}")
        activity.findViewById<ViewPager>(live.awaaz.android.R.id.vpStories)?.let { pager ->
            val titles = (activity as AppCompatActivity).supportFragmentManager.fragments
                    .mapNotNull { it.arguments }
                    .sortedBy { it.getInt(StoryFragment.KEY_INDEX) }
                    .map { (it.getSerializable(StoryFragment.KEY_STORY) as Story).title }
            println("Pages: ${pager.adapter?.count}, showing page ${pager.currentItem}")
            titles.forEachIndexed { i, title -> println("  page $i: $title") }
        }
        println("Progress bars: ${count(activity.window.decorView)}")

        val png = File("target/screen.png").absoluteFile
        FileOutputStream(png).use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $png")
    }

    private fun launch(intent: android.content.Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    private fun count(view: android.view.View): Int = when (view) {
        is ProgressBar -> if (view.isShown) 1 else 0
        is android.view.ViewGroup -> (0 until view.childCount).sumOf { count(view.getChildAt(it)) }
        else -> 0
    }

    companion object {
        const val SECONDS_TO_RUN = 12L
        const val STEP_MS = 50L
    }
}

/** Starts the news backend stand-in with its sample data, then runs the app. */
fun main() {
    NewsBackend(File("stubs/backend/data")).start(443, File(System.getProperty("news.backend.keystore")), "changeit")
    val result = JUnitCore.runClasses(AppHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
