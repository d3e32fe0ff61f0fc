/*
 * Wraps ApiModule.provideAuthenticationApi as a Dagger Factory: get() goes through the static
 * provideAuthenticationApi, which calls the method on the stored module. The factory keeps no
 * instance, so each get() asks the module again.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.AuthenticationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideAuthenticationApiFactory
        implements Factory<AuthenticationApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideAuthenticationApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public AuthenticationApi get() {
        return provideAuthenticationApi(apiModule);
    }

    public static ApiModule_ProvideAuthenticationApiFactory create(ApiModule module) {
        return new ApiModule_ProvideAuthenticationApiFactory(module);
    }

    public static AuthenticationApi provideAuthenticationApi(ApiModule module) {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideAuthenticationApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
