/*
 * Implements the Graph component: it turns the ApiModule factory methods into providers, builds
 * the keyguard manager from FingerprintModule, and writes both into a BaseActivity when inject is
 * called. Builder collects the modules, build passes them to the private constructor, and
 * initialize sets up the six API providers once, before any injection. The API providers cache
 * their objects, so all activities injected by one graph share the same API helpers, while the
 * keyguard manager is obtained anew for each activity.
 */
package com.taltatix.eclients.interfaces;

import android.app.KeyguardManager;

import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;
import com.taltatix.eclients.modules.ApiModule;
import com.taltatix.eclients.modules.ApiModule_ProvideAuthenticationApiFactory;
import com.taltatix.eclients.modules.ApiModule_ProvideContractApiFactory;
import com.taltatix.eclients.modules.ApiModule_ProvideDeviceApiFactory;
import com.taltatix.eclients.modules.ApiModule_ProvideInstructionApiFactory;
import com.taltatix.eclients.modules.ApiModule_ProvideSystemApiFactory;
import com.taltatix.eclients.modules.ApiModule_ProvideWebAccountApiFactory;
import com.taltatix.eclients.modules.FingerprintModule;
import com.taltatix.eclients.modules.FingerprintModule_ProvidesContextFactory;
import com.taltatix.eclients.modules.FingerprintModule_ProvidesKeyguardManagerFactory;
import com.taltatix.eclients.modules.HelperModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerGraph implements Graph {
  /**
   * Set once in initialize and afterwards only read; each is a DoubleCheck wrapper around an
   * ApiModule factory.
   */
  private Provider<AuthenticationApi> authenticationApiProvider;

  private Provider<ContractApi> contractApiProvider;

  private Provider<DeviceApi> deviceApiProvider;

  private Provider<SystemApi> systemApiProvider;

  private Provider<InstructionApi> instructionApiProvider;

  private Provider<WebAccountApi> webAccountApiProvider;

  /**
   * Kept because the keyguard manager is not cached: every injection calls back into this module.
   */
  private final FingerprintModule fingerprintModule;

  /**
   * Private so instances come only from Builder.build, which has already checked that a
   * FingerprintModule is present.
   */
  private DaggerGraph(FingerprintModule fingerprintModuleParam, ApiModule apiModuleParam) {
    this.fingerprintModule = fingerprintModuleParam;
    initialize(fingerprintModuleParam, apiModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Asks the module for a context first, then passes it with the module to get the
   * KeyguardManager; nothing is kept between calls.
   */
  private KeyguardManager createKeyguardManager() {
    return FingerprintModule_ProvidesKeyguardManagerFactory.providesKeyguardManager(
        fingerprintModule, FingerprintModule_ProvidesContextFactory.providesContext(fingerprintModule));
  }

  private void initialize(
      final FingerprintModule fingerprintModuleParam, final ApiModule apiModuleParam) {
    // DoubleCheck.provider makes each provider build its object on the first get and return that
    // same object afterwards, even when several threads ask at once.
    this.authenticationApiProvider =
        DoubleCheck.provider(ApiModule_ProvideAuthenticationApiFactory.create(apiModuleParam));
    this.contractApiProvider =
        DoubleCheck.provider(ApiModule_ProvideContractApiFactory.create(apiModuleParam));
    this.deviceApiProvider =
        DoubleCheck.provider(ApiModule_ProvideDeviceApiFactory.create(apiModuleParam));
    this.systemApiProvider =
        DoubleCheck.provider(ApiModule_ProvideSystemApiFactory.create(apiModuleParam));
    this.instructionApiProvider =
        DoubleCheck.provider(ApiModule_ProvideInstructionApiFactory.create(apiModuleParam));
    this.webAccountApiProvider =
        DoubleCheck.provider(ApiModule_ProvideWebAccountApiFactory.create(apiModuleParam));
  }

  @Override
  public void inject(BaseActivity activity) {
    injectActivity(activity);
  }

  /**
   * Uses the static setters of BaseActivity_MembersInjector instead of an injector instance; the
   * six API fields receive the shared cached objects, the keyguard field a fresh one.
   */
  private BaseActivity injectActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectMAuthenticationApi(instance, authenticationApiProvider.get());
    BaseActivity_MembersInjector.injectMContractApi(instance, contractApiProvider.get());
    BaseActivity_MembersInjector.injectMDeviceApi(instance, deviceApiProvider.get());
    BaseActivity_MembersInjector.injectMSystemApi(instance, systemApiProvider.get());
    BaseActivity_MembersInjector.injectMInstructionApi(instance, instructionApiProvider.get());
    BaseActivity_MembersInjector.injectMWebAccountApi(instance, webAccountApiProvider.get());
    BaseActivity_MembersInjector.injectMKeyguardManager(instance, createKeyguardManager());
    return instance;
  }

  public static final class Builder {
    private FingerprintModule fingerprintModule;

    private ApiModule apiModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder helperModule(HelperModule helperModule) {
      Preconditions.checkNotNull(helperModule);
      return this;
    }

    public Builder fingerprintModule(FingerprintModule fingerprintModule) {
      // checkNotNull throws a NullPointerException on null, so a missing module fails here rather
      // than later during injection.
      this.fingerprintModule = Preconditions.checkNotNull(fingerprintModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Graph build() {
      // FingerprintModule has no default: build throws an IllegalStateException if
      // fingerprintModule was never called, since that module is constructed from the caller's
      // application.
      Preconditions.checkBuilderRequirement(fingerprintModule, FingerprintModule.class);
      // ApiModule may be left out; a new one made with no arguments is used then, the same as
      // Graph.Initializer passes explicitly.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerGraph(fingerprintModule, apiModule);
    }
  }
}
