/*
 * Shows an image story and advances it on a timer. When the story gains focus, the handler posts a
 * step every STEP ms; each step reports progress to the notifier, adds STEP, and either posts the
 * next step or signals completion once ADVANCE_INTERVAL is reached. Losing focus drops pending
 * steps but keeps progress, so regaining focus resumes from the same point. The handler only
 * exists after onAttach, so focus changes that arrive earlier are queued until the view is
 * created.
 */
package live.awaaz.views.fragments

import android.content.Context
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.widget.ImageView
import live.awaaz.android.R
import live.awaaz.controllers.ContentController
import live.awaaz.utilities.configs.ConfigManager

class ImageStoryFragment : StoryFragment() {

    companion object {
        val ADVANCE_INTERVAL = ConfigManager.config.imageStoryAdvanceInterval()
        const val STEP = 20L
    }

    private var mHandler: Handler? = null
    private var paused = false

    override fun onStoryFocusChanged(hasFocus: Boolean) {
        if (activity == null) {
            // Not attached yet; replay once the view has been created
            mPostCreatePendingTasks.add { onStoryFocusChanged(hasFocus) }
            return
        }

        if (hasFocus) {
            (activity as? AppCompatActivity)?.supportActionBar?.title = story.title

            performCountdown()
        } else {
            // Removes every pending step, which stops the countdown without touching progress.
            mHandler?.removeCallbacksAndMessages(null)
        }
    }

    private fun performCountdown() {
        mHandler?.postDelayed({

            // While a finger is down the step re-posts itself without adding to progress, so the
            // countdown freezes but keeps checking every STEP ms.
            if (paused) {
                performCountdown()
                return@postDelayed
            }

            // Progress is scaled by the interval in seconds, so values run from 0 toward 1000;
            // with an interval of 5000 ms, progress 2500 gives 2500 / 5 = 500.
            notifier.notifyProgress((progress / (ADVANCE_INTERVAL / 1000)).toInt(), index)

            progress += STEP
            if (progress < ADVANCE_INTERVAL) performCountdown()
            else notifier.notifyStoryComplete()

        }, STEP)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mHandler = Handler(activity?.mainLooper)
    }

    override fun loadStory() {
        context ?: return

        // Holding a finger on the image pauses the countdown
        requireView().findViewById<ImageView>(R.id.ivImage).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    paused = true
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    paused = false
                    true
                }
                else -> true
            }
        }

        mContentInteractor.loadContentFromStory(context!!, story, ContentController.ContentType.IMAGE,
                requireView().findViewById(R.id.ivImage))

    }

    override fun onFragmentReset() {
        // Zeroes progress so the next countdown starts from the beginning instead of where focus
        // was lost.
        progress = 0
    }

    override fun getLayoutRes(): Int = R.layout.fragment_story_news_image
}
