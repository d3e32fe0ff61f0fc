/*
 * Fetches the app's feature configuration from the "/features" endpoint and stores its ttl and
 * etag so later requests can be conditional. A caller's fetchFeatures call hands a Runnable to a
 * debouncer, and that Runnable runs requestFeatures. requestFeatures builds the request with
 * buildRequest, which reads the stored cache, and sends it on the io scheduler. The response goes
 * through parseAndCacheFeatures, which writes a new cache and returns the body for the callbacks.
 * One lazily created instance is shared through getInstance.
 */
package com.instabug.library.networkv2.service;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.instabug.library.model.FeaturesCache;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.TaskDebouncer;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesService {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static volatile FeaturesService instance;
    private static final String TAG = "FeaturesService";

    private final ReactiveNetworkManager networkManager;
    private final TaskDebouncer debouncer;

    private FeaturesService() {
        networkManager = new ReactiveNetworkManager();
        // The debounce window is TimeUnit.SECONDS.toMillis(2), which is 2000 ms.
        debouncer = new TaskDebouncer(TimeUnit.SECONDS.toMillis(2));
    }

    public static FeaturesService getInstance() {
        if (instance == null) {
            instance = new FeaturesService();
        }

        return instance;
    }

    /**
     * Fetch the features config from server
     *
     * @param callbacks request callbacks to handle the result
     */
    public void fetchFeatures(final Request.Callbacks<String, Throwable> callbacks) {
        // The request is not sent here. Whether and when it runs is left to the debouncer.
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                requestFeatures(callbacks);
            }
        });
    }

    /**
     * When a stored cache holds an etag, it is sent as an If-Match header, so the server can
     * answer 304 instead of resending the features. A JSONException from this method is caught in
     * requestFeatures and passed to onFailed.
     */
    @VisibleForTesting
    Request buildRequest() throws JSONException {
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/features")
                .method("GET");

        // Add if-match header if cache exists
        FeaturesCache featuresCache = SettingsManager.getInstance().getFeaturesCache();
        if (featuresCache != null && featuresCache.getEtag() != null) {
            String eTag = featuresCache.getEtag();
            RequestParameter eTagParam = new RequestParameter<>("If-Match", eTag);
            if (eTag != null) requestBuilder.addHeader(eTagParam);
        }
        return requestBuilder.build();
    }

    private void requestFeatures(final Request.Callbacks<String, Throwable> callbacks) {
        try {
            InstabugSDKLogger.d(TAG, "Getting enabled features for this application");
            Request request = buildRequest();

            // With subscribeOn(Schedulers.io()) and no observeOn, the callbacks below run on
            // whatever thread the network observable emits on, not on the main thread.
            networkManager.doRequest(1, request)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<RequestResponse>() {
                        @Override
                        public void onNext(RequestResponse requestResponse) {
                            // A null result from a 304 or an unhandled status code still goes to
                            // onSucceeded, so callers must accept a null string.
                            callbacks.onSucceeded(parseAndCacheFeatures(requestResponse));
                        }

                        @Override
                        public void onError(Throwable e) {
                            InstabugSDKLogger.e(TAG, "getAppFeatures request got error: " + e.getMessage());
                            callbacks.onFailed(e);
                        }

                        @Override
                        public void onComplete() {
                            InstabugSDKLogger.addVerboseLog(TAG, "getAppFeatures request completed");
                        }

                        @Override
                        protected void onStart() {
                            InstabugSDKLogger.addVerboseLog(TAG, "getAppFeatures request started");
                        }
                    });
        } catch (JSONException e) {
            // A failure while building the request is reported here, and no network call is made.
            callbacks.onFailed(e);
        }
    }

    /**
     * Handles the server's feature responses
     *
     * @param requestResponse The response of the request.
     * @return text version of feature flags (json str) if correct.
     */
    @Nullable
    private String parseAndCacheFeatures(RequestResponse requestResponse) {
        // The result depends on the status code: 200 caches the metadata and returns the body,
        // while 304 and any other code return null without touching the cache.
        int responseCode = requestResponse.getResponseCode();

        InstabugSDKLogger.d(TAG, "getAppFeatures: " + requestResponse.toString());

        switch (responseCode) {
            case 200:
                String responseBody = (String) requestResponse.getResponseBody();
                try {
                    // The ttl stays 0 when the body is null or has no "ttl" key. A body of
                    // {"ttl":3600} yields 3600.
                    long ttl = 0;
                    if (responseBody != null) {
                        JSONObject object = new JSONObject(responseBody);
                        ttl = object.optLong("ttl", 0);
                    }
                    // The etag is read from the response header named "If-Match" and may be null.
                    // The fixed string "10.10.0" is stored alongside it in the cache.
                    String etag = (String) requestResponse.getHeaders().get("If-Match");
                    FeaturesCache featuresCache = new FeaturesCache(ttl, "10.10.0", etag);
                    SettingsManager.getInstance().setFeaturesCache(featuresCache);
                } catch (JSONException e) {
                    InstabugSDKLogger.w(TAG, "Failed to cache features settings due to: " + e.getMessage());
                }
                return responseBody;
            case 304:
                InstabugSDKLogger.d(TAG, "Features list did not get modified. Moving on...");
                return null;
            // A code such as 500 lands here and is reported through onSucceeded with null, not
            // through onFailed.
            default:
                InstabugSDKLogger.d(TAG, "Caught unhandled case with code (" + responseCode + ")");
                return null;
        }
    }

}
