/*
 * Wraps FingerprintModule.providesKeyguardManager as a Dagger Factory that needs a Context. get()
 * obtains one from contextProvider and hands it to the static providesKeyguardManager, which calls
 * the stored module. A null result is rejected with NullPointerException.
 */
package com.taltatix.eclients.modules;

import android.app.KeyguardManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesKeyguardManagerFactory
    implements Factory<KeyguardManager> {
  private final FingerprintModule fingerprintModule;
  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesKeyguardManagerFactory(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    this.fingerprintModule = fingerprintModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyguardManager get() {
    // The Context is fetched anew on each call, so whatever contextProvider returns at that moment
    // is what the module sees.
    return providesKeyguardManager(fingerprintModule, contextProvider.get());
  }

  public static FingerprintModule_ProvidesKeyguardManagerFactory create(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesKeyguardManagerFactory(fingerprintModule, contextProvider);
  }

  public static KeyguardManager providesKeyguardManager(
      FingerprintModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesKeyguardManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
