package com.taltatix.eclients.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Google Play services' instance-id service, part of a device and absent on Robolectric: the app's
 * install gets an id and a push token at its first request, and keeps them until the stand-in is reset (a new
 * install) or a new token is issued. getInstance() and the constructor stay real (the default FirebaseApp exists,
 * HostApplication makes it). Set for every test in robolectric.properties.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static volatile String id;
    private static volatile String token;

    public static void reset() {
        id = null;
        token = null;
    }

    /** The token of this install, issued at the first request. */
    public static synchronized String token() {
        if (token == null) {
            token = "standin-push-" + UUID.randomUUID();
        }
        return token;
    }

    /** Issues another token, as the service does when it rotates one; the app hears of it through onNewToken. */
    public static synchronized String issueNewToken() {
        token = null;
        return token();
    }

    private static synchronized String id() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        final String currentId = id();
        final String currentToken = token();
        return Tasks.forResult(new InstanceIdResult() {
            @Override public String getId() { return currentId; }
            @Override public String getToken() { return currentToken; }
        });
    }

    @Implementation
    protected String getId() {
        return id();
    }

    @Implementation
    protected String getToken() {
        return token();
    }
}
