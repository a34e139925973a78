/*
 * Singleton Dagger component built from AppModule. It exposes the application, its context, the
 * database, the network client and the partner id so that dependent components can reuse them, and
 * it injects BulletInApplication.
 */
package live.awaaz.modules.components

import android.app.Application
import android.content.Context
import dagger.Component
import javax.inject.Singleton
import live.awaaz.BulletInApplication
import live.awaaz.data.repositories.BulletInDatabase
import live.awaaz.modules.AppModule
import live.awaaz.modules.annotations.ApplicationContext
import live.awaaz.network.BulletInNetwork

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    /**
     * Exposed functions
     */
    fun getApplication(): Application
    /**
     * The qualifier on the getter picks the ApplicationContext-tagged Context binding.
     */
    @get:ApplicationContext
    val context: Context
    val bulletInDatabase: BulletInDatabase
    val bulletInNetwork: BulletInNetwork
    val partnerId: String?

    fun inject(application: BulletInApplication)

}
