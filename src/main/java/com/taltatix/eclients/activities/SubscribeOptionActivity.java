/*
 * Shows the subscription offer for one of two alert options, chosen by the "option" extra, for a
 * contract passed as a JSON string in the intent. onCreate parses the contract, picks the toolbar
 * title, text and price from the option and the contract, and wires three buttons. Confirming
 * requires the acceptance switch to be checked, then hands the re-serialized contract and the
 * option to ConfirmOptionActivity. Viewing the conditions PDF needs write access to external
 * storage; when it is missing, the download starts from onRequestPermissionsResult instead. Each
 * user interaction and each resume check the shared AccountParameters session and close the screen
 * when it should disconnect.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.tasks.PdfDownloader;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the subscription options to the alert services.
 */
public class SubscribeOptionActivity extends BaseActivity
{
    /**
     * Option value compared in onCreate; any other value, not only EXTRA_ACS, takes the ACS
     * branch.
     */
    public static final String EXTRA_AIS = "AIS";
    public static final String EXTRA_ACS = "ACS";
    public static final String PROPERTY_CONTRACT = "contract";
    public static final String EXTRA_OPTION = "option";
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult to recognise its answer.
     */
    public static final int PERMISSION_STORAGE = 0;
    @BindView(R.id.tv_1)
    TextView textview1;
    @BindView(R.id.tv_2)
    TextView textview2;
    private Contract contract;
    private String option;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context with ViewPump lets that library intercept view inflation for
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_option_activity);
        // Must follow setContentView so textview1 and textview2 are found in the inflated layout;
        // before this they are null.
        ButterKnife.bind(this);

        // Set screen mode
        Boolean isPortrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(isPortrait);
        if (isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Get the activity data and the alert contract
        option = getIntent().getExtras().getString(EXTRA_OPTION);
        // Null when the extra is absent; the parse below catches NullPointerException alongside
        // JSONException for that case.
        String contractBuffer = getIntent().getExtras().getString(PROPERTY_CONTRACT, null);
        contract = new Contract();
        try
        {
            JSONObject contractData = new JSONObject(contractBuffer);
            contract.setJsonObject(contractData);
        }
        catch (JSONException | NullPointerException e)
        {
            e.printStackTrace();
            // finish only schedules the close, so onCreate goes on and builds the screen from the
            // still-empty Contract.
            finish();
        }

        TextView priceView = findViewById(R.id.price_txt);

        // Build the text displayed depending on the service
        if(option.equals(EXTRA_AIS))
        {
            // Battery-only contracts keep the AIS price but show their own title and text.
            if(contract.isBatteryOnly())
            {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ama_toolbar_title));
                textview1.setText(this.getString(R.string.layout_ama_subscribe_text_1));
            }
            else
            {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ais_toolbar_title));
                textview1.setText(this.getString(R.string.layout_ais_subscribe_text_1));
            }
            // Locale.US forces a dot separator and two decimals: a price of 12.5 shows as "12.50 €
            // HT" for a pro contract and "12.50 € TTC" otherwise.
            priceView.setText(String.format(Locale.US, "%.02f € %s",
                    contract.tarifAIS(), contract.isPro() ? "HT" : "TTC"));
        } else {
            ResourceHelper.setToolbar(this, getString(R.string.layout_acs_toolbar_title));
            textview1.setText(this.getString(R.string.layout_acs_subscribe_text_1));
            priceView.setText(String.format(Locale.US, "%.02f € %s",
                    contract.tarifACS(), contract.isPro() ? "HT" : "TTC"));
        }

        // Text displayed concerning the use conditions
        textview2.setText(this.getString(R.string.layout_subscribe_text_2));

        // Listener for the OK button
        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The acceptance switch is checked there, not here, so the button stays active
                // whatever its state.
                confirmSubscription();
            }
        });

        // Listener for the cancel button
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Button to view the PDF containing the use conditions
        Button linkBtn = findViewById(R.id.link_btn);
        linkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without the permission, the request is made and the click ends; the download
                // then starts from onRequestPermissionsResult when the user grants it.
                if (ContextCompat.checkSelfPermission(SubscribeOptionActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(SubscribeOptionActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                    return;
                }
                PdfDownloader pdfLoader = new PdfDownloader(SubscribeOptionActivity.this, null, null);
                pdfLoader.execute(new Void[]{null, null, null});
            }
        });
    }

    /**
     * Manages the user activity.
     */
    @Override
    public void onUserInteraction()
    {
        // Each touch either closes the screen when the session should disconnect or refreshes the
        // last-connection time, keeping the session alive while the user acts.
        if(AccountParameters.getInstance().shouldDisconnect())
            finish();
        else
            AccountParameters.getInstance().updateLastCnx();
    }

    /**
     * Called on resume and checks the user connection.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Catches a session that expired while the screen was in the background, before the user
        // touches anything.
        if(AccountParameters.getInstance().shouldDisconnect())
            finish();
    }

    /**
     * Called when the menu bar is activated and manages the click on the top level button by going back.
     *
     * @param item The selected menu item
     * @return True if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar home button behaves like the back button.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms the subscription to the service
     */
    private void confirmSubscription()
    {
        SwitchCompat confirmBox = findViewById(R.id.accept_chk);
        // When unchecked, a message asks the user to read the subscription and use conditions, and
        // the screen stays open.
        if (!confirmBox.isChecked())
        {
            DialogUtil.showMessage(this, "Merci de prendre connaissance des Conditions de souscription et d'utilisation des services d'alerte.");
            return;
        }

        Intent intent = new Intent(this, ConfirmOptionActivity.class);
        // The contract travels as JSON text under the same keys this screen read, so
        // ConfirmOptionActivity can parse it the same way.
        intent.putExtra(PROPERTY_CONTRACT, contract.convertToString());
        intent.putExtra(EXTRA_OPTION, option);
        startActivity(intent);
        // Closing here means going back from the confirmation screen skips this one.
        finish();
    }

    /**
     * Called to manage the authorization.
     *
     * @param requestCode The request code
     * @param permissions The names of the permissions
     * @param results     The status of the permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        if (requestCode == PERMISSION_STORAGE)
        {
            // index walks results in step with permissions; only one permission is requested, so
            // one download or one message is expected.
            int index = 0;
            for (String p: permissions)
            {
                // A denial shows the storage-denied message instead of downloading.
                if (results[index] == PackageManager.PERMISSION_DENIED)
                {
                    String message = getString(R.string.permissions_denied_storage);
                    DialogUtil.showMessage(this, null, message);
                }
                else
                {
                    PdfDownloader pdfLoader = new PdfDownloader(SubscribeOptionActivity.this, null, null);
                    pdfLoader.execute(new Void[]{null, null, null});
                }
                index++;
            }
        }
    }
}
