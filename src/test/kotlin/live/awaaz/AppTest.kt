package live.awaaz

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import com.sun.net.httpserver.HttpsServer
import live.awaaz.data.repositories.BulletInRepository
import newsbackend.NewsBackend
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.Executors

/**
 * Each test is a new app process: the repository's database and network are made anew, the
 * manifest's content providers are created, and the news backend stand-in answers for the app's
 * host name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app get() = RuntimeEnvironment.getApplication() as BulletInApplication

    @Before
    fun startProcess() {
        listOf("DATABASE_INSTANCE", "NETWORK_INSTANCE").forEach {
            BulletInRepository::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        serve(SAMPLE)
    }

    /** Runs the main looper, without moving its clock, until [condition] holds. */
    protected fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Moves the main looper's clock on by [millis], letting other threads answer as it goes. */
    protected fun advance(millis: Long) {
        repeat((millis / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(1)
        }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs [block] off the main thread, where the app's database may be used. */
    protected fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    protected fun storyIds(): List<Long> = offMain {
        app.appComponent.bulletInDatabase.openHelper.readableDatabase.query("SELECT id FROM Stories ORDER BY id").use {
            generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList()
        }
    }

    companion object {
        val SAMPLE = File("stubs/backend/data")
        private var server: HttpsServer? = null
        private var served: File? = null

        fun serve(dataDir: File?) {
            if (served == dataDir) return
            server?.stop(0)
            server = dataDir?.let { NewsBackend(it).start(443, File(System.getProperty("news.backend.keystore")), "changeit") }
            served = dataDir
        }

        /** A data folder with the sample's media and the given locales and stories. */
        fun dataWith(locales: String = File(SAMPLE, "locales.json").readText(), stories: String = "[]"): File {
            val dir = Files.createTempDirectory("backend").toFile()
            File(SAMPLE, "media").copyRecursively(File(dir, "media"))
            File(dir, "locales.json").writeText(locales)
            File(dir, "stories.json").writeText(stories)
            return dir
        }
    }
}
