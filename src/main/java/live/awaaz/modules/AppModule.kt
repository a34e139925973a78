/*
 * Dagger module whose application-wide bindings all derive from the Application passed in. It
 * supplies the context, the database and the network client built by BulletInRepository, and the
 * partner id read from BulletInApplication.
 */
package live.awaaz.modules

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import live.awaaz.BulletInApplication
import live.awaaz.data.repositories.BulletInDatabase
import live.awaaz.data.repositories.BulletInRepository
import live.awaaz.modules.annotations.ApplicationContext
import live.awaaz.network.BulletInNetwork

@Module
class AppModule (private val application: Application) {

    @Provides
    @ApplicationContext
    fun provideContext(): Context = application

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideBulletInDatabase(): BulletInDatabase = BulletInRepository.getBulletInDatabase(application)

    /**
     * This calls providePartnerId directly instead of taking the id as an injected parameter, so
     * the client is built with whatever id, possibly null, BulletInApplication holds at that
     * moment.
     */
    @Provides
    fun provideBulletInNetwork(): BulletInNetwork =
        BulletInRepository.getBulletInNetwork(providePartnerId())

    @Provides
    fun providePartnerId(): String? =
        BulletInApplication.from(application).mPartnerId

}
