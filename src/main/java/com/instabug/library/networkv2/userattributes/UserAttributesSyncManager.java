/*
 * Runs user attribute sync after first checking that it may run. create builds a
 * ReactiveNetworkManager and preferences named "instabug", puts both into a network source, and
 * hands that and a new repository to the syncer. sync checks the user's identity, then the
 * experimental feature flag. If either check fails, it returns a failed Completable and the syncer
 * is never called. Otherwise it reads the app token, device UUID and email and passes them to the
 * syncer.
 */
package com.instabug.library.networkv2.userattributes;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.internal.utils.PreferencesUtils;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserManager;

import io.reactivex.Completable;

public class UserAttributesSyncManager {

    private final UserAttributesSyncer syncer;

    /**
     * Package-private, so code in this package can supply its own syncer instead of the one create
     * wires up.
     */
    UserAttributesSyncManager(UserAttributesSyncer syncer) {
        this.syncer = syncer;
    }

    public static UserAttributesSyncManager create(Context context) {

        final ReactiveNetworkManager networkManager = new ReactiveNetworkManager();
        final PreferencesUtils preferencesUtils = new PreferencesUtils(context, "instabug");

        final UserAttributesNetworkSource networkSource = new UserAttributesNetworkSource(networkManager, preferencesUtils);
        final UserAttributesRepository repository = new UserAttributesRepository();
        final UserAttributesSyncer syncer = new UserAttributesSyncer(networkSource, repository);

        return new UserAttributesSyncManager(syncer);
    }

    public Completable sync() {
        // The identity check runs first, so an unidentified user gets that message even when the
        // feature is also off.
        if (!isUserIdentified()) {
            return Completable.error(new UserAttributesSyncException("current user is not identified"));
        }
        if (!isSyncFeatureAvailable()) {
            return Completable.error(new UserAttributesSyncException("sync feature is not available"));
        }

        // These values are read on every sync() call, so they reflect the user at that moment
        // rather than when the manager was created.
        final String appToken = SettingsManager.getInstance().getAppToken();
        final String deviceId = UserManager.getUuid();
        final String email = UserManager.getUserEmail();
        return syncer.syncAttributes(appToken, deviceId, email);
    }

    /**
     * Wraps a static call in an instance method so a subclass can override it.
     */
    @VisibleForTesting
    boolean isUserIdentified() {
        return UserManager.isUserIdentified();
    }

    @VisibleForTesting
    boolean isSyncFeatureAvailable() {
        return InstabugCore.isExperimentalFeatureAvailable(Feature.BE_USER_ATTRIBUTES);
    }

}
