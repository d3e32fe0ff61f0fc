/*
 * Wraps FingerprintModule.providesKeystore as a Dagger Factory with no dependencies. get() calls
 * the static providesKeystore, which asks the stored module and throws NullPointerException if it
 * returns null. The factory keeps no KeyStore, and its output type matches what the Cipher
 * factory's keyStoreProvider supplies.
 */
package com.taltatix.eclients.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

public final class FingerprintModule_ProvidesKeystoreFactory implements Factory<KeyStore> {
    private final FingerprintModule fingerprintModule;

    public FingerprintModule_ProvidesKeystoreFactory(
            FingerprintModule fingerprintModule) {
        this.fingerprintModule = fingerprintModule;
    }

    @Override
    public KeyStore get() {
        return providesKeystore(fingerprintModule);
    }

    public static FingerprintModule_ProvidesKeystoreFactory create(
            FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesKeystoreFactory(fingerprintModule);
    }

    public static KeyStore providesKeystore(FingerprintModule instance) {
        return Preconditions.checkNotNull(
                instance.providesKeystore(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
