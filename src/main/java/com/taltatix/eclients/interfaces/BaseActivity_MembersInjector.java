/*
 * Fills BaseActivity's @Inject fields from seven providers, one per field. The constructor or
 * create stores the providers; injectMembers then calls get on each in turn and hands the result
 * to a static setter, and DaggerGraph also calls those setters directly. The setters write
 * BaseActivity's package-private fields, which is why this class has to sit in the same package.
 */
package com.taltatix.eclients.interfaces;

import android.app.KeyguardManager;

import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<AuthenticationApi> authenticationApiProvider;

  private final Provider<ContractApi> contractApiProvider;

  private final Provider<DeviceApi> deviceApiProvider;

  private final Provider<SystemApi> systemApiProvider;

  private final Provider<InstructionApi> instructionApiProvider;

  private final Provider<WebAccountApi> webAccountApiProvider;

  private final Provider<KeyguardManager> keyguardManagerProvider;

  /**
   * Providers are only stored here, not resolved; nothing is fetched until injectMembers runs.
   */
  public BaseActivity_MembersInjector(
      Provider<AuthenticationApi> authenticationApiProvider,
      Provider<ContractApi> contractApiProvider,
      Provider<DeviceApi> deviceApiProvider,
      Provider<SystemApi> systemApiProvider,
      Provider<InstructionApi> instructionApiProvider,
      Provider<WebAccountApi> webAccountApiProvider,
      Provider<KeyguardManager> keyguardManagerProvider) {
    this.authenticationApiProvider = authenticationApiProvider;
    this.contractApiProvider = contractApiProvider;
    this.deviceApiProvider = deviceApiProvider;
    this.systemApiProvider = systemApiProvider;
    this.instructionApiProvider = instructionApiProvider;
    this.webAccountApiProvider = webAccountApiProvider;
    this.keyguardManagerProvider = keyguardManagerProvider;
  }

  /**
   * Static factory returning the injector as the MembersInjector interface, so callers depend only
   * on that type.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<AuthenticationApi> authenticationApiProvider,
      Provider<ContractApi> contractApiProvider,
      Provider<DeviceApi> deviceApiProvider,
      Provider<SystemApi> systemApiProvider,
      Provider<InstructionApi> instructionApiProvider,
      Provider<WebAccountApi> webAccountApiProvider,
      Provider<KeyguardManager> keyguardManagerProvider) {
    return new BaseActivity_MembersInjector(
        authenticationApiProvider,
        contractApiProvider,
        deviceApiProvider,
        systemApiProvider,
        instructionApiProvider,
        webAccountApiProvider,
        keyguardManagerProvider);
  }

  /**
   * Each call asks every provider again, so whether two activities share an object depends on the
   * provider: a caching one returns the same instance each time, a plain one may build a new one.
   */
  @Override
  public void injectMembers(BaseActivity instance) {
    // Fields are filled in this fixed order, authentication first and keyguard manager last; if a
    // provider throws, the fields after it stay unset.
    injectMAuthenticationApi(instance, authenticationApiProvider.get());
    injectMContractApi(instance, contractApiProvider.get());
    injectMDeviceApi(instance, deviceApiProvider.get());
    injectMSystemApi(instance, systemApiProvider.get());
    injectMInstructionApi(instance, instructionApiProvider.get());
    injectMWebAccountApi(instance, webAccountApiProvider.get());
    injectMKeyguardManager(instance, keyguardManagerProvider.get());
  }

  /**
   * Static so the component can inject without an injector instance; the value is assigned as
   * given, so a null argument is stored as null.
   */
  public static void injectMAuthenticationApi(
      BaseActivity instance, AuthenticationApi authenticationApi) {
    instance.authenticationApi = authenticationApi;
  }

  public static void injectMContractApi(
      BaseActivity instance, ContractApi contractApi) {
    instance.contractApi = contractApi;
  }

  public static void injectMDeviceApi(
      BaseActivity instance, DeviceApi deviceApi) {
    instance.deviceApi = deviceApi;
  }

  public static void injectMSystemApi(
      BaseActivity instance, SystemApi systemApi) {
    instance.systemApi = systemApi;
  }

  public static void injectMInstructionApi(
      BaseActivity instance, InstructionApi instructionApi) {
    instance.instructionApi = instructionApi;
  }

  public static void injectMWebAccountApi(
      BaseActivity instance, WebAccountApi webAccountApi) {
    instance.webAccountApi = webAccountApi;
  }

  public static void injectMKeyguardManager(
      BaseActivity instance, KeyguardManager keyguardManager) {
    instance.keyguardManager = keyguardManager;
  }
}
