/*
 * Supplies one StoryFragmentHost per story to a ViewPager and, as its page-change listener, tells
 * hosts which page has focus. Hosts are cached in fragmentMap by position, so focus changes,
 * resets and story updates reach the instances already created. Each new host receives its index
 * and a notifier made by the shared timer. Focus only updates through onPageScrollStateChanged, so
 * the adapter has to be added as a listener on the pager as well.
 */
package live.awaaz.views.adapters

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager

import live.awaaz.models.Story
import live.awaaz.views.fragments.StoryFragment
import live.awaaz.views.fragments.StoryFragmentHost
import live.awaaz.views.timer.Timer

class StoryViewPagerAdapter(private val timer: Timer, private val stories: List<Story>, fm: FragmentManager) : FragmentStatePagerAdapter(fm), ViewPager.OnPageChangeListener {

    /**
     * Last selected page, or -1 before the first selection.
     */
    private var currentPosition = -1
    /**
     * Page where the pager last came to rest; a different value at idle means the user moved to
     * another page.
     */
    private var currentLandedPosition = -1
    private val fragmentMap = hashMapOf<Int, StoryFragmentHost>()

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> notifyFocusChanged(true)
            else -> notifyFocusChanged(false)
        }
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> {
                // Example: the pager rests on 0 and a swipe selects 1. At idle, 1 differs from 0,
                // so host 1 is reset and 1 becomes the landed page.
                if (currentLandedPosition != currentPosition) fragmentMap[currentPosition]?.onFragmentReset()
                currentLandedPosition = currentPosition
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageSelected(position: Int) {
        currentPosition = position
        // The first selection sets both positions, so the first page is not reset when the pager
        // first goes idle.
        if (currentLandedPosition == -1) currentLandedPosition = position
    }

    fun notifyFocusChanged(atLeastOneInFocus: Boolean) {
        // Only the host at currentPosition gets true, and only while the pager is idle; during a
        // drag or settle every host gets false.
        stories.indices.forEach { fragmentMap[it]?.notifyFocusChanged(it == currentPosition && atLeastOneInFocus) }
    }

    override fun getItem(position: Int): Fragment {
        val story = stories[position]
        // A cached host is returned as is, and a new host is stored so later calls find it.
        return fragmentMap[position] ?: StoryFragmentHost().apply {
            arguments = Bundle().apply {
                putSerializable(StoryFragment.KEY_INDEX, position)
                putParcelable(StoryFragment.KEY_NOTIFIER, timer.makeNotifier())
            }
            updateStory(story)
            fragmentMap[position] = this
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Pushes the current stories into the cached hosts at the same positions.
        stories.indices.forEach { fragmentMap[it]?.updateStory(stories[it]) }
    }

    override fun getCount(): Int = stories.size
}
