package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the consent SDK (com.onetrust.otpublishers.headless), which no registry here serves. Written from the
 * app's callers only (PasswordActivity.initConsentSdk, CookiesActivity, FirebaseLogEvent), with the members they
 * call. It does the work locally:
 * <ul>
 * <li>startSDK records the domain, language and parameters it is given and answers its callback on the main
 * thread: success, or failure when the storage location or domain identifier is empty;</li>
 * <li>the banner (setupUI) and the preference centre (showPreferenceCenterUI) are plain dialogs; the user's choice
 * is kept per purpose group in the app's SharedPreferences file {@link #PREFERENCES_NAME}, and every listener added
 * with addEventListener hears the events;</li>
 * <li>getConsentStatusForSDKId answers from what was chosen: 1 consented, 0 refused, -1 never asked.</li>
 * </ul>
 * The purposes are two groups: strictly necessary cookies (always active) and audience measurement. The necessary
 * group lists no SDK, so every SDK the app asks about is counted under audience measurement.
 */
public class OTPublishersHeadlessSDK {

    public static final String PREFERENCES_NAME = "OTStandInConsent";

    static final String GROUP_NECESSARY = "necessary";
    static final String GROUP_AUDIENCE = "audience_measurement";

    private static final String[] GROUPS = {GROUP_NECESSARY, GROUP_AUDIENCE};
    private static final String[] GROUP_LABELS = {
            "Cookies strictement nécessaires (toujours actifs)",
            "Cookies de mesure d'audience"};

    private static final String KEY_CHOICE_MADE = "choiceMade";
    private static final String KEY_GROUP = "group_";
    private static final String KEY_DOMAIN = "domainIdentifier";
    private static final String KEY_STORAGE_LOCATION = "storageLocation";
    private static final String KEY_LANGUAGE = "languageCode";
    private static final String KEY_COUNTRY = "countryCode";
    private static final String KEY_PROFILE = "createProfile";

    // setupUI's type for the banner
    private static final int UI_TYPE_BANNER = 0;

    private static final int RESPONSE_SUCCESS = 200;
    private static final int RESPONSE_BAD_PARAMETERS = 400;

    private static final int CLOSED_WITHOUT_CHOICE = 0;
    private static final int CLOSED_ACCEPT_ALL = 1;
    private static final int CLOSED_REJECT_ALL = 2;
    private static final int CLOSED_CONFIRM_CHOICES = 3;
    private static final int CLOSED_FOR_SETTINGS = 4;

