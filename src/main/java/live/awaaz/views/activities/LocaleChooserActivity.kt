/*
 * Lets the user choose a locale from a list the view model syncs through the app component. The
 * fetched list is shown in a RecyclerView through a LocaleAdapter, and a tap on a row saves that
 * locale with SharedPreferenceUtil.
 */
package live.awaaz.views.activities

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import live.awaaz.android.R
import live.awaaz.models.Locale
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.views.adapters.LocaleAdapter
import live.awaaz.views.viewmodels.LocaleChooserViewModel

class LocaleChooserActivity : BaseActivity() {

    private lateinit var localeViewModel: LocaleChooserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locale_chooser)

        localeViewModel = ViewModelProviders.of(this).get(LocaleChooserViewModel::class.java)
        localeViewModel.syncLocales(appComponent, ::onLocalesFetched)
    }

    private fun onLocalesFetched(locales: List<Locale>?) {
        locales ?: TODO("Handle case where locales not fetched")
        // A new adapter is built on each callback, and tap handling is wired here through the
        // onLocalePicked method reference.
        findViewById<RecyclerView>(R.id.rvLocaleList).adapter = LocaleAdapter(locales).apply { onLocalePicked = ::onLocalePicked }
    }

    /**
     * The application context is used for saving, and picking changes nothing else on this screen.
     */
    private fun onLocalePicked(locale: Locale) =
            SharedPreferenceUtil.setLocale(applicationContext, locale)
}
