/*
 * Drives the fingerprint prompt UI on API 23 and later. startListening checks the device and the
 * permission, then registers this object as the FingerprintManager callback, and stopListening
 * cancels it. Each authentication callback updates the shared icon and status text. Errors, help
 * and failures show red text that resetRunnable restores after 1.6 seconds. Success or a final
 * error is reported to the Callback after a short delay so the user can read the status, and the
 * cancelled flag keeps the error raised by a deliberate cancel from reaching the Callback.
 */
package com.taltatix.eclients.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.taltatix.eclients.R;
import com.taltatix.eclients.interfaces.BaseActivity;

/**
 * Small helper class to manage text/icon around fingerprint authentication.
 */

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final BaseActivity baseActivity;
    private final ImageView iconView;
    private final TextView statusText;
    private final Callback callback;
    /**
     * Non-null only while listening. A cancelled signal stays cancelled, so startListening creates
     * a new one each time.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening so that the cancellation error the framework then reports is neither
     * shown nor forwarded.
     */
    boolean cancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               BaseActivity baseActivity,
                               ImageView iconView,
                               TextView statusText,
                               Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.baseActivity = baseActivity;
        this.iconView = iconView;
        this.statusText = statusText;
        this.callback = callback;
    }

    public final Boolean hasFingerprintApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public final Boolean hasFingerprintPermission() {
        return ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the fingerprint capabilities of the phone
     *
     * @return boolean if the user has the fingerprint feature and fingerprint is set up
     */

    public boolean isFingerprintAuthAvailable() {

        // Short-circuit order matters here: the API level and the permission are checked before
        // any fingerprint call, and fingerprintManager is null-checked before it is used. The
        // method returns true only with a secure lock screen, detected hardware and at least one
        // enrolled finger.
        if (
                this.hasFingerprintApi() && this.hasFingerprintPermission()) {
            KeyguardManager keyguardManager = baseActivity.getKeyguardManager();
            if (keyguardManager.isKeyguardSecure() &&
                    fingerprintManager != null &&
                    fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts listening for fingerprint events.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Returns silently when fingerprint is unavailable, leaving the icon and status as they
        // are; the Callback is never called in that case.
        if (!isFingerprintAuthAvailable() || !hasFingerprintPermission()) {
            return;
        }

        cancellationSignal = new CancellationSignal();
        cancelled = false;
        // The line below prevents the false positive inspection from Android Studio
        // noinspection ResourceType
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.ic_fingerprint);
    }

    /**
     * Stops listening for fingerprint events.
     */
    public void stopListening() {
        // Does nothing when not listening, so repeated calls, or a call before startListening,
        // have no effect.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            showErrorStatus(errString);
            // The 1.6 s delay matches the reset timer, so the error stays visible for its full
            // time before the Callback takes over.
            iconView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    },
                    1600L);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are hints during a scan and the sensor keeps listening, so only the status
        // changes and no Callback is made.
        showErrorStatus(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // Reports a finger that did not match. Authentication continues, so the Callback is not
        // told.
        showErrorStatus(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so it cannot overwrite the success text, then waits 1.3 s
        // before reporting success.
        statusText.removeCallbacks(resetRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setTextColor(statusText.getResources().getColor(R.color.grossGreen, null));
        statusText.setText(statusText.getResources().getString(R.string.fingerprint_success));
        iconView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onAuthenticated();
                    }
                },
                1300L);
    }

    private void showErrorStatus(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(statusText.getResources().getColor(R.color.scarlet, null));
        // Removing the pending reset first restarts the timer: errors at 0 s and at 1.0 s reset
        // the view at 2.6 s, not at 1.6 s.
        statusText.removeCallbacks(resetRunnable);
        statusText.postDelayed(resetRunnable, 1600L);
    }

    /**
     * Kept as a single field instance so that removeCallbacks can find and cancel the exact
     * Runnable that was posted.
     */
    Runnable resetRunnable =
            new Runnable() {
                @Override
                public void run() {
                    statusText.setTextColor(statusText.getResources()
                            .getColor(R.color.black, null));
                    statusText.setText(statusText.getResources()
                            .getString(R.string.fingerprint_unlock));
                    iconView.setImageResource(R.drawable.ic_fingerprint);
                }
            };

    /**
     * Implemented by the owner of the prompt. Both methods run on the UI thread from the Runnables
     * posted to iconView.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();
    }
}
