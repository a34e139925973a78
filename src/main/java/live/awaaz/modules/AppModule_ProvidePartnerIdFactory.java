/*
 * Exposes the module's partner id string as a Dagger Factory; unlike the other providers, a null
 * id is passed through unchecked.
 */
package live.awaaz.modules;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

public final class AppModule_ProvidePartnerIdFactory implements Factory<String> {
  private final AppModule module;

  public AppModule_ProvidePartnerIdFactory(AppModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public String get() {
    // There is no null check here, which matches the @Nullable on get.
    String provided = module.providePartnerId();
    return provided;
  }

  public static Factory<String> create(AppModule module) {
    return new AppModule_ProvidePartnerIdFactory(module);
  }
}