    private final Context context;
    private final List<OTEventListener> eventListeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void startSDK(String storageLocation, String domainIdentifier, String languageCode,
                         OTSdkParams params, final OTCallback callback) {
        final OTResponse response;
        final boolean success;
        if (TextUtils.isEmpty(storageLocation) || TextUtils.isEmpty(domainIdentifier)) {
            success = false;
            response = new OTResponse(RESPONSE_BAD_PARAMETERS, "Storage location and domain identifier are required");
        } else {
            SharedPreferences.Editor editor = preferences().edit()
                    .putString(KEY_STORAGE_LOCATION, storageLocation)
                    .putString(KEY_DOMAIN, domainIdentifier)
                    .putString(KEY_LANGUAGE, languageCode);
            if (params != null) {
                editor.putString(KEY_COUNTRY, params.getOTCountryCode())
                        .putString(KEY_PROFILE, params.getCreateProfile());
            }
            editor.apply();
            success = true;
            response = new OTResponse(RESPONSE_SUCCESS, "SDK started for domain " + domainIdentifier);
        }
        if (callback == null) {
            return;
        }
        // The start completes asynchronously: the callback runs on the main thread after the caller returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }

    /**
     * The banner is due until the user has made a choice in the banner or the preference centre.
     */
    public boolean shouldShowBanner() {
        return !preferences().getBoolean(KEY_CHOICE_MADE, false);
    }

    /**
     * Shows the banner (type 0) when it is due.
     */
    public void setupUI(Activity activity, int uiType) {
        if (uiType == UI_TYPE_BANNER && shouldShowBanner()) {
            showBanner(activity);
        }
    }

    public void showPreferenceCenterUI(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean[] checked = new boolean[GROUPS.length];
        for (int i = 0; i < GROUPS.length; i++) {
            checked[i] = GROUP_NECESSARY.equals(GROUPS[i]) || groupStatus(GROUPS[i]) == 1;
        }
        final int[] closedBy = {CLOSED_WITHOUT_CHOICE};
        final AlertDialog preferenceCenter = new AlertDialog.Builder(activity)
                .setTitle("Paramètres des cookies")
                .setMultiChoiceItems(GROUP_LABELS, checked, (dialog, position, isChecked) -> {
                    if (GROUP_NECESSARY.equals(GROUPS[position])) {
                        // Always active: the box stays ticked.
                        checked[position] = true;
                        ((AlertDialog) dialog).getListView().setItemChecked(position, true);
                        return;
                    }
                    checked[position] = isChecked;
                    for (OTEventListener listener : listeners()) {
                        listener.onPreferenceCenterPurposeConsentChanged(GROUPS[position], isChecked ? 1 : 0);
                    }
                })
                .setPositiveButton("Confirmer mes choix", (dialog, which) -> closedBy[0] = CLOSED_CONFIRM_CHOICES)
                .setNeutralButton("Tout accepter", (dialog, which) -> closedBy[0] = CLOSED_ACCEPT_ALL)
                .setNegativeButton("Tout refuser", (dialog, which) -> closedBy[0] = CLOSED_REJECT_ALL)
                .create();
        preferenceCenter.setOnDismissListener(dialog -> {
            switch (closedBy[0]) {
                case CLOSED_CONFIRM_CHOICES:
                    for (int i = 0; i < GROUPS.length; i++) {
                        saveGroup(GROUPS[i], checked[i] ? 1 : 0);
                    }
                    saveChoiceMade();
                    for (OTEventListener listener : listeners()) {
                        listener.onPreferenceCenterConfirmChoices();
                    }
                    break;
                case CLOSED_ACCEPT_ALL:
                    saveAll(1);
                    for (OTEventListener listener : listeners()) {
                        listener.onPreferenceCenterAcceptAll();
                    }
                    break;
                case CLOSED_REJECT_ALL:
                    saveAll(0);
                    for (OTEventListener listener : listeners()) {
                        listener.onPreferenceCenterRejectAll();
                    }
                    break;
                default:
                    for (OTEventListener listener : listeners()) {
                        listener.onHidePreferenceCenter();
                    }
                    break;
            }
            for (OTEventListener listener : listeners()) {
                listener.allSDKViewsDismissed("PreferenceCenter");
            }
        });
        preferenceCenter.show();
        for (OTEventListener listener : listeners()) {
            listener.onShowPreferenceCenter();
        }
    }

    public void addEventListener(OTEventListener eventListener) {
        if (eventListener != null) {
            eventListeners.add(eventListener);
        }
    }

    /**
     * 1 when the SDK's purpose group is consented, 0 when refused, -1 while the user has never chosen.
     */
    public int getConsentStatusForSDKId(String sdkId) {
        if (shouldShowBanner()) {
            return -1;
        }
        return groupStatus(groupOfSdk(sdkId));
    }

    private void showBanner(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final int[] closedBy = {CLOSED_WITHOUT_CHOICE};
        AlertDialog banner = new AlertDialog.Builder(activity)
                .setTitle("Vos choix en matière de cookies")
                .setMessage("Nous utilisons des cookies nécessaires au fonctionnement de l'application et, avec votre "
                        + "accord, des cookies de mesure d'audience pour l'améliorer. Vous pouvez changer d'avis à "
                        + "tout moment depuis l'écran de connexion.")
                .setPositiveButton("Tout accepter", (dialog, which) -> closedBy[0] = CLOSED_ACCEPT_ALL)
                .setNegativeButton("Tout refuser", (dialog, which) -> closedBy[0] = CLOSED_REJECT_ALL)
                .setNeutralButton("Paramétrer", (dialog, which) -> closedBy[0] = CLOSED_FOR_SETTINGS)
                .create();
        banner.setOnDismissListener(dialog -> {
            switch (closedBy[0]) {
                case CLOSED_ACCEPT_ALL:
                    saveAll(1);
                    for (OTEventListener listener : listeners()) {
                        listener.onBannerClickedAcceptAll();
                    }
                    break;
                case CLOSED_REJECT_ALL:
                    saveAll(0);
                    for (OTEventListener listener : listeners()) {
                        listener.onBannerClickedRejectAll();
                    }
                    break;
                default:
                    for (OTEventListener listener : listeners()) {
                        listener.onHideBanner();
                    }
                    break;
            }
            if (closedBy[0] == CLOSED_FOR_SETTINGS) {
                showPreferenceCenterUI(activity);
            } else {
                for (OTEventListener listener : listeners()) {
                    listener.allSDKViewsDismissed("Banner");
                }
            }
        });
        banner.show();
        for (OTEventListener listener : listeners()) {
            listener.onShowBanner();
        }
    }

    // A copy, so a listener may add another while the events are sent.
    private List<OTEventListener> listeners() {
        return new ArrayList<>(eventListeners);
    }

    private String groupOfSdk(String sdkId) {
        return GROUP_AUDIENCE;
    }

    private int groupStatus(String groupId) {
        if (GROUP_NECESSARY.equals(groupId)) {
            return 1;
        }
        return preferences().getInt(KEY_GROUP + groupId, -1);
    }

    private void saveAll(int status) {
        for (String group : GROUPS) {
            saveGroup(group, status);
        }
        saveChoiceMade();
    }

    private void saveGroup(String groupId, int status) {
        // The necessary group cannot be refused.
        int value = GROUP_NECESSARY.equals(groupId) ? 1 : status;
        preferences().edit().putInt(KEY_GROUP + groupId, value).apply();
    }

    private void saveChoiceMade() {
        preferences().edit().putBoolean(KEY_CHOICE_MADE, true).apply();
    }
}
