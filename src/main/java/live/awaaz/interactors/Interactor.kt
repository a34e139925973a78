/*
 * Base for interactors that gathers their Rx subscriptions in one CompositeDisposable. Once added
 * as a lifecycle observer, it clears them when the owner is destroyed, unless explicitClear is
 * set.
 */
package live.awaaz.interactors

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

/**
 * @param explicitClear whether disposables should be cleared in "ON_DESTROY" lifecycle or not.
 */
abstract class Interactor(private val explicitClear: Boolean = false): LifecycleObserver {

    protected val disposableList = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (!explicitClear) {
            disposableList.clear()
        }
    }

    /**
     * With explicitClear true, the caller must call this itself. Clearing disposes pending work
     * but keeps the container usable for new subscriptions.
     */
    fun clear() {
        disposableList.clear()
    }
}
