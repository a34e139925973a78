/*
 * Base for a single story page. onCreate reads the story, index and notifier from the arguments
 * and throws if the story or the notifier is missing. Once the view exists, tasks queued by
 * subclasses run first and then loadStory. Focus changes pass through notifyFocusChanged, which
 * ignores repeats before calling the subclass. onStop clears the content interactor.
 */
package live.awaaz.views.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import live.awaaz.interactors.ContentInteractor
import live.awaaz.models.Story
import live.awaaz.views.timer.Timer
import kotlin.jvm.Volatile

abstract class StoryFragment : Fragment() {

    companion object {
        const val KEY_INDEX = "index"
        const val KEY_STORY = "story"
        const val KEY_NOTIFIER = "notifier"
    }

    protected lateinit var notifier: Timer.Notifier
    /**
     * Marked volatile so a write to the elapsed countdown time is visible to reads on other
     * threads.
     */
    @Volatile var progress = 0L
    protected lateinit var story: Story
    /**
     * Holds calls that need the view, such as focus changes that arrive before attachment; they
     * are replayed in onViewCreated.
     */
    protected val mPostCreatePendingTasks = ArrayList<() -> Unit>()
    protected val mContentInteractor = ContentInteractor()
    protected var index = -1
    var hasFocus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        story = arguments?.getSerializable(KEY_STORY) as? Story ?: throw IllegalStateException("No story provided")
        index = arguments?.getInt(KEY_INDEX, -1) ?: -1
        notifier = arguments?.getParcelable(KEY_NOTIFIER)
                ?: throw IllegalStateException("Notifier not provided")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Queued tasks run before loadStory and are then cleared, so they do not run again if the
        // view is recreated.
        mPostCreatePendingTasks.forEach { it() }
        mPostCreatePendingTasks.clear()
        loadStory()
    }

    fun notifyFocusChanged(hasFocus: Boolean) {
        // Repeated values are dropped, so the same focus state reported twice does not start a
        // second countdown.
        if (this.hasFocus == hasFocus) {
            return
        }
        this.hasFocus = hasFocus

        onStoryFocusChanged(this.hasFocus)
    }

    override fun onStop() {
        super.onStop()
        mContentInteractor.clear()
    }

    @LayoutRes
    protected abstract fun getLayoutRes(): Int
    protected abstract fun loadStory()
    abstract fun onStoryFocusChanged(hasFocus: Boolean)
    abstract fun onFragmentReset()
}
