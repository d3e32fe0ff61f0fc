/*
 * Wraps FingerprintModule.providesKeyGenerator as a Dagger Factory with no dependencies. get()
 * calls the static providesKeyGenerator, which asks the stored module and throws
 * NullPointerException with the given message on a null return. No KeyGenerator is kept, so each
 * get() calls the module again.
 */
package com.taltatix.eclients.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.crypto.KeyGenerator;

public final class FingerprintModule_ProvidesKeyGeneratorFactory
    implements Factory<KeyGenerator> {
  private final FingerprintModule fingerprintModule;

  public FingerprintModule_ProvidesKeyGeneratorFactory(
      FingerprintModule fingerprintModule) {
    this.fingerprintModule = fingerprintModule;
  }

  @Override
  public KeyGenerator get() {
    return providesKeyGenerator(fingerprintModule);
  }

  public static FingerprintModule_ProvidesKeyGeneratorFactory create(
      FingerprintModule fingerprintModule) {
    return new FingerprintModule_ProvidesKeyGeneratorFactory(fingerprintModule);
  }

  public static KeyGenerator providesKeyGenerator(FingerprintModule instance
    ) {
    return Preconditions.checkNotNull(
        instance.providesKeyGenerator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
