/*
 * Runs LocaleController work on the IO scheduler and passes the result back on the main thread
 * through an optional callback. Each subscription goes into the inherited disposable list. Once
 * the observed owner is destroyed, pending work is disposed and its callback never fires.
 */
package live.awaaz.interactors

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import live.awaaz.controllers.LocaleController
import live.awaaz.models.Locale
import live.awaaz.modules.components.AppComponent

class LocaleInteractor: Interactor() {

    fun syncLocales(appComponent: AppComponent,
                    onLocalesFetched: ((List<Locale>?) -> Unit)?) {
        disposableList.add(Observable.fromCallable {
            LocaleController(appComponent).syncLocales()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onLocalesFetched?.invoke(it)
                }, {
                    // Any error reaches the callback as null. This includes a null return from the
                    // controller, since fromCallable rejects null values.
                    onLocalesFetched?.invoke(null)
                }))
    }

    fun getLocales(appComponent: AppComponent,
                   onLocalesFetched: ((List<Locale>?) -> Unit)?) {
        disposableList.add(Observable.fromCallable {
            LocaleController(appComponent).getLocaleList()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onLocalesFetched?.invoke(it)
                }, {
                    onLocalesFetched?.invoke(null)
                }))
    }
}
