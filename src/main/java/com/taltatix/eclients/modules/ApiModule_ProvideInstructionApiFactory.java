/*
 * Wraps ApiModule.provideInstructionApi in a Dagger Factory. get() routes through the static
 * provideInstructionApi, which calls the stored module and throws NullPointerException with the
 * given message if the result is null. The factory stores no instance, so every get() reaches the
 * module.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.InstructionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideInstructionApiFactory
        implements Factory<InstructionApi> {
    private final ApiModule apiModule;

    public ApiModule_ProvideInstructionApiFactory(ApiModule apiModule) {
        this.apiModule = apiModule;
    }

    @Override
    public InstructionApi get() {
        return provideInstructionApi(apiModule);
    }

    public static ApiModule_ProvideInstructionApiFactory create(ApiModule module) {
        return new ApiModule_ProvideInstructionApiFactory(module);
    }

    public static InstructionApi provideInstructionApi(ApiModule module) {
        return Preconditions.checkNotNull(
                module.provideInstructionApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
