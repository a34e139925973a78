/*
 * Shows one video story inside the story pager and drives its progress bar from the video's
 * playback position. Focus changes, touches and the player's prepared callback all funnel into
 * requestStart and requestPause, which share the prepared and needStart flags so that a start
 * asked for before the video is ready runs once preparation finishes. While focused, a loop posted
 * on mHandler polls the player every STEP and reports progress to the notifier until the story is
 * complete. Losing focus pauses the video and clears every pending callback on mHandler, which
 * ends that loop.
 */
package live.awaaz.views.fragments

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import live.awaaz.android.R
import live.awaaz.controllers.ContentController
import live.awaaz.views.FixedSizeVideoView

class VideoStoryFragment : StoryFragment() {

    /**
     * Created in onAttach on the activity's main looper, so countdown callbacks run on the main
     * thread.
     */
    private var mHandler: Handler? = null
    /**
     * Set only by the video's prepared listener; until then start and pause requests are recorded
     * in needStart instead of reaching the player.
     */
    private var prepared: Boolean = false
    private var needStart: Boolean = false

    /**
     * With no view yet, the call is queued in mPostCreatePendingTasks to be re-run later instead
     * of touching a missing video view.
     */
    override fun onStoryFocusChanged(hasFocus: Boolean) {
        val view = view
        if (view == null) {
            mPostCreatePendingTasks.add { onStoryFocusChanged(hasFocus) }
        } else {
            if (hasFocus) {
                (activity as? AppCompatActivity)?.supportActionBar?.title = story.title
                requestStart()
                performCountdown()
            } else {
                requestPause()
                // A null token removes every pending callback and message, so the countdown loop
                // stops rather than reporting progress while unfocused.
                mHandler?.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun requestStart() {
        val video = view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo)
        if (video != null && prepared) {
            video.start()
        } else {
            needStart = true
        }
    }

    private fun requestPause() {
        val video = view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo)
        if (video != null && prepared) {
            video.pause()
        } else {
            needStart = false
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mHandler = Handler(activity?.mainLooper)
    }

    /**
     * Progress is in thousandths of the video: at position 15000 ms of a 30000 ms video, 15000 *
     * 1000 / 30000 = 500. Integer division truncates. While the video is not playing (not yet
     * prepared or paused by touch) the loop keeps re-posting itself without reporting anything.
     * Once progress reaches ImageStoryFragment.ADVANCE_INTERVAL the loop stops and the story is
     * reported complete.
     */
    private fun performCountdown() {
        mHandler?.postDelayed({
            val video = view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo)
            if (video != null && video.isPlaying) {
                val ms = video.currentPosition * 1000
                val realProgress = ms / video.duration
                notifier.notifyProgress(realProgress, index)
                if (realProgress < ImageStoryFragment.ADVANCE_INTERVAL) {
                    performCountdown()
                } else {
                    notifier.notifyStoryComplete()
                }
            } else {
                performCountdown()
            }
        }, ImageStoryFragment.STEP)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_story_news_video
    }

    /**
     * Does nothing if the fragment has no context. The prepared listener is set before the content
     * load starts, so it is already in place when preparation finishes.
     */
    override fun loadStory() {
        val context = context
        if (context != null) {
            view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo).setOnPreparedListener { mp ->
                prepared = true
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                if (needStart) {
                    requestStart()
                    // Cleared after use so the deferred start runs only once.
                    needStart = false
                }
            }
            mContentInteractor.loadContentFromStory(
                    context,
                    story,
                    ContentController.ContentType.VIDEO,
                    view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo)
            )
            // Completion is also reported here, so the story can end on both this callback and the
            // countdown threshold.
            view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo).setOnCompletionListener { notifier.notifyStoryComplete() }
            // Holding a finger on the video pauses it; lifting or cancelling resumes only if the
            // story still has focus. Every event is consumed, since the listener always returns
            // true.
            view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo).setOnTouchListener(View.OnTouchListener { _, event ->
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        requestPause()
                        return@OnTouchListener true
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if (hasFocus) {
                            requestStart()
                        }
                    }
                }
                true
            })
        }
    }

    /**
     * Resets the shared progress and rewinds the video so the story replays from the beginning.
     */
    override fun onFragmentReset() {
        progress = 0
        val video = view!!.findViewById<FixedSizeVideoView>(R.id.ivVideo)
        video?.seekTo(0)
    }
}
