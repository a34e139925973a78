/*
 * Full-screen story player that pages through stories in a ViewPager, with one progress bar per
 * story. A headline story passed in the intent goes first. Stories from the view model's LiveData
 * are merged into mStories, which backs the adapter, and the pager and bars are then rebuilt. The
 * Timer drives playback: onProgress fills the bars and keeps the screen on, and onStoryComplete
 * moves to the next page or, on the last one, lets the screen sleep. The activity also subscribes
 * to messaging topics for everyone, for the partner and for the locale.
 */
package live.awaaz.views.activities

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_dashboard.*

import live.awaaz.android.BuildConfig
import live.awaaz.android.R
import live.awaaz.models.Story
import live.awaaz.utilities.SharedPreferenceUtil
import live.awaaz.utilities.configs.ConfigManager
import live.awaaz.views.adapters.StoryViewPagerAdapter
import live.awaaz.views.timer.Timer
import live.awaaz.views.viewmodels.DashboardViewModel

class DashboardActivity : BaseActivity(), Timer.Callbacks {

    private lateinit var dashboardViewModel: DashboardViewModel

    private var mHeadlineStory: Story? = null
    private var mViewPagerInitialized = false
    private val mTimer = Timer()
    private val mStories = ArrayList<Story>()

    /**
     * Computed once, when the activity is constructed. For example, a one-day cutoff gives the
     * current time minus 86,400,000 ms, and a recreated activity computes it again.
     */
    private val cutoffTime = System.currentTimeMillis() - ConfigManager.config.storyCutoffTime()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        FirebaseMessaging.getInstance()?.subscribeToTopic("general")
        // The partner topic is added only when the app component has a partner id, giving names
        // such as partner-<id>.
        if(appComponent.partnerId != null){
            FirebaseMessaging.getInstance()?.subscribeToTopic("partner-${appComponent.partnerId}")
        }

