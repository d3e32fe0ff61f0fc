/*
 * Turns cache writes and cache clearing into RxJava Completables, so the syncer can chain them
 * after a fetch. In both methods the database work runs when the Completable is subscribed, not
 * when the method is called.
 */
package com.instabug.library.networkv2.userattributes;

import com.instabug.library.internal.base.BaseRequestTask;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import com.instabug.library.model.UserAttribute;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

class UserAttributesRepository extends BaseRequestTask<UserAttribute, String> {

    public Completable insertAttributes(List<UserAttribute> list) {
        return Observable.just(list)
                .flatMapCompletable(userAttributes -> {
                    UserAttributesDbHelper.insertBulk(userAttributes);
                    return Completable.complete();
                });
    }

    public Completable clearAll() {
        // Completable.create sends an exception from deleteAll to onError, so onComplete fires
        // only after the delete returns.
        return Completable.create(emitter -> {
            UserAttributeCacheManager.deleteAll(1);
            emitter.onComplete();
        });
    }
}
