/*
 * Sends session batches to the backend through a lazily created singleton that holds one network
 * manager and one retry policy.
 */
package com.instabug.library.sessionsync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.instabug.library.internal.sync.BaseRequestTask;
import com.instabug.library.model.session.SessionMapper;
import com.instabug.library.model.session.SessionsBatchDTO;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.NetworkRetryHelper;

import io.reactivex.Completable;

public class SessionUploader extends BaseRequestTask<SessionsBatchDTO, Void> {

    private final ReactiveNetworkManager networkManager;
    private final NetworkRetryHelper retryPolicy;

    private static SessionUploader instance;

    private SessionUploader(@NonNull Context context) {
        networkManager = new ReactiveNetworkManager();
        retryPolicy = new NetworkRetryHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context is used
     * only by the call that creates the instance; later calls ignore it.
     */
    public static synchronized SessionUploader getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SessionUploader(context);
        }
        return instance;
    }

    /**
     * Serializes the batch to JSON, wraps it in a request and returns a cold Completable, so
     * nothing is sent until it is subscribed. retry resubscribes, and so resends the request, up
     * to 3 more times when the retry predicate accepts the error. ignoreElements drops the
     * response and keeps only completion or failure.
     */
    public Completable upload(@NonNull SessionsBatchDTO batch) {
        Request request = SessionMapper.toRequest(SessionMapper.toJson(batch));

        return networkManager
                .doRequest(1, request)
                .retry(3, retryPolicy.getRetryPredicate())
                .ignoreElements();
    }
}
