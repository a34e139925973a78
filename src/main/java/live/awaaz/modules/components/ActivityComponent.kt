/*
 * Per-activity Dagger component that adds ActivityModule's bindings to those AppComponent exposes,
 * then injects into an Activity.
 */
package live.awaaz.modules.components

import android.app.Activity
import dagger.Component
import live.awaaz.modules.ActivityModule
import live.awaaz.modules.annotations.PerActivity

@PerActivity
@Component(dependencies = [AppComponent::class], modules = [ActivityModule::class])
interface ActivityComponent {
    fun inject(activity: Activity)
}
