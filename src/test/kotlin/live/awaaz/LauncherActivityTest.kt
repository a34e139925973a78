/*
 * Starts LauncherActivity after the sample stories have been synced and checks its start-up work.
 * The splash hands over to DashboardActivity after three seconds. A pending nuke removes every
 * story, file and pending torpedo. Pending torpedoes remove only the stories of the parent ids
 * they name.
 */
package live.awaaz

import live.awaaz.controllers.ContentController
import live.awaaz.controllers.ContentController.ContentType
import live.awaaz.controllers.StoryController
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.activities.DashboardActivity
import live.awaaz.views.activities.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LauncherActivityTest : AppTest() {

    @Before
    fun syncSample() {
        // Syncs locale 1, so stories 101 to 103 and their media exist before each test.
        offMain { StoryController(app.appComponent).syncStories(1, System.currentTimeMillis()) }
    }

    @Test
    fun splashHandsOverToDashboard() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Moves the looper clock three seconds, long enough for the splash to finish and start the
        // dashboard.
        advance(3_000)
        assertTrue(launcher.isFinishing)
        assertEquals(DashboardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun pendingNukeRemovesAllStoriesAndFiles() {
        SharedPreferenceUtil.setPendingNuke(app, true)
        // A torpedo is queued as well, to show that a nuke also clears the torpedo list.
        SharedPreferenceUtil.addPendingTorpedo(app, 11)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        waitFor { !SharedPreferenceUtil.isPendingNuke(app) }
        assertEquals(emptyList<Long>(), storyIds())
        assertFalse(ContentController().contentExists(app, ContentType.IMAGE, 101))
        assertEquals(emptyList<Long>(), SharedPreferenceUtil.getPendingTorpedoes(app))
    }

    @Test
    fun pendingTorpedoesRemoveTheStoriesOfTheirParents() {
        SharedPreferenceUtil.addPendingTorpedo(app, 11)
        // 11 and 12 are parent ids, not story ids. The sample stories 101 and 102 belong to them.
        SharedPreferenceUtil.addPendingTorpedo(app, 12)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        waitFor { SharedPreferenceUtil.getPendingTorpedoes(app).isEmpty() }
        assertEquals(listOf(103L), storyIds())
        // Only story 103 keeps its content, which is a video and so is looked up as VIDEO.
        assertEquals(listOf(false, false, true), listOf(101L, 102L, 103L).map {
            ContentController().contentExists(app, if (it == 103L) ContentType.VIDEO else ContentType.IMAGE, it)
        })
    }
}
