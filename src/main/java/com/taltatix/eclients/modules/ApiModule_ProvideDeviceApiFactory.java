/*
 * Adapts ApiModule.provideDeviceApi to Dagger's Factory interface. get() forwards to the static
 * provideDeviceApi, which invokes the stored module and throws NullPointerException on a null
 * return. Nothing is cached here, so each get() calls the module again.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.DeviceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideDeviceApiFactory implements Factory<DeviceApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideDeviceApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public DeviceApi get() {
        return provideDeviceApi(apiModule);
    }

    public static ApiModule_ProvideDeviceApiFactory create(ApiModule module) {
        return new ApiModule_ProvideDeviceApiFactory(module);
    }

    public static DeviceApi provideDeviceApi(ApiModule module) {
        return Preconditions.checkNotNull(
                module.provideDeviceApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
