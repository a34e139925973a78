/*
 * Opens the locale chooser, waits until both synced locales are laid out as rows, and checks that
 * tapping a row stores that locale in preferences.
 */
package live.awaaz

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import live.awaaz.android.R
import live.awaaz.models.Locale
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.activities.LocaleChooserActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LocaleChooserActivityTest : AppTest() {

    @Test
    fun listsSyncedLocalesAndStoresTheOneTapped() {
        val activity = Robolectric.buildActivity(LocaleChooserActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvLocaleList)
        // Waits for the adapter count and for laid-out children, since rows exist only after
        // layout.
        waitFor { list.adapter?.itemCount == 2 && list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("hi", "en"), rows.map { it.text.toString() })

        rows[1].performClick()
        // Tapping the second row, "en", stores its id, 2, together with its name.
        assertEquals(Locale(2, "en"), SharedPreferenceUtil.getLocale(app))
    }
}
