/*
 * Hands out the BulletInDatabase from AppModule through Dagger's Factory interface, calling the
 * module's provider method on each get.
 */
package live.awaaz.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import live.awaaz.data.repositories.BulletInDatabase;

public final class AppModule_ProvideBulletInDatabaseFactory implements Factory<BulletInDatabase> {
  private final AppModule module;

  public AppModule_ProvideBulletInDatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BulletInDatabase get() {
    // A null from the module throws NullPointerException with this message instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(module.provideBulletInDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BulletInDatabase> create(AppModule module) {
    return new AppModule_ProvideBulletInDatabaseFactory(module);
  }
}
