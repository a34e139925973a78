/*
 * Dagger module that gives the wrapped Activity to the graph, both plainly and under the
 * ActivityContext qualifier.
 */
package live.awaaz.modules

import android.app.Activity
import dagger.Module
import dagger.Provides
import live.awaaz.modules.annotations.ActivityContext

@Module
class ActivityModule (private val activity: Activity) {

    @Provides @ActivityContext fun provideContext(): Activity = activity
    @Provides fun provideActivity(): Activity = activity

}
