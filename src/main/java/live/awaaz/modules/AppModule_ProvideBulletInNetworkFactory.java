/*
 * Adapts AppModule's BulletInNetwork provider method to Dagger's Factory interface, reusing the
 * module instance given at construction for every get.
 */
package live.awaaz.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import live.awaaz.network.BulletInNetwork;

public final class AppModule_ProvideBulletInNetworkFactory implements Factory<BulletInNetwork> {
  private final AppModule module;

  public AppModule_ProvideBulletInNetworkFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BulletInNetwork get() {
    // Each call re-invokes the module method, and a null result fails fast with
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideBulletInNetwork(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BulletInNetwork> create(AppModule module) {
    return new AppModule_ProvideBulletInNetworkFactory(module);
  }
}
