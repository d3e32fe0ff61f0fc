/*
 * Syncs one user's attributes in three steps: build a fetch request from the email, fetch the
 * attribute list, and mark each attribute as synced with the device UUID and type 1. The cache is
 * then replaced through the repository, and all of this runs only when the returned Completable is
 * subscribed.
 */
package com.instabug.library.networkv2.userattributes;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.instabug.library.model.UserAttribute;
import com.instabug.library.networkv2.request.Request;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class UserAttributesSyncer {

    private final UserAttributesRepository repository;
    private final UserAttributesNetworkSource networkSource;

    UserAttributesSyncer(UserAttributesNetworkSource networkSource, UserAttributesRepository repository) {
        this.networkSource = networkSource;
        this.repository = repository;
    }

    // Fetches the attributes from the backend and replaces the cached ones with them
    Completable syncAttributes(@Nullable String appToken, String deviceUUID, String userEmail) {

        // Observable.just evaluates its argument at once, so the request is built when
        // syncAttributes is called, while the fetch waits for subscription.
        return Observable.just(networkSource.buildFetchRequest(userEmail))
                .flatMap((io.reactivex.functions.Function<Request, ObservableSource<List<UserAttribute>>>) networkSource::fetch)
                .map((Function<List<UserAttribute>, List<UserAttribute>>) attributes -> decorateAttributes(attributes, deviceUUID, true, 1))
                .flatMapCompletable(attributes -> Completable.concatArray(repository.clearAll(), repository.insertAttributes(attributes)));
    }

    @VisibleForTesting
    List<UserAttribute> decorateAttributes(List<UserAttribute> attributes, String deviceId, boolean isSynced, int type) {
        final List<UserAttribute> list = new ArrayList<>();

        for (UserAttribute attribute : attributes) {
            list.add(attribute.toBuilder()
                    .setSynced(isSynced)
                    .setUuid(deviceId)
                    .setType(type)
                    .build());
        }
        return list;
    }

}
