/*
 * Backs the dashboard with a story list observed from the database and a pass-through story sync.
 */
package live.awaaz.views.viewmodels

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel

import live.awaaz.interactors.StoryInteractor
import live.awaaz.models.Story
import live.awaaz.modules.components.AppComponent

class DashboardViewModel : ViewModel() {

    private val storyInteractor: StoryInteractor

    /**
     * Cached after the first query so repeated calls share one LiveData.
     */
    private var storiesLiveData: LiveData<List<Story>?>? = null

    init {

        storyInteractor = StoryInteractor()
    }

    fun getStoriesLiveData(appComponent: AppComponent, time: Long) : LiveData<List<Story>?> {

        // Only the first call's time is used: a call with time 100, then one with 200, both return
        // the LiveData queried with 100.
        if(storiesLiveData === null) {

            storiesLiveData = appComponent
                .bulletInDatabase
                .storyDataStore
                .getStoryLiveData(time)
        }

        return storiesLiveData!!
    }

    fun syncStories(appComponent: AppComponent, localeId: Long, time : Long, onStoriesSynced: ((stories : List<Story>?) -> Unit)? = null) {
        storyInteractor.syncStories(appComponent, localeId, time, onStoriesSynced)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }
}
