package com.onetrust.otpublishers.headless.Public;

import androidx.annotation.NonNull;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

/**
 * Stand-in for the consent SDK's start callback (the SDK is not served by any registry here). Written from the
 * app's callers: OTPublishersHeadlessSDK.startSDK answers through one of these two methods.
 */
public interface OTCallback {

    void onSuccess(@NonNull OTResponse otResponse);

    void onFailure(@NonNull OTResponse otResponse);
}
