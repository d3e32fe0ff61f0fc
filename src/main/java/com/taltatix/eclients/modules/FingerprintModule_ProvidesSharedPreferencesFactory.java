/*
 * Wraps FingerprintModule.providesSharedPreferences as a Dagger Factory that needs a Context.
 * get() pulls the Context from contextProvider and passes it to the static
 * providesSharedPreferences, which calls the stored module. A null result is rejected with
 * NullPointerException.
 */
package com.taltatix.eclients.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final FingerprintModule fingerprintModule;
  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesSharedPreferencesFactory(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    this.fingerprintModule = fingerprintModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // contextProvider.get() is evaluated on every call before the module method runs, and nothing
    // is cached here.
    return providesSharedPreferences(fingerprintModule, contextProvider.get());
  }

  public static FingerprintModule_ProvidesSharedPreferencesFactory create(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesSharedPreferencesFactory(
        fingerprintModule, contextProvider);
  }

  public static SharedPreferences providesSharedPreferences(
      FingerprintModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
