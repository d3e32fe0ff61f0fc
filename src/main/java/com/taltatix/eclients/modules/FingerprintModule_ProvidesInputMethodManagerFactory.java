/*
 * Wraps FingerprintModule.providesInputMethodManager as a Dagger Factory that depends on a
 * Context. get() takes a Context from contextProvider and passes it to the static
 * providesInputMethodManager, which calls the stored module. A null result is rejected with
 * NullPointerException.
 */
package com.taltatix.eclients.modules;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesInputMethodManagerFactory
    implements Factory<InputMethodManager> {
  private final FingerprintModule fingerprintModule;
  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesInputMethodManagerFactory(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    this.fingerprintModule = fingerprintModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    // contextProvider.get() runs on every call, before the module method, and its Context goes
    // straight to the module.
    return providesInputMethodManager(fingerprintModule, contextProvider.get());
  }

  public static FingerprintModule_ProvidesInputMethodManagerFactory create(
      FingerprintModule fingerprintModule, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesInputMethodManagerFactory(fingerprintModule, contextProvider);
  }

  public static InputMethodManager providesInputMethodManager(
      FingerprintModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesInputMethodManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
