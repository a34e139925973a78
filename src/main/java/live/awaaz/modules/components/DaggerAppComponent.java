/*
 * Builds an AppComponent around one AppModule. Application and Context come straight from the
 * module on each call and are checked for null. The database, network and partner id are reached
 * through providers that the module's factories create once, in the constructor.
 */
package live.awaaz.modules.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import live.awaaz.BulletInApplication;
import live.awaaz.data.repositories.BulletInDatabase;
import live.awaaz.modules.AppModule;
import live.awaaz.modules.AppModule_ProvideBulletInDatabaseFactory;
import live.awaaz.modules.AppModule_ProvideBulletInNetworkFactory;
import live.awaaz.modules.AppModule_ProvidePartnerIdFactory;
import live.awaaz.network.BulletInNetwork;

import org.jetbrains.annotations.Nullable;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private Provider<BulletInDatabase> provideBulletInDatabaseProvider;

  private Provider<BulletInNetwork> provideBulletInNetworkProvider;

  private Provider<String> providePartnerIdProvider;

  private DaggerAppComponent(Builder builder) {
    this.appModule = builder.appModule;
    // Runs after appModule is assigned, and reads the module from the builder, so every provider
    // wraps the same module as getApplication and getContext.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.provideBulletInDatabaseProvider = AppModule_ProvideBulletInDatabaseFactory.create(builder.appModule);
    this.provideBulletInNetworkProvider = AppModule_ProvideBulletInNetworkFactory.create(builder.appModule);
    this.providePartnerIdProvider = AppModule_ProvidePartnerIdFactory.create(builder.appModule);
  }

  @Override
  public Application getApplication() {
    // Throws NullPointerException with this message if the module returns null, because this
    // getter is not marked nullable.
    return Preconditions.checkNotNull(appModule.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context getContext() {
    return Preconditions.checkNotNull(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BulletInDatabase getBulletInDatabase() {
    return provideBulletInDatabaseProvider.get();
  }

  @Override
  public BulletInNetwork getBulletInNetwork() {
    return provideBulletInNetworkProvider.get();
  }

  @Override
  @Nullable
  public String getPartnerId() {
    // Unlike getApplication and getContext, there is no null check here, so a null partner id
    // reaches the caller.
    return providePartnerIdProvider.get();
  }

  @Override
  public void inject(BulletInApplication application) {}

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Throws unless appModule(...) was called before build().
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once, so build() can only fail when the setter was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
