/*
 * Declares getters for six API helper objects, so screens reach authentication, contract, device,
 * system, instruction and web-account calls through one type; BaseActivity implements it by
 * returning its injected fields.
 */
package com.taltatix.eclients.interfaces;

import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;

public interface ApiInterface {

    AuthenticationApi getAuthenticationApi();
    ContractApi getContractApi();
    DeviceApi getDeviceApi();
    SystemApi getSystemApi();
    InstructionApi getInstructionApi();
    WebAccountApi getWebAccountApi();
}
