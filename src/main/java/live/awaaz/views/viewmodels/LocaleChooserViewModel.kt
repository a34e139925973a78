/*
 * Exposes locale syncing to the chooser screen by handing the call and its result callback
 * straight to a LocaleInteractor it creates.
 */
package live.awaaz.views.viewmodels

import android.arch.lifecycle.ViewModel

import live.awaaz.interactors.LocaleInteractor
import live.awaaz.models.Locale
import live.awaaz.modules.components.AppComponent

class LocaleChooserViewModel : ViewModel() {

    private val localesInteractor: LocaleInteractor

    init {

        localesInteractor = LocaleInteractor()
    }

    fun syncLocales(appComponent: AppComponent, onLocalesFetched: (locales: List<Locale>?) -> Unit) {
        localesInteractor.syncLocales(appComponent, onLocalesFetched)
    }
}
