/*
 * Adapts ApiModule.provideSystemApi to Dagger's Factory interface. get() forwards to the static
 * provideSystemApi, which calls the stored module and throws NullPointerException if it returns
 * null. No instance is cached here, so each get() reaches the module.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.SystemApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideSystemApiFactory implements Factory<SystemApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideSystemApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public SystemApi get() {
        return provideSystemApi(apiModule);
    }

    public static ApiModule_ProvideSystemApiFactory create(ApiModule module) {
        return new ApiModule_ProvideSystemApiFactory(module);
    }

    public static SystemApi provideSystemApi(ApiModule module) {
        return Preconditions.checkNotNull(
                module.provideSystemApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
