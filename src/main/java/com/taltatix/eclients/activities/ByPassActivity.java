/*
 * Runs an alarm or intervention action for one contract, started with an action string and a
 * contract id, and shows a screen only when deactivating. The window starts untouchable, and only
 * showDeactivateFragment inflates a layout and clears that flag. onCreate picks the path from the
 * intent action; network requests report back to requestDidFinish or requestDidFail on this same
 * activity. partialActivation and interventionConfirmed are set in onCreate before the request is
 * sent and read when its answer arrives. Failures set finishOnFocus so that onWindowFocusChanged
 * closes the activity once the error dialog is gone.
 */
package com.taltatix.eclients.activities;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.fragments.DeactivateFragment;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.providers.AlarmStateAppWidgetProvider;

public class ByPassActivity extends BaseActivity implements Request.RequestListener {

    /**
     * Default id cancelled on the intervention path when the intent names no notification.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Intent action strings matched by the switch in onCreate; any other action just finishes.
     */
    public static final String CONFIRM_INTERVENTION = "confirmIntervention";
    public static final String CONTRACT_ID_EXTRA = "contractId";
    public static final String ALARM_ACTIVATE_FULL = "alarmActivateFull";
    public static final String ALARM_ACTIVATE_PARTIAL = "alarmActivatePartial";
    public static final String ALARM_DEACTIVATE = "alarmDeactivate";
    public static final String DISMISS_ACTION = "dismiss";

    public static final String ALARM_ACTION_EXTRA = "alarmAction";
    /** The id of the notification whose action started this screen (none from the widget). */
    public static final String NOTIFICATION_ID_EXTRA = "notificationId";

    /**
     * Boxed and null until the intervention path sets it; requestDidFinish unboxes it only for an
     * AcceptIntervention answer, which only that path requests.
     */
    private Boolean interventionConfirmed;
    /**
     * Set before each activation request so the analytics event logged on success knows which kind
     * of arming it was.
     */
    private boolean partialActivation = false;
    /**
     * Set on request failure; onWindowFocusChanged finishes only when this is true.
     */
    private boolean finishOnFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches are ignored while the activity only waits for a request result;
        // showDeactivateFragment clears this flag when it shows a real screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final String action = getIntent().getAction();
        final String contractId = getIntent().getExtras().getString(CONTRACT_ID_EXTRA);
        // A missing action, or a null or empty contract id, ends the activity without any request.
        if (action != null && contractId != null && contractId.length() > 0) {
            // Gives the shared account singleton a context before the API calls below use it.
            AccountParameters.getInstance().setApplicationContext(this);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Full activation, dismiss and deactivate cancel the notification they came from (2 when
            // the intent names none). Partial activation leaves it showing. Intervention cancels its
            // notification, NOTIFICATION_ID when the intent names none.
            int notificationId = getIntent().getIntExtra(NOTIFICATION_ID_EXTRA, 2);
            switch (action) {
                case ALARM_ACTIVATE_FULL:
                    partialActivation = false;
                    notificationManager.cancel(notificationId);
                    // The false argument asks for full rather than partial arming; this activity
                    // serves as both the context and the result listener.
                    getSystemApi().SystemActivation(contractId, false, AccountParameters.getInstance(), this, this);
                    break;
                case DISMISS_ACTION:
                    notificationManager.cancel(notificationId);
                    // Dismiss sends no request; cancelling the notification is all it does.
                    finish();
                    break;
                case ALARM_DEACTIVATE:
                    notificationManager.cancel(notificationId);
                    showDeactivateFragment(contractId);
                    break;
                case ALARM_ACTIVATE_PARTIAL:
                    partialActivation = true;
                    getSystemApi().SystemActivation(contractId, true, AccountParameters.getInstance(), this, this);
                    break;
                case CONFIRM_INTERVENTION:
                    notificationManager.cancel(getIntent().getIntExtra(NOTIFICATION_ID_EXTRA, NOTIFICATION_ID));
                    // A missing extra reads as false, so the intervention is then refused rather
                    // than confirmed.
                    interventionConfirmed = getIntent().getBooleanExtra("confirm_intervention", false);
                    // With no contracts loaded in the singleton, the answer is not sent from here;
                    // SplashScreenActivity receives the choice and contract code under the two
                    // extras below.
                    if(AccountParameters.getInstance().getContracts() != null) {
                        getContractApi().acceptIntervention(interventionConfirmed, contractId, AccountParameters.getInstance(), this, this);
                    } else {
                        Intent intent = new Intent(this, SplashScreenActivity.class);
                        intent.putExtra("confirm_intervention", interventionConfirmed);
                        intent.putExtra("confirm_intervention_contract_code", contractId);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The only path that shows a UI: it inflates a frame, restores touch input, sets the toolbar
     * title and locks orientation from the portrait_mode resource. It then places a
     * DeactivateFragment that receives the contract id under the "contract" argument.
     */
    private void showDeactivateFragment(String contract) {
        setContentView(R.layout.empty_frame_layout);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ResourceHelper.setToolbar(this, getString(R.string.bypass_activity_desactivate_title));
        // The same resource flag is also stored in AccountParameters so other code sees the device
        // type.
        Boolean portrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portrait);
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Fragment fragment = new DeactivateFragment();
        Bundle args = new Bundle();
        args.putString("contract", contract);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_view, fragment).commit();
    }

    /**
     * Any failure shows the generic error dialog; the activity finishes once the dialog is gone
     * and this window gets focus back.
     */
    @Override
    public void requestDidFail(Exception error, String contractId, String commandId) {
        // Set before the dialog appears: the dialog takes focus, and when it is dismissed this
        // window regains focus and finishes.
        finishOnFocus = true;
        DialogUtil.showDefaultSystemErrorMessage(this, error);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both conditions are needed, so focus changes before any failure leave the activity open.
        if (hasFocus && finishOnFocus) {
            finish();
        }
    }

    @Override
    public void requestDidFinish(BaseResponse response, String contractId, String commandId) {
        // AcceptIntervention answers come only from the intervention path; every other command id
        // is treated as an activation result.
        if (commandId.equals("AcceptIntervention")) {
            if (response.isSuccess()) {
                // The success text depends on whether the user confirmed or refused; the activity
                // finishes when the dialog button is pressed.
                DialogUtil.showMessage(this, null, interventionConfirmed ? getString(R.string.message_display_secu_inter_confirm) : getString(R.string.message_display_secu_inter_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ByPassActivity.this.finish();
                    }
                });
            } else {
                DialogUtil.showMessage(this, null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ByPassActivity.this.finish();
                    }
                });
            }
        } else {
            if(response.isSuccess()) {
                // Commands in ALARM_COMMAND_LIST are logged with the partial flag; any other
                // command is logged by its id alone.
                if(SystemApi.ALARM_COMMAND_LIST.contains(commandId)) {
                    FirebaseLogEvent.logEventSetAlarm(this, commandId, partialActivation);
                } else {
                    FirebaseLogEvent.logEvent(this, commandId, null);
                }
                // The widget is told to refresh before finishing so it shows the new alarm state.
                sendBroadcast(AlarmStateAppWidgetProvider.getUpdateWidgetIntent(this));
                finish();
            } else {
                // A server-side refusal shows the server's message and finishes on the button
                // press.
                DialogUtil.showMessage(this, null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ByPassActivity.this.finish();
                    }
                });
            }
        }
    }
}
