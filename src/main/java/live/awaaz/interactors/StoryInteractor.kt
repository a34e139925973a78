/*
 * Schedules StoryController work on the IO scheduler and reports back on the main thread. It syncs
 * stories for a locale from a given time, and deletes stories either by parent or all at once.
 * Each subscription joins the inherited disposable list, so destroying the observed lifecycle
 * drops results that have not arrived yet.
 */
package live.awaaz.interactors

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import live.awaaz.controllers.StoryController
import live.awaaz.models.Story
import live.awaaz.modules.components.AppComponent

class StoryInteractor: Interactor() {

    fun syncStories(appComponent: AppComponent, localeId: Long, time: Long,
                    onStoriesSynced: ((List<Story>?) -> Unit)?) {
        disposableList.add(Observable.fromCallable {
            StoryController(appComponent).syncStories(localeId, time)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onStoriesSynced?.invoke(it)
                }, {
                    // Errors arrive as null. A null list from the controller ends up the same way,
                    // because fromCallable turns it into an error.
                    onStoriesSynced?.invoke(null)
                }))
    }

    fun removeStoriesByParentId(appComponent: AppComponent, parentId: Long,
                                onStoriesDeleted: ((Unit) -> Unit)?) {
        disposableList.add(Observable.fromCallable {
            StoryController(appComponent).removeStoriesByParentId(parentId)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The controller call yields Unit, which is passed straight through, so the
                    // callback only signals completion.
                    onStoriesDeleted?.invoke(it)
                }, {
                    // A failed delete does not call back, so the caller keeps its pending work for
                    // the next launch.
                    it.printStackTrace()
                }))
    }

    fun removeAllStories(appComponent: AppComponent,
                         onStoriesDeleted: ((Unit) -> Unit)?) {
        disposableList.add(Observable.fromCallable {
            StoryController(appComponent).removeAllStories()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onStoriesDeleted?.invoke(it)
                }, {
                    // As with deletes by parent, a failure is only logged and onStoriesDeleted is
                    // not called.
                    it.printStackTrace()
                }))
    }
}
