/*
 * Drives a home-screen widget that shows the alarm state of one contract at a time, lets the user
 * page through contracts and triggers alarm actions. Broadcasts arrive in onReceive. An update
 * broadcast sets a loading flag and fetches contracts through ContractApi, whose callback caches
 * them in shared preferences and redraws. Navigation broadcasts move a stored index, enabled
 * alarm-button broadcasts start ByPassActivity, and the no-API update redraws from the cache. The
 * contract list, current index and loading flag live in preferences, while the contracts and
 * position fields hold the copy refreshWidgets draws from, which the navigation, no-API and
 * failure paths reload before drawing.
 */
package com.taltatix.eclients.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmStateAppWidgetProvider extends AppWidgetProvider {

    /**
     * Shared action for every button click intent; onReceive tells navigation clicks from
     * alarm-button clicks by their extras, NAVIGATION_ACTION or BTN_ENABLE.
     */
    public static final String BTN_ACTION = "btnAction";
    public static final String NAVIGATION_ACTION = "navigationAction";
    public static final String NAVIGATION_NEXT_ACTION = "next";
    public static final String NAVIGATION_PREVIOUS_ACTION = "previous";
    public static final String UPDATE_NO_API_CALL = "updateNoApiCall";
    public static final String BTN_ENABLE = "btnEnable";
    /**
     * Preference keys for the cached contract list as JSON text, the index of the shown contract,
     * and the loading flag; all are read and written through getPreferences.
     */
    public static final String PREF_CONTRACTS = "widgetContracts";
    public static final String PREF_POSITION = "widgetPosition";
    public static final String PREF_LOADING = "widgetLoading";

    /**
     * In-memory copy drawn by refreshWidgets; it starts empty and at index 0 for each new provider
     * object, so it is only current after being loaded from preferences or from an API response.
     */
    private ArrayList<Contract> contracts = new ArrayList<>();
    private int position = 0;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        FirebaseLogEvent.logEvent(context, FirebaseLogEvent.ACTIVATE_WIDGET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget callbacks, so an update broadcast also
        // reaches onUpdate and draws once with the in-memory state before the branches below run.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getWidgetIds(context, appWidgetManager);
        // With no placed widgets of this provider, every broadcast below is ignored.
        if (appWidgetIds.length != 0) {
            //update
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // Loading is cleared after a successful response with a result object, a failed
                // request, or when there is no web account.
                setLoadingMode(context, true);
                updateContracts(context, appWidgetManager, appWidgetIds);
                //btnAction
            } else if (intent.getAction().equals(BTN_ACTION) && intent.hasExtra(NAVIGATION_ACTION)) {
                contracts = getContracts(context);
                position = getPosition(context);

                // A single contract has nowhere to move, so the click does nothing.
                if (contracts.size() == 1) return;

                // The index wraps both ways: with three contracts, next from 2 gives 0, and
                // previous from 0 gives 3 - 1 = 2.
                if (intent.getStringExtra(NAVIGATION_ACTION).equals(NAVIGATION_NEXT_ACTION)) {
                    if (position + 1 < contracts.size()) {
                        position += 1;
                    } else {
                        position = 0;
                    }
                } else {
                    int currentPosition = position;
                    if (currentPosition == 0) {
                        currentPosition = contracts.size();
                    }
                    position = currentPosition - 1;
                }

                // The new index is stored before drawing so later broadcasts, which read it back
                // from preferences, start from it.
                setPosition(context, position);
                refreshWidgets(context, appWidgetManager, appWidgetIds);
            } else if (intent.getAction().equals(BTN_ACTION) && intent.getBooleanExtra(BTN_ENABLE, false)) {
                String alarmAction = intent.getExtras().getString("alarmAction");
                String contractId = intent.getExtras().getString("contractId");
                Intent intentByPassActivity = new Intent(context, ByPassActivity.class);
                intentByPassActivity.putExtra("contractId", contractId);
                intentByPassActivity.setAction(alarmAction);
                // Starting an activity from a broadcast receiver context needs the new-task flag.
                intentByPassActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentByPassActivity);
                //updateNoApiCall
            } else if (intent.getAction().equals(UPDATE_NO_API_CALL)) {
                // Redraws from the cached contracts and index without a network call.
                contracts = getContracts(context);
                position = getPosition(context);
                refreshWidgets(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws from the in-memory fields, which hold no contracts unless this object has already
        // loaded them.
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws every widget of this provider from the in-memory fields without touching preferences
     * or the network.
     */
    public void updateAlarmState(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = getWidgetIds(context, appWidgetManager);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    private static int[] getWidgetIds(Context context, AppWidgetManager appWidgetManager) {
        ComponentName componentName = new ComponentName(context, AlarmStateAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        return appWidgetIds;
    }

    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets a freshly built RemoteViews, so any view not set on this pass shows
        // the layout's default rather than the previous state.
        for (int id : appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.alarm_state_appwidget);

            //set visible loading view
            if (getLoadingMode(context)) {
                // Loading is checked first, so a pending fetch hides both the empty view and any
                // cached contract.
                rv.setViewVisibility(R.id.stackview_contracts_empty, View.GONE);
                rv.setViewVisibility(R.id.stackview_contracts, View.GONE);
                rv.setViewVisibility(R.id.loading, View.VISIBLE);
            }
            //set visible empty view
            else if (contracts.size() == 0) {
                // An empty list covers no account, a failed fetch with nothing cached, or an
                // unreadable cache.
                rv.setViewVisibility(R.id.stackview_contracts_empty, View.VISIBLE);
                rv.setViewVisibility(R.id.stackview_contracts, View.GONE);
                rv.setViewVisibility(R.id.loading, View.GONE);
            }
            else if (position < contracts.size()) {
                // Each flag decides whether the matching button's click intent carries BTN_ENABLE
                // true; they start false, so any state that does not set them leaves the buttons
                // inert.
                Boolean partialEnabled = false;
                Boolean totalEnabled = false;
                Boolean deactEnabled = false;

                rv.setViewVisibility(R.id.stackview_contracts_empty, View.GONE);
                rv.setViewVisibility(R.id.stackview_contracts, View.VISIBLE);
                rv.setViewVisibility(R.id.loading, View.GONE);

                Contract contract = contracts.get(position);

                rv.setTextViewText(R.id.site_name, contract.nameToDisplay());

                // Alarm state and buttons are shown only when optionAIS is 2; any other value gets
                // the unknown display with all buttons disabled.
                if (contract.optionAIS() == 2) {
                    switch (contract.etatSystem()) {
                        // State 1 shows the full alarm on, with only deactivation enabled.
                        case 1:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_alarm_full));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_on);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_off);
                            deactEnabled = true;
                            break;
                        // State 2 shows the alarm off; full activation is enabled, and partial
                        // activation only when the contract allows it.
                        case 2:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_alarm_deactivated));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_off);
                            if (contract.isPartialAvailable()) {
                                rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_on);
                                partialEnabled = true;
                            } else {
                                rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            }
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_on);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                            totalEnabled = true;
                            break;
                        // States 3, 4 and 5 show an operation in progress, so every button stays
                        // disabled until the state changes.
                        case 3:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_activation_ongoing));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_ongoing);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                            break;
                        case 4:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_desactivation_ongoing));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_ongoing);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                            break;
                        case 5:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_activation_ongoing));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_part_ongoing);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                            break;
                        // State 6 shows the partial alarm on, with only deactivation enabled.
                        case 6:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_alarm_partial));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_part_on);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_part_off);
                            deactEnabled = true;
                            break;
                        default:
                            rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_alarm_unknown));
                            rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                            rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                            rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                            break;
                    }
                    // A battery-only contract overrides the state above, greying out and disabling
                    // all three buttons.
                    if (contract.isBatteryOnly()) {
                        rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                        rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                        rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                        partialEnabled = false;
                        totalEnabled = false;
                        deactEnabled = false;
                    }
                } else {
                    rv.setTextViewText(R.id.actual_alarm_desc, context.getString(R.string.widget_alarm_unknown));
                    rv.setImageViewResource(R.id.actual_alarm, R.drawable.ic_watch_full_deact);
                    rv.setImageViewResource(R.id.partial_alarm_btn, R.drawable.ic_watch_part_deact);
                    rv.setImageViewResource(R.id.total_alarm_btn, R.drawable.ic_watch_full_deact);
                    rv.setImageViewResource(R.id.deact_alarm_btn, R.drawable.ic_watch_full_deact);
                }

                // Alarm-button intents carry the action name ByPassActivity will receive and the
                // contract code; the view id is the request code, so each button keeps its own
                // PendingIntent.
                rv.setOnClickPendingIntent(R.id.partial_alarm_btn, getOnClickPendingIntent(context, "alarmActivatePartial", contract.codeContrat(), partialEnabled, R.id.partial_alarm_btn));
                rv.setOnClickPendingIntent(R.id.total_alarm_btn, getOnClickPendingIntent(context, "alarmActivateFull", contract.codeContrat(), totalEnabled, R.id.total_alarm_btn));
                rv.setOnClickPendingIntent(R.id.deact_alarm_btn, getOnClickPendingIntent(context, "alarmDeactivate", contract.codeContrat(), deactEnabled, R.id.deact_alarm_btn));
                // Navigation buttons are wired only in this branch, so the loading and empty views
                // cannot page.
                rv.setOnClickPendingIntent(R.id.next_btn, getOnClickNavigationPendingIntent(context, NAVIGATION_NEXT_ACTION, R.id.next_btn));
                rv.setOnClickPendingIntent(R.id.previous_btn, getOnClickNavigationPendingIntent(context, NAVIGATION_PREVIOUS_ACTION, R.id.previous_btn));
            }
            Intent intent = new Intent(context, AlarmStateAppWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // The refresh button broadcasts a standard update for every widget of this provider,
            // which onReceive turns into a new API fetch.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.update_button, pendingIntent);

            appWidgetManager.updateAppWidget(id, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Fetches contract details for the account in AccountParameters and redraws when the request
     * settles. A success with a result object replaces the cache and resets the stored index to 0.
     * A failure clears loading and redraws from the previous cache. With web account id 0, no
     * request is made and the widget redraws from the in-memory fields. A response that is not a
     * success, or has no result object, changes nothing, so the loading view stays until another
     * update.
     */
    public void updateContracts(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The context is set on the shared AccountParameters before its account id or preferences
        // are read.
        AccountParameters.getInstance().setApplicationContext(context);
        if(AccountParameters.getInstance().getWebAccountId() != 0) {
            new ContractApi().getContractDetails(AccountParameters.getInstance(), new Request.RequestListener() {
                @Override
                public void requestDidFail(Exception ex, String request, String method) {
                    Log.e("AlarmWidgetUpdate", ex.toString());
                    setLoadingMode(context, false);
                    contracts = getContracts(context);
                    position = getPosition(context);
                    refreshWidgets(context, appWidgetManager, appWidgetIds);
                }

                @Override
                public void requestDidFinish(BaseResponse result, String request, String method) {
                    if (result.isSuccess() && result.getResultAsObject() != null) {
                        setLoadingMode(context, false);
                        ContractsResponse response = new ContractsResponse(result.getResultAsObject());
                        setContracts(context, response);
                        setPosition(context, 0);
                        // The list is taken from the response itself rather than parsed back from
                        // the stored text.
                        contracts = response.contracts();
                        refreshWidgets(context, appWidgetManager, appWidgetIds);
                    }
                }
            });
        }
        else {
            setLoadingMode(context, false);
            refreshWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    public PendingIntent getOnClickPendingIntent(Context context, String alarmAction, String contractId, Boolean enable, int reqCode) {
        Intent intentLayer = new Intent(context, AlarmStateAppWidgetProvider.class);
        intentLayer.setAction(BTN_ACTION);
        // The data is the intent's own URI, taken before extras are added, so it holds only the
        // action and component. The request code is what keeps the buttons' PendingIntents apart
        // under FLAG_UPDATE_CURRENT, which would otherwise overwrite one button's extras with
        // another's.
        intentLayer.setData(Uri.parse(intentLayer.toUri(Intent.URI_INTENT_SCHEME)));
        Bundle extras = new Bundle();
        extras.putString("contractId", contractId);
        extras.putString("alarmAction", alarmAction);
        extras.putBoolean(BTN_ENABLE, enable);
        intentLayer.putExtras(extras);
        PendingIntent pendingIntentLayer = PendingIntent.getBroadcast(context, reqCode, intentLayer, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntentLayer;
    }

    /**
     * Builds a navigation click intent carrying only NAVIGATION_ACTION, which onReceive checks
     * before the alarm-button branch.
     */
    public PendingIntent getOnClickNavigationPendingIntent(Context context, String navigationAction, int reqCode) {
        Intent intentLayer = new Intent(context, AlarmStateAppWidgetProvider.class);
        intentLayer.setAction(BTN_ACTION);
        intentLayer.setData(Uri.parse(intentLayer.toUri(Intent.URI_INTENT_SCHEME)));
        Bundle extras = new Bundle();
        extras.putString(NAVIGATION_ACTION, navigationAction);
        intentLayer.putExtras(extras);
        PendingIntent pendingIntentLayer = PendingIntent.getBroadcast(context, reqCode, intentLayer, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntentLayer;
    }

    /**
     * The context argument is not used; all widget state lives in the preferences held by
     * AccountParameters.
     */
    public static SharedPreferences getPreferences(Context context) {
        return AccountParameters.getInstance().getPreferences();
    }

    //save loading widget mode
    public void setLoadingMode(Context context, boolean isLoading) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREF_LOADING, isLoading);
        // commit writes synchronously, so the flag is stored before the caller goes on to fetch or
        // redraw.
        editor.commit();
    }

    //get loading widget mode
    public boolean getLoadingMode(Context context) {
        // Defaults to false, so a widget with no saved flag draws contracts or the empty view.
        return getPreferences(context).getBoolean(PREF_LOADING, false);
    }

    //save index position widget
    public void setPosition(Context context, int position) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PREF_POSITION, position);
        editor.commit();
    }

    //get index position widget
    public int getPosition(Context context) {
        // Defaults to 0, the first contract.
        return getPreferences(context).getInt(PREF_POSITION, 0);
    }

    //save contracts
    public static void setContracts(Context context, ContractsResponse contractsResponse) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The stored text must parse as a JSON object, since getContracts rebuilds the list with
        // new JSONObject.
        String contractsString = contractsResponse.convertToString();
        editor.putString(PREF_CONTRACTS, contractsString);
        editor.commit();
    }

    //get contracts
    public ArrayList<Contract> getContracts(Context context) {
        // Returns an empty list when nothing is stored or the text is not valid JSON, which
        // refreshWidgets then shows as the empty view unless loading.
        String json = getPreferences(context).getString(PREF_CONTRACTS, null);
        // nothing saved yet
        if (json == null) {
            return new ArrayList<>();
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            ContractsResponse contractsResponse = new ContractsResponse(obj);
            return contractsResponse.contracts();
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds an intent other code can broadcast to run a full refresh, which makes onReceive set
     * loading and fetch from the API; the ids extra covers every placed widget of this provider.
     */
    public static Intent getUpdateWidgetIntent(Context context) {
        Intent intentBis = new Intent(context, AlarmStateAppWidgetProvider.class);
        intentBis.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentBis.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AlarmStateAppWidgetProvider.class)));
        return intentBis;
    }

    /**
     * Builds an intent that triggers a redraw from the cached contracts and index, with no network
     * call.
     */
    public static Intent getUpdateWidgetNoApiCallIntent(Context context) {
        Intent intentBis = new Intent(context, AlarmStateAppWidgetProvider.class);
        intentBis.setAction(UPDATE_NO_API_CALL);
        intentBis.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AlarmStateAppWidgetProvider.class)));
        return intentBis;
    }
}
