/*
 * Syncs locales from a backend serving prod and draft entries. Draft locales come back only from a
 * component built after a partner id is set. When no backend is running, the sync throws an
 * IOException.
 */
package live.awaaz.controllers

import live.awaaz.AppTest
import live.awaaz.models.Locale
import live.awaaz.modules.AppModule
import live.awaaz.modules.components.DaggerAppComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException

class LocaleControllerTest : AppTest() {

    @Test
    fun draftLocalesComeOnlyWithAPartnerId() {
        serve(dataWith(locales = """[{"id": 1, "name": "hi", "channel": "prod"}, {"id": 3, "name": "mr", "channel": "draft"}]"""))
        // Without a partner id, only the prod locale is returned.
        assertEquals(listOf(Locale(1, "hi")), offMain { LocaleController(app.appComponent).syncLocales() })

        // The existing component keeps its old settings. A new AppModule built after this line
        // picks up the partner id, so draft locales are included.
        app.mPartnerId = "p-7"
        val partner = DaggerAppComponent.builder().appModule(AppModule(app)).build()
        assertEquals(listOf(Locale(1, "hi"), Locale(3, "mr")), offMain { LocaleController(partner).syncLocales() })
        // The stored list matches what the partner sync returned.
        assertEquals(listOf(Locale(1, "hi"), Locale(3, "mr")), offMain { LocaleController(partner).getLocaleList() })
    }

    @Test
    fun unreachableBackendThrows() {
        // Stops the backend, so the sync cannot connect.
        serve(null)
        val failure = try {
            offMain { LocaleController(app.appComponent).syncLocales() }
        } catch (e: ExecutionException) {
            // offMain rethrows failures wrapped in ExecutionException, so the cause is the real
            // error.
            e.cause
        }
        assertTrue(failure is IOException)
    }
}
