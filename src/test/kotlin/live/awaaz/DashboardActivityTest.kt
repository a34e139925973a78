/*
 * Opens DashboardActivity against the sample backend and drives its story pager. The tests cover
 * page order after a headline, the image countdown and pausing it on touch, video completion, bar
 * taps, sharing, and a draft build where a console app supplies a partner id. hosts() sorts the
 * page fragments by their index argument, and page() reaches the single StoryFragment inside a
 * host.
 */
package live.awaaz

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.VideoView
import com.google.firebase.messaging.FirebaseMessaging
import live.awaaz.android.R
import live.awaaz.controllers.StoryController
import live.awaaz.models.Story
import live.awaaz.views.activities.DashboardActivity
import live.awaaz.views.fragments.ImageStoryFragment
import live.awaaz.views.fragments.StoryFragment
import live.awaaz.views.fragments.StoryFragmentHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DashboardActivityTest : AppTest() {

    private lateinit var activity: DashboardActivity
    /**
     * Getters, so that each lookup uses the activity that open() set for the current test.
     */
    private val pager get() = activity.findViewById<ViewPager>(R.id.vpStories)
    private val bars get() = activity.findViewById<LinearLayout>(R.id.llProgress)

    /**
     * Starts the activity, optionally with a headline story (null means none), and waits until
     * both the adapter and the row of progress bars report the expected number of pages.
     */
    private fun open(pages: Int = 3, headline: Story? = null) {
        val intent = Intent(app, DashboardActivity::class.java).putExtra(DashboardActivity.KEY_HEADLINE_STORY, headline)
        activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        waitFor { pager.adapter?.count == pages && bars.childCount == pages }
    }

    /**
     * The fragment manager's list is not in page order, so hosts are sorted by the page index
     * stored in their arguments.
     */
    private fun hosts() = activity.supportFragmentManager.fragments.filterIsInstance<StoryFragmentHost>()
            .sortedBy { it.arguments!!.getInt(StoryFragment.KEY_INDEX) }

    private fun story(host: StoryFragmentHost) = host.arguments!!.getSerializable(StoryFragment.KEY_STORY) as Story

    /**
     * Each host holds exactly one child fragment; single() throws if there are none or several.
     */
    private fun page(index: Int) = hosts()[index].childFragmentManager.fragments.single() as StoryFragment

    private fun bar(index: Int) = bars.getChildAt(index) as ProgressBar

    @Test
    fun showsSyncedStoriesNewestFirstAfterTheHeadline() {
        val headline = offMain { StoryController(app.appComponent).getStory(1, 102) }
        open(headline = headline)
        // The headline, 102, comes first, followed by the other synced stories, 101 then 103.
        assertEquals(listOf(102L, 101L, 103L), hosts().map { story(it).id })
    }

    @Test
    fun imageCountdownMovesToTheNextPageAndPausesWhileHeld() {
        open()
        val image = page(0) as ImageStoryFragment
        advance(1_000)
        // A tolerant range, because the countdown's exact progress after one second of looper time
        // depends on how its steps land.
        assertTrue(bar(0).progress in 100..300)

        val ivImage = image.view!!.findViewById<View>(R.id.ivImage)
        // A touch down on the image holds the countdown, so progress must not move during the next
        // second.
        ivImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val held = image.progress
        advance(1_000)
        assertEquals(held, image.progress)

        ivImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The held second is not counted, so with the earlier second, 4.5 s more runs the
        // countdown out and the pager moves to page 1.
        advance(4_500)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun verifiedVideoPlaysAndItsCompletionMovesOn() {
        val video = offMain { StoryController(app.appComponent).getStory(1, 103) }
        open(headline = video)
        val videoView = page(0).view!!.findViewById<VideoView>(R.id.ivVideo)
        // The video page loads its URI from the backend path ending in /video/103.
        assertTrue(shadowOf(videoView).videoURIString.endsWith("/video/103"))

        // Fires the player's completion callback directly, with no MediaPlayer, to act as the end
        // of playback.
        shadowOf(videoView).onCompletionListener.onCompletion(null)
        waitFor { pager.currentItem == 1 }
    }

    @Test
    fun tappingABarJumpsToItsPageAndShareOffersTitleAndLink() {
        open()
        // Tapping the third bar selects page 2 immediately, without advancing the clock.
        bar(2).performClick()
        assertEquals(2, pager.currentItem)

        hosts()[0].view!!.findViewById<View>(R.id.ivShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT. Its text is the story title followed
        // by a fixed line.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Monsoon reaches the coast\nRead more news in the app.", text)
    }

    @Test
    fun draftBuildSendsThePartnerAndShowsDraftStories() {
        // Installing the console package makes its key provider take effect, which turns the app
        // into a draft build.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "live.awaaz.console"
            applicationInfo = ApplicationInfo().apply { packageName = "live.awaaz.console" }
        })
        Robolectric.setupContentProvider(ConsoleKeyProvider::class.java, "live.awaaz.console.key.provider")
        // onCreate runs again so that the app reads the partner id "p-7" from the provider and
        // rebuilds its component with it.
        app.onCreate()
        assertEquals("p-7", app.appComponent.partnerId)
        val sent = offMain { app.appComponent.bulletInNetwork.getLocales("prod").execute().raw().request() }
        assertEquals("p-7", sent.header("Awaaz-Partner-ID"))

        // Four pages, because draft story 104 is now shown as well.
        open(pages = 4)
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.containsAll(listOf("general", "hi", "partner-p-7")))
        val debugIcons = hosts().associate { story(it).id to it.view!!.findViewById<View>(R.id.ivDebugContent).visibility }
        // Only draft story 104 shows the debug icon.
        assertEquals(mapOf(101L to View.GONE, 104L to View.VISIBLE, 102L to View.GONE, 103L to View.GONE), debugIcons)
    }

    /** The console app's key provider, present on a draft build's device. */
    class ConsoleKeyProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row with key "p-7", whatever the query asks for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(arrayOf("key")).apply { addRow(arrayOf("p-7")) }
        /**
         * The provider is read-only: inserts, updates and deletes change nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
