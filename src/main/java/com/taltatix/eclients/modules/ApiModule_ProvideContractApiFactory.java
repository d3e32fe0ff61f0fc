/*
 * Adapts ApiModule.provideContractApi to Dagger's Factory interface. get() forwards to the static
 * provideContractApi, which calls the stored module and throws NullPointerException with the given
 * message on a null return. No instance is held here, so every get() reaches the module.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.ContractApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideContractApiFactory implements Factory<ContractApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideContractApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public ContractApi get() {
        return provideContractApi(apiModule);
    }

    public static ApiModule_ProvideContractApiFactory create(ApiModule module) {
        return new ApiModule_ProvideContractApiFactory(module);
    }

    public static ContractApi provideContractApi(ApiModule module) {
        return Preconditions.checkNotNull(
                module.provideContractApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
