/*
 * Wraps FingerprintModule.providesContext as a Dagger Factory with no dependencies. get() calls
 * the static providesContext, which asks the stored module and throws NullPointerException on
 * null. As a Factory<Context> it fits the Provider<Context> parameter taken by the
 * InputMethodManager, KeyguardManager and SharedPreferences factories.
 */
package com.taltatix.eclients.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FingerprintModule_ProvidesContextFactory implements Factory<Context> {
  private final FingerprintModule fingerprintModule;

  public FingerprintModule_ProvidesContextFactory(FingerprintModule fingerprintModule) {
    this.fingerprintModule = fingerprintModule;
  }

  @Override
  public Context get() {
    return providesContext(fingerprintModule);
  }

  public static FingerprintModule_ProvidesContextFactory create(FingerprintModule fingerprintModule) {
    return new FingerprintModule_ProvidesContextFactory(fingerprintModule);
  }

  public static Context providesContext(FingerprintModule instance) {
    return Preconditions.checkNotNull(
        instance.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
