/*
 * Wraps FingerprintModule.providesCipher as a Dagger Factory whose one dependency, the KeyStore,
 * comes from keyStoreProvider. Each get() first asks that provider for a KeyStore and then passes
 * it to the module through the static providesCipher. Whether the same KeyStore is reused
 * therefore depends on the provider, not on this class.
 */
package com.taltatix.eclients.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.inject.Provider;

public final class FingerprintModule_ProvidesCipherFactory implements Factory<Cipher> {
    private final FingerprintModule fingerprintModule;
    private final Provider<KeyStore> keyStoreProvider;

    public FingerprintModule_ProvidesCipherFactory(
            FingerprintModule fingerprintModule, Provider<KeyStore> keyStoreProvider) {
        this.fingerprintModule = fingerprintModule;
        this.keyStoreProvider = keyStoreProvider;
    }

    @Override
    public Cipher get() {
        return providesCipher(fingerprintModule, keyStoreProvider.get());
    }

    public static FingerprintModule_ProvidesCipherFactory create(
            FingerprintModule module, Provider<KeyStore> keyStoreProvider) {
        return new FingerprintModule_ProvidesCipherFactory(module, keyStoreProvider);
    }

    public static Cipher providesCipher(FingerprintModule instance, KeyStore keyStore) {
        // A null Cipher from the module raises NullPointerException with this message.
        return Preconditions.checkNotNull(
                instance.providesCipher(keyStore),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
