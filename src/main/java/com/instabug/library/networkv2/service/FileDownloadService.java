/*
 * Downloads a remote file into the local File named by an AssetEntity, through one lazily created
 * shared instance. downloadFile uses buildDownloadRequest to turn the entity's URL and file into a
 * GET request. It runs the request on a new thread and delivers the outcome to the callbacks on
 * the Android main thread. The returned observer lets the caller dispose of the subscription to
 * stop receiving results.
 */
package com.instabug.library.networkv2.service;

import android.annotation.SuppressLint;

import androidx.annotation.VisibleForTesting;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Service for downloading files using new network manager
 */
public class FileDownloadService {
    private ReactiveNetworkManager networkManager;
    /**
     * This is created on the first getInstance call and reused afterwards. Unlike in
     * FeaturesService, it is not volatile.
     */
    private static FileDownloadService instance;

    private FileDownloadService() {
        networkManager = new ReactiveNetworkManager();
    }

    public static FileDownloadService getInstance() {
        if (instance == null) {
            instance = new FileDownloadService();
        }
        return instance;
    }

    /**
     * Downloads file using url and file path from assetEntity information
     *
     * @param assetEntity AssetEntity
     * @param callbacks   request callbacks to handle the result
     */
    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    public DisposableObserver<RequestResponse> downloadFile(final AssetEntity assetEntity, final Request.Callbacks<AssetEntity, Throwable> callbacks) {
        InstabugSDKLogger.d("FilesService", "Downloading file request");
        Request request = buildDownloadRequest(assetEntity);
        // The work runs on a fresh thread, and observeOn(AndroidSchedulers.mainThread()) moves
        // every callback onto the UI thread. subscribeWith returns the same observer it is given,
        // so callers can dispose of it.
        return networkManager.doRequest(3, request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RequestResponse>() {

                    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
                    @Override
                    public void onNext(RequestResponse requestResponse) {
                        InstabugSDKLogger.d("FilesService", "downloadFile request onNext, Response code: " + requestResponse.getResponseCode());
                        InstabugSDKLogger.addVerboseLog("FilesService", "Response body: " + requestResponse.getResponseBody());
                        // On success the caller gets back the same AssetEntity it passed in. The
                        // response code is only logged here and is never checked before reporting
                        // success.
                        callbacks.onSucceeded(assetEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        InstabugSDKLogger.e("FilesService", "downloadFile request got error: " + e.getMessage());
                        // The error is passed on unchanged after being logged.
                        callbacks.onFailed(e);
                    }

                    @Override
                    public void onComplete() {
                        InstabugSDKLogger.addVerboseLog("FilesService", "downloadFile request completed");
                    }
                });


    }

    /**
     * The assetEntity must not be null, because its URL and file are read directly. The request
     * writes to the entity's file, sends no uuid, and leaves out the default parameters.
     */
    @SuppressLint("ERADICATE_RETURN_NOT_NULLABLE")
    @VisibleForTesting
    Request buildDownloadRequest(AssetEntity assetEntity) {
        String url = assetEntity.getUrl();
        File file = assetEntity.getFile();
        return new Request.Builder()
                .url(url)
                .method("GET")
                .fileToDownload(file)
                .hasUuid(false)
                .disableDefaultParameters(true)
                .build();
    }
}
