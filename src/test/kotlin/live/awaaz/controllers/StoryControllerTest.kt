/*
 * Syncs stories for locale 1 against a custom or sample backend and checks the stored rows.
 * Unsupported types and stories without titles are dropped, and undated ones sort last. A stored
 * row is replaced only when its content had to be downloaded again. An unknown story id throws an
 * IOException.
 */
package live.awaaz.controllers

import live.awaaz.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException

class StoryControllerTest : AppTest() {

    private val controller get() = StoryController(app.appComponent)

    private fun sync() = offMain { controller.syncStories(1, System.currentTimeMillis()) }

    /**
     * Reads the stored read flag of one story, off the main thread where the database may be used.
     */
    private fun readFlag(id: Long) = offMain {
        app.appComponent.bulletInDatabase.openHelper.readableDatabase
                .query("SELECT read FROM Stories WHERE id = ?", arrayOf(id)).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun dropsUnsupportedAndMalformedStoriesAndSortsUndatedOnesLast() {
        // Builds a story object with the shared fields, so each entry differs only in type, title
        // and age.
        fun story(id: Int, fields: String) =
                """{"id": $id, "locale_id": 1, "channel": "prod", "url": "monsoon.png", "description": "", $fields}"""
        serve(dataWith(stories = listOf(
                story(1, """"story_type": 1, "title": "Undated""""),
                story(2, """"story_type": 1, "title": "Older", "minutes_ago": 50"""),
                story(3, """"story_type": 5, "title": "Poll", "minutes_ago": 10"""),
                story(4, """"story_type": 1, "minutes_ago": 10"""),
                story(5, """"story_type": 1, "title": "Newer", "minutes_ago": 5""")
        ).joinToString(",", "[", "]")))

        // Story 3 (type 5) and story 4 (no title) are dropped. The rest sort by minutes_ago, 5
        // before 50, with the undated story last.
        assertEquals(listOf("Newer", "Older", "Undated"), sync().map { it.title })
        assertEquals(listOf(1L, 2L, 5L), storyIds())
    }

    @Test
    fun storedRowIsReplacedOnlyWhenSomethingNewWasDownloaded() {
        sync()
        // Marks story 101 as read directly in the table.
        offMain { app.appComponent.bulletInDatabase.openHelper.writableDatabase
                .execSQL("UPDATE Stories SET read = ? WHERE id = ?", arrayOf<Any>(1, 101)) }
        // The content is still present, so nothing is downloaded and the read flag survives the
        // sync.
        sync()
        assertEquals(1, readFlag(101))

        // Deleting the content forces a download, so the row is replaced and the flag returns to
        // 0.
        ContentController().deleteContent(app, 101)
        sync()
        assertEquals(0, readFlag(101))
    }

    @Test
    fun httpErrorThrows() {
        val failure = try {
            // The backend has no story 999, so it answers with an HTTP error, which surfaces as
            // IOException.
            offMain { controller.getStory(1, 999) }
        } catch (e: ExecutionException) {
            e.cause
        }
        assertTrue(failure is IOException)
    }
}
