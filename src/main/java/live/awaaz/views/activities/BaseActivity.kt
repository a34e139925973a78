/*
 * Base for the app's activities: before creation it wraps the context in the saved locale, and in
 * onCreate it builds the Dagger activity component from the application's app component and
 * injects itself. Subclasses can override shouldUseCustomLocale to keep the system locale.
 */
package live.awaaz.views.activities

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import live.awaaz.BulletInApplication
import live.awaaz.modules.components.ActivityComponent
import live.awaaz.modules.components.AppComponent
import live.awaaz.modules.components.DaggerActivityComponent
import live.awaaz.utilities.LocaleHelper
import live.awaaz.utilities.SharedPreferenceUtil

abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var appComponent: AppComponent
    protected lateinit var activityComponent: ActivityComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent = BulletInApplication.from(applicationContext).appComponent
        activityComponent = DaggerActivityComponent.builder()
                .appComponent(BulletInApplication.from(this).appComponent)
                .build()
        // Subclasses can use both lateinit components only after super.onCreate returns.
        activityComponent.inject(this)
    }

    open fun shouldUseCustomLocale(): Boolean {
        return true
    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            // attachBaseContext runs before onCreate, so an override of shouldUseCustomLocale must
            // not read state set up there.
            if(shouldUseCustomLocale()) {
                val currentLocale = SharedPreferenceUtil.getLocale(newBase)
                if (currentLocale != null) {
                    super.attachBaseContext(LocaleHelper.setLocale(newBase, currentLocale))
                } else {
                    // Opening an activity that uses the custom locale before any locale has been
                    // saved crashes here.
                    throw IllegalArgumentException("Locale not set")
                }
            } else {
                super.attachBaseContext(newBase)
            }
        }
    }
}