        val decorView = window.decorView
        var uiOptions =
                decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // IMMERSIVE_STICKY exists only from KitKat on, so older devices get just the hiding and
        // layout flags.
        uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiOptions
        }

        decorView.systemUiVisibility = uiOptions
        // Both listed build types get FLAG_SECURE; any other build type skips it.
        when (BuildConfig.BUILD_TYPE) {
            "debug", "release" -> {
                // Blocks screenshots and screen recording
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE)
            }
        }

        setContentView(R.layout.activity_dashboard)

        // as? leaves the headline null when the extra is missing or isn't a Story, and the list
        // then starts empty.
        mHeadlineStory = intent.getSerializableExtra(KEY_HEADLINE_STORY) as? Story
        mHeadlineStory?.let { mStories.add(0, it) }
        mTimer.start()
        mTimer.callbacks = this

        // A locale must already be saved, or onCreate throws here.
        val currentLocale = SharedPreferenceUtil.getLocale(applicationContext) ?: throw IllegalArgumentException("Locale should not be null")
        FirebaseMessaging.getInstance()?.subscribeToTopic(currentLocale.name)

        val adapter = StoryViewPagerAdapter(mTimer, mStories, supportFragmentManager)
        vpStories.addOnPageChangeListener(adapter)
        vpStories.adapter = adapter
        // Keeps up to five pages on each side of the current one alive rather than rebuilding
        // them.
        vpStories.offscreenPageLimit = 5

        // The spinner hides as soon as either this sync callback runs or the first non-empty list
        // arrives.
        dashboardViewModel.syncStories(appComponent, currentLocale.id, System.currentTimeMillis()) {
            pbLoadingStories.visibility = View.GONE
        }
        dashboardViewModel.getStoriesLiveData(appComponent, cutoffTime).observe(LifecycleOwner { lifecycle }, Observer { stories ->
            if((stories?.size ?: 0) > 0)
                pbLoadingStories.visibility = View.GONE
            onStoriesFetched(stories)
        })

    }

    /**
     * Called on each timer tick; the screen stays awake while a story plays.
     */
    override fun onProgress(progress: Int, index: Int) {
        updateProgress(progress, index)
        setScreenShouldRemainOn(true)
    }

    override fun onStoryComplete() {
        // Elvis binds tighter than <, so a missing adapter counts as zero pages. With 3 pages on
        // index 2, 3 < 3 fails and the screen may sleep.
        if (vpStories.currentItem + 1 < vpStories.adapter?.count ?: 0) {
            vpStories.currentItem += 1
        } else {
            setScreenShouldRemainOn(false)
        }
    }

    companion object {
        const val KEY_HEADLINE_STORY = "HeadlineStory"
    }

    /**
     * Skips any story whose id is already in mStories, so repeated emissions add nothing. Later
     * stories are placed after the page being viewed, so the visible page keeps its index.
     */
    private fun onStoriesFetched(stories: List<Story>?) {
        var listUpdate = false

        stories?.forEach {
            if ((mStories.none { story -> story.id == it.id })) {

                if (mStories.size == 0) {
                    mStories.add(it)
                } else {
                    // Insert after the current item, before the first older story
                    var i: Int = vpStories.currentItem + 1

                    if (i <= mStories.size) {
                        // Only positions after the current page are scanned. Example: current item
                        // 0, times [50, 40, 30], new time 35: i starts at 1, passes 40, stops at 2
                        // where 30 < 35, giving [50, 40, 35, 30].
                        while (!(i == mStories.size || mStories[i].time < it.time)) {
                            i++
                        }
                    }

                    mStories.add(i, it)
                }

                listUpdate = true
            }
        }

        if (listUpdate) {
            vpStories.adapter?.notifyDataSetChanged()
            // ViewPager does not report its initial page through onPageSelected, so page 0 is
            // selected and focused by hand, once, on the first merge that adds stories.
            if (!mViewPagerInitialized) {
                mViewPagerInitialized = true
                (vpStories.adapter as? StoryViewPagerAdapter)?.onPageSelected(0)
                (vpStories.adapter as? StoryViewPagerAdapter)?.getItem(0)
                (vpStories.adapter as? StoryViewPagerAdapter)?.notifyFocusChanged(true)
            }

            // The bars are rebuilt on each merge that adds stories, so their count always follows
            // mStories.size.
            setupProgressBars(mStories.size)
        }

    }

    private fun setupProgressBars(progressCount: Int) {
        llProgress.removeAllViews()
        for (i in 0 until progressCount) {
            val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.progress_bar, llProgress, false) as ProgressBar
            val heightInPixel = applicationContext.resources.getDimensionPixelSize(R.dimen.progress_bar_height)
            // Zero width with weight 1 splits the row evenly; for example, four stories give each
            // bar a quarter of llProgress.
            val parameters = LinearLayout.LayoutParams(0, heightInPixel)
            parameters.weight = 1F
            view.layoutParams = parameters
            view.setOnClickListener {
                // Each listener keeps its own i, so tapping a bar scrolls smoothly to that story.
                vpStories.setCurrentItem(i, true)
            }
            llProgress.addView(view)

            // On devices before Lollipop, colorPrimary is applied through a color filter on the
            // progress drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                view.progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            }

        }
    }

    override fun onResume() {
        // Restores adapter focus whenever the activity comes back; onPause sends the matching
        // false.
        super.onResume()
        (vpStories.adapter as? StoryViewPagerAdapter)?.notifyFocusChanged(true)
    }

    override fun onPause() {
        super.onPause()
        (vpStories.adapter as? StoryViewPagerAdapter)?.notifyFocusChanged(false)
    }

    private fun setScreenShouldRemainOn(shouldBeOn: Boolean) {
        if(shouldBeOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Bars before currentItem are set to 1000, the current one to progress and later ones to 0.
     * For example, index 2 with progress 400 gives [1000, 1000, 400, 0].
     */
    private fun updateProgress(progress: Int, currentItem: Int) {
        for (i in 0 until llProgress.childCount) {
            val progressBar = llProgress.getChildAt(i) as? ProgressBar
            if (i < currentItem) {
                progressBar?.progress = 1000
            } else if (i == currentItem) {
                progressBar?.progress = progress
            } else {
                progressBar?.progress = 0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dashboardViewModel.getStoriesLiveData(appComponent, cutoffTime).removeObservers(this)
        // Stops the timer and clears its callback so that later ticks no longer reach this
        // activity.
        mTimer.destroy()
        mTimer.callbacks = null
    }
}
