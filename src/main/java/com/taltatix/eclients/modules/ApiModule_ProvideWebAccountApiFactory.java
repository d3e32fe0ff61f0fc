/*
 * Wraps ApiModule.provideWebAccountApi in a Dagger Factory. get() forwards to the static
 * provideWebAccountApi, which invokes the stored module and throws NullPointerException with the
 * given message on a null result. The factory holds no instance, so each get() calls the module
 * anew.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.WebAccountApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideWebAccountApiFactory
        implements Factory<WebAccountApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideWebAccountApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public WebAccountApi get() {
        return provideWebAccountApi(apiModule);
    }

    public static ApiModule_ProvideWebAccountApiFactory create(ApiModule module) {
        return new ApiModule_ProvideWebAccountApiFactory(module);
    }

    public static WebAccountApi provideWebAccountApi(ApiModule module) {
        return Preconditions.checkNotNull(
                module.provideWebAccountApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
