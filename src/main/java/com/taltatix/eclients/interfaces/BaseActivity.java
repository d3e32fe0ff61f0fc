/*
 * Base screen for subclasses: onCreate marks the window secure and has the application's Dagger
 * graph fill the @Inject fields, after which the getters hand out the injected API helpers and
 * keyguard manager. It also owns one shared, non-cancelable progress dialog whose nested show and
 * dismiss calls are counted. onStop and onDestroy force that dialog closed so it does not outlive
 * the screen.
 */
package com.taltatix.eclients.interfaces;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;

import javax.inject.Inject;

public class BaseActivity extends AppCompatActivity implements ApiInterface {

    @Inject AuthenticationApi authenticationApi;
    @Inject ContractApi contractApi;
    @Inject DeviceApi deviceApi;
    @Inject SystemApi systemApi;
    @Inject InstructionApi instructionApi;
    @Inject WebAccountApi webAccountApi;
    @Inject KeyguardManager keyguardManager;

    private ProgressDialog progressDialog;
    /**
     * Number of extra showDialog calls made while the dialog was already up; each non-forced
     * dismissDialog uses up one of them before the dialog really closes.
     */
    private int dialogDepth = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Injection runs after super.onCreate, so the API fields and keyguard manager are still
        // null before this line.
        Application.getInstance().graph().inject(this);

    }

    public KeyguardManager getKeyguardManager() {
        return keyguardManager;
    }

    public FingerprintManager getFingerprintManager() {
        // Looked up from the system on every call rather than injected like the keyguard manager.
        return (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override public AuthenticationApi getAuthenticationApi() {
        return authenticationApi;
    }

    @Override public ContractApi getContractApi() {
        return contractApi;
    }

    @Override public DeviceApi getDeviceApi() {
        return deviceApi;
    }

    @Override public SystemApi getSystemApi() {
        return systemApi;
    }

    @Override public InstructionApi getInstructionApi() {
        return instructionApi;
    }

    @Override public WebAccountApi getWebAccountApi() {
        return webAccountApi;
    }

    @Override protected void onStop() {
        dismissDialog(true);
        super.onStop();
    }

    @Override protected void onDestroy() {
        dismissDialog(true);
        super.onDestroy();
    }

    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Veuillez patienter ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            // Example: two showDialog calls leave one dialog with depth 1; the first
            // dismissDialog(false) drops depth to 0 and the second one closes it.
            dialogDepth++;
        }
    }

    public void dismissDialog(boolean force) {
        if (progressDialog != null) {
            // force ignores pending nested shows and resets the counter, which is what onStop and
            // onDestroy rely on; with no dialog open the call does nothing.
            if (force || dialogDepth == 0) {
                progressDialog.dismiss();
                progressDialog = null;
                dialogDepth = 0;
            } else {
                dialogDepth--;
            }
        }
    }
}
