/*
 * Clears stored stories on launch as recorded in shared preferences. A pending nuke removes all
 * stories, then clears both the nuke flag and the torpedo list. Otherwise each pending torpedo's
 * parent id is removed one at a time.
 */
package live.awaaz.views.viewmodels

import android.arch.lifecycle.ViewModel

import live.awaaz.interactors.StoryInteractor
import live.awaaz.modules.components.AppComponent
import live.awaaz.utilities.SharedPreferenceUtil

class LauncherViewModel : ViewModel() {

    private val storyInteractor: StoryInteractor

    init {

        storyInteractor = StoryInteractor()
    }

    fun handleNukesAndTorpedoes(appComponent: AppComponent) {

        val isPendingNuke = SharedPreferenceUtil.isPendingNuke(appComponent.context)

        if(isPendingNuke) {

            handleNuke(appComponent)

        } else {

            handleNextTorpedo(appComponent)
        }
    }

    private fun handleNuke(appComponent: AppComponent) {

        storyInteractor.removeAllStories(appComponent, {

            // Flags are cleared only inside the completion callback, so if removal never completes
            // they stay set and are seen again on the next call.
            SharedPreferenceUtil.setPendingNuke(appComponent.context, false)
            SharedPreferenceUtil.clearPendingTorpedoes(appComponent.context)
        })
    }

    private fun handleNextTorpedo(appComponent: AppComponent) {

        val pendingTorpedoes = SharedPreferenceUtil.getPendingTorpedoes(appComponent.context)

        if(!pendingTorpedoes.isEmpty()) {

            val parentId = pendingTorpedoes[0]

            storyInteractor.removeStoriesByParentId(appComponent, parentId, {

                SharedPreferenceUtil.removePendingTorpedo(appComponent.context, parentId)

                // Recursion runs the torpedoes in turn: a list like [5, 9] removes 5, drops it,
                // then removes 9, and stops once the list is empty.
                handleNextTorpedo(appComponent)
            })
        }
    }
}
