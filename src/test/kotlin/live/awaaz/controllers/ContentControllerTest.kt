/*
 * Downloads sample media through ContentController and checks its rules. An UNKNOWN type or a
 * missing URL is refused. A download stores the bytes with a checksum file, and the content counts
 * as present only while that checksum file exists and matches.
 */
package live.awaaz.controllers

import live.awaaz.AppTest
import live.awaaz.controllers.ContentController.ContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ContentControllerTest : AppTest() {

    private val content = ContentController()
    private val url = "https://news-backend.example/media/monsoon.png"
    private fun file(name: String) = File(app.getExternalFilesDir(null), "image/$name")
    /**
     * Lists the files this process holds open, read from /proc/self/fd on Linux.
     */
    private fun openFiles() = File("/proc/self/fd").listFiles()!!.map { it.canonicalPath }

    @Test
    fun contentIsPresentOnlyWhileItsChecksumMatches() {
        assertFalse(content.downloadContent(app, ContentType.UNKNOWN, url, 1))
        assertFalse(content.downloadContent(app, ContentType.IMAGE, "https://news-backend.example/media/none.png", 1))
        assertFalse(content.contentExists(app, ContentType.IMAGE, 1))

        assertTrue(content.downloadContent(app, ContentType.IMAGE, url, 1))
        assertTrue(content.contentExists(app, ContentType.IMAGE, 1))
        assertEquals(File(SAMPLE, "media/monsoon.png").readBytes().toList(), file("1").readBytes().toList())
        // The checksum file must be closed once the download has finished.
        assertFalse(openFiles().contains(file("1.md5").canonicalPath))

        // A checksum of 32 zeros does not match the stored bytes, so the content counts as absent.
        file("1.md5").writeText("0".repeat(32))
        assertFalse(content.contentExists(app, ContentType.IMAGE, 1))
        // Without a checksum file the content also counts as absent.
        file("1.md5").delete()
        assertFalse(content.contentExists(app, ContentType.IMAGE, 1))
    }

    @Test
    fun validContentIsNotDownloadedAgain() {
        file("2").apply { parentFile.mkdirs(); writeText("kept") }
        file("2.md5").writeText("4d8b6084f3d167b76cac66a22a91be02")
        // The file and its stored checksum already agree, so the download is skipped: it returns
        // false and the file keeps "kept".
        assertFalse(content.downloadContent(app, ContentType.IMAGE, url, 2))
        assertEquals("kept", file("2").readText())
    }
}
