/*
 * Dagger module that tells a component how to build six API helpers, each through its no-argument
 * constructor. With @Singleton, a singleton-scoped component builds each helper once and shares it
 * with every injection site.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ApiModule {

    /**
     * The generated ApiModule_ProvideAuthenticationApiFactory calls this method and rejects a null
     * return.
     */
    @Provides
    @Singleton
    public AuthenticationApi provideAuthenticationApi(){
        return new AuthenticationApi();
    }

    @Provides
    @Singleton
    public ContractApi provideContractApi(){
        return new ContractApi();
    }

    @Provides
    @Singleton
    public DeviceApi provideDeviceApi(){
        return new DeviceApi();
    }

    @Provides
    @Singleton
    public SystemApi provideSystemApi(){
        return new SystemApi();
    }

    @Provides
    @Singleton
    public InstructionApi provideInstructionApi(){
        return new InstructionApi();
    }

    @Provides
    @Singleton
    public WebAccountApi provideWebAccountApi(){
        return new WebAccountApi();
    }
}
