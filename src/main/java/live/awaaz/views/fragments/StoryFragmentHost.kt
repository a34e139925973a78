/*
 * Holds one StoryFragment, chosen by story type, inside storyContainer, and adds a share button
 * and a debug icon that appears for the "draft" channel. updateStory stores the story and builds a
 * new child unless the current child has focus. It then calls replaceFragment, which does nothing
 * until the view exists, so onViewCreated calls it again. The child gets the host's arguments
 * bundle with the story added. Focus and reset calls are passed on to the current child.
 */
package live.awaaz.views.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.ShareCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import live.awaaz.android.R
import live.awaaz.models.Story
import live.awaaz.models.StoryType
import live.awaaz.utilities.configs.ConfigManager

class StoryFragmentHost : Fragment() {
    private var story: Story? = null
    private var childFragment: StoryFragment? = null

    fun updateStory(story: Story) {
        this.story = story
        // While the child has focus only the stored story changes, so the visible child is not
        // swapped mid-playback.
        if (childFragment?.hasFocus == true) {
            return
        }

        childFragment = getFragmentForStory(story)?.apply {
            // StoryFragment.onCreate reads the story from these arguments, so the story is added
            // to the host's bundle before it is handed to the child.
            val args = this@StoryFragmentHost.arguments
            args?.putSerializable(StoryFragment.KEY_STORY, story)
            this.arguments = args
        }
        replaceFragment()
    }

    private fun replaceFragment() {
        // Before the view exists this returns early; onViewCreated repeats the call later.
        view ?: return

        val story = story ?: return

        // Builds a child from the stored story when none has been created yet.
        if (childFragment == null) {
            childFragment = getFragmentForStory(story)?.apply {
                val args = this@StoryFragmentHost.arguments
                args?.putSerializable(StoryFragment.KEY_STORY, story)
                this.arguments = args
            }
        }

        requireView().findViewById<ImageView>(R.id.ivShare)?.visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.ivDebugContent)?.visibility = if (story.channel == "draft")
            View.VISIBLE else View.GONE

        childFragment?.let { fragment ->
            childFragmentManager.beginTransaction().run {
                replace(R.id.storyContainer, fragment)
                commit()
            }
        }
    }

    /**
     * With no container the host inflates no view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = if (container != null) inflater.inflate(R.layout.fragment_host, container, false) else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener { shareStory() }
        replaceFragment()
    }

    private fun shareStory() {
        val story = story ?: return
        val title = story.title
        val link = ConfigManager.config.linkText()
        // Fills the share text template by replacing the $TITLE and $LINK placeholders; a missing
        // context ends the share.
        val text = context?.getString(R.string.share_text)?.replace("\$TITLE", title)?.replace("\$LINK", link)
                ?: return

        ShareCompat.IntentBuilder.from(activity)
                .setText(text)
                .setType("text/plain")
                .startChooser()
    }

    /**
     * Image and video stories map to their own fragments, and a story with no type gives no child.
     */
    private fun getFragmentForStory(story: Story?): StoryFragment? = when (story?.type) {
        StoryType.NEWS_IMAGE -> ImageStoryFragment()
        StoryType.NEWS_VIDEO -> VideoStoryFragment()
        null -> null
        else -> TODO("Implement remaining types")
    }

    fun onFragmentReset() {
        childFragment?.onFragmentReset()
    }

    fun notifyFocusChanged(hasFocus: Boolean) {
        childFragment?.notifyFocusChanged(hasFocus)
    }
}
