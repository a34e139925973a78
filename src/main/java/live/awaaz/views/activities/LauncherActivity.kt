/*
 * Shows a full-screen splash that slides the app name and a triangle image into place, waits, then
 * enlarges the triangle, fades the layout and moves on to DashboardActivity. onCreate gets the
 * LauncherViewModel, hands it the app component and hides the navigation bar. onResume starts the
 * entry animations, and the triangle's end action schedules the dismiss. onStop clears that
 * schedule, so each resume replays the whole sequence.
 */
package live.awaaz.views.activities

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import live.awaaz.android.R
import live.awaaz.views.viewmodels.LauncherViewModel

class LauncherActivity : BaseActivity() {
    private lateinit var launcherViewModel: LauncherViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        launcherViewModel = ViewModelProviders.of(this).get(LauncherViewModel::class.java)
        launcherViewModel.handleNukesAndTorpedoes(appComponent)

        val decorView = window?.decorView
        if (decorView != null) {
            // The flags are ORed onto the current visibility so flags already set stay set; before
            // KitKat the extra term is 0, which leaves the value as it was.
            decorView.systemUiVisibility =
                    (decorView.systemUiVisibility
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            } else {
                                0
                            }))
        }
    }

    override fun onResume() {
        super.onResume()

        // post defers the work until after layout, so measuredHeight is real. The text starts one
        // height below its place, for example 48 px, and rises to 0 while fading in; if the height
        // is missing the offset falls back to 0.
        findViewById<TextView>(R.id.tvAppName)?.post {
            findViewById<TextView>(R.id.tvAppName)?.translationY = findViewById<TextView>(R.id.tvAppName)?.measuredHeight?.toFloat() ?: 0f
            findViewById<TextView>(R.id.tvAppName)?.alpha = 0f
            findViewById<TextView>(R.id.tvAppName)?.animate()?.alpha(1f)?.translationY(0f)?.setDuration(750)?.setInterpolator(OvershootInterpolator(1.1f))?.start()
        }

        findViewById<ImageView>(R.id.ivAwaazTriangle)?.post {
            findViewById<ImageView>(R.id.ivAwaazTriangle)?.translationY = findViewById<ImageView>(R.id.ivAwaazTriangle)?.measuredHeight?.toFloat() ?: 0f
            // The end action runs only when the slide finishes, not when onStop cancels it, and
            // then waits 1500 ms before dismissing.
            findViewById<ImageView>(R.id.ivAwaazTriangle)?.animate()?.translationY(0f)?.setDuration(750)?.setInterpolator(DecelerateInterpolator())?.withEndAction {
                findViewById<ImageView>(R.id.ivAwaazTriangle)?.postDelayed({ dismissSplashScreen() }, 1_500)
            }?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops every pending callback on the triangle's handler, including the delayed dismiss,
        // and cancels its running animation with the end action, so the splash never navigates
        // after the activity stops. onResume starts the splash again.
        findViewById<ImageView>(R.id.ivAwaazTriangle)?.handler?.removeCallbacksAndMessages(null)
        findViewById<ImageView>(R.id.ivAwaazTriangle)?.animate()?.cancel()
    }

    private fun dismissSplashScreen() {
        findViewById<LinearLayout>(R.id.llSplash)?.animate()?.alpha(0f)?.setDuration(750)?.start()
        // This runs in parallel with the fade above: the triangle grows to ten times its size over
        // the same 750 ms, and only when it ends does the activity finish and open the dashboard.
        findViewById<ImageView>(R.id.ivAwaazTriangle)?.animate()?.scaleX(10f)?.scaleY(10f)?.setDuration(750)?.withEndAction {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            startActivity(Intent(this, DashboardActivity::class.java))
        }?.start()
    }
}
