/*
 * Builds an ActivityComponent whose inject does nothing. build() throws IllegalStateException
 * until an AppComponent has been set, and appComponent(null) fails at once. The component itself
 * keeps neither the builder nor the AppComponent.
 */
package live.awaaz.modules.components;

import android.app.Activity;

import dagger.internal.Preconditions;

public final class DaggerActivityComponent implements ActivityComponent {
  private DaggerActivityComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(Activity activity) {}

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public ActivityComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
