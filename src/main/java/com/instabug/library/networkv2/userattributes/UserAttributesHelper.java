/*
 * Static helpers for user attribute sync. One builds a GET request to "/users/attributes" keyed by
 * the user's email, optionally sent with an ETag. Another turns a plain key/value map into
 * UserAttribute objects. The last two read a response body as a string and parse it into a
 * UserAttributes object. The class is final and package-private, so only this package's code calls
 * it.
 */
package com.instabug.library.networkv2.userattributes;

import androidx.annotation.Nullable;

import com.instabug.library.model.UserAttribute;
import com.instabug.library.model.UserAttributes;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

final class UserAttributesHelper {

    public static Request createFetchRequest(String email, @Nullable String eTag) {
        final Request.Builder builder = new Request.Builder()
                .endpoint("/users/attributes")
                .type(1)
                .method("GET")
                .addParameter(new RequestParameter<>("email", email));

        // The If-Match header is added only when an ETag is known; with a null ETag the request
        // carries just the email parameter.
        if (eTag != null) {
            builder.addHeader(new RequestParameter<>("If-Match", eTag));
        }

        return builder.build();
    }

    static List<UserAttribute> toAttributeList(Map<String, String> attributes) {
        final List<UserAttribute> list = new ArrayList<>();
        // The list follows the map's iteration order, and an empty map gives an empty list.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            list.add(new UserAttribute.Builder(entry.getKey(), entry.getValue()).build());
        }
        return list;
    }

    static String extractBody(RequestResponse requestResponse) {
        // A null response and a null body both give "{}", so the parser always gets JSON text. A
        // body that is not a String fails the cast with ClassCastException.
        if (requestResponse != null && requestResponse.getResponseBody() != null) {
            return (String) requestResponse.getResponseBody();
        } else {
            return "{}";
        }
    }

    static UserAttributes parseUserAttributes(String body) throws JSONException {
        final UserAttributes userAttributes = new UserAttributes();
        // A JSONException from fromJson goes straight to the caller, so no half-filled object is
        // returned.
        userAttributes.fromJson(body);
        return userAttributes;
    }

}
