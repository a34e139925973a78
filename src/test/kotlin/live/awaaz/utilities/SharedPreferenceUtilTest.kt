/*
 * Checks, with the inherited app, that pending torpedo ids are kept as a set, and that getLocale
 * gives Locale(1, "hi") until setLocale stores another.
 */
package live.awaaz.utilities

import live.awaaz.AppTest
import live.awaaz.models.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class SharedPreferenceUtilTest : AppTest() {

    @Test
    fun torpedoesAreASetAndRemovingOneDropsTheMinusOneEntry() {
        SharedPreferenceUtil.addPendingTorpedo(app, 5)
        SharedPreferenceUtil.addPendingTorpedo(app, 5)
        SharedPreferenceUtil.addPendingTorpedo(app, -1)
        SharedPreferenceUtil.addPendingTorpedo(app, 7)
        // The duplicate 5 is stored once, so three ids remain; the list is sorted because the
        // stored order is not relied on.
        assertEquals(listOf(-1L, 5L, 7L), SharedPreferenceUtil.getPendingTorpedoes(app).sorted())

        SharedPreferenceUtil.removePendingTorpedo(app, 5)
        // Removing 5 also dropped -1, leaving only 7.
        assertEquals(listOf(7L), SharedPreferenceUtil.getPendingTorpedoes(app))
    }

    @Test
    fun defaultLocaleUntilOneIsStored() {
        assertEquals(Locale(1, "hi"), SharedPreferenceUtil.getLocale(app))
        SharedPreferenceUtil.setLocale(app, Locale(2, "en"))
        assertEquals(Locale(2, "en"), SharedPreferenceUtil.getLocale(app))
    }
}
