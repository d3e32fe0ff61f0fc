/*
 * Guides the user through pairing an accessory with one camera, identified by the "contract" and
 * "serial" extras. onCreate narrows the shared accessory list to those AccountParameters
 * authorises for the contract and shows them. Tapping one opens an install view with its pairing
 * image and text and sends "start" through callCameraProcess. On the install view, back or the up
 * arrow sends "stop" and returns to the list; on the list, they close the activity. The OK button
 * sends "stop" and fetches the camera's accessories, and a successful GetCameraPeripherals reply
 * is stored in AccountParameters before the screen closes.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.adapter.AllCameraPeripheralAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraPeripheralResponse;
import com.taltatix.eclients.model.parser.Request;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraPeripheralActivity extends BaseActivity implements Request.RequestListener {

    /**
     * ****************************************
     * UI ATTRIBUTES
     *****************************************
     */
    @BindView(R.id.peripherals_list_layout)
    FrameLayout listLayout;
    @BindView(R.id.add_peripheral_layout)
    RelativeLayout addLayout;
    @BindView(R.id.peripherals_list_view)
    RecyclerView recyclerView;
    @BindView(R.id.iv_install)
    ImageView installImage;
    @BindView(R.id.tv_cam_peripheral_name)
    TextView name;
    @BindView(R.id.tv_install_desc)
    TextView description;
    @BindView(R.id.ok_btn)
    Button okBtn;

    /**
     * ****************************************
     * PRIVATE ATTRIBUTES
     *****************************************
     */
    // Log TAGs
    private String logTag = getClass().getSimpleName();
    /**
     * Both come from extras and are passed unchanged to each server call here. contractId also
     * drives the authorisation filter.
     */
    private String contractId;
    private String serial;
    /**
     * Each entry is read for type, name, pairingSchema and pairingDescription by the code below.
     */
    private JSONArray cameraPeripheralData;
    // The authorised entries, in the order the list shows them
    private ArrayList<JSONObject> authorizedPeripheralData;

    // FLAG FOR CURRENT COMPONENT
    private boolean showingInstall = false;

    // RECYCLER VIEW
    private AllCameraPeripheralAdapter adapter;

    /**
     * ****************************************
     * LIFECYCLE
     *****************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_camera_peripheral_activity);
        ButterKnife.bind(this);

        // Orientation
        Boolean isTablet = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Get the components information
        try {
            // When the intent has no extras, getExtras() returns null, and the resulting
            // NullPointerException is caught to ask the activity to finish.
            contractId = getIntent().getExtras().getString("contract");
            serial = getIntent().getExtras().getString("serial");
        } catch (NullPointerException e) {
            this.finish();
        }

        // Get the camera peripherals and their description
        cameraPeripheralData = AccountParameters.getInstance().getAllCamPeripheralData();

        // Get all authorized peripheral for the current camera
        ArrayList<JSONObject> array = new ArrayList<JSONObject>();
        // A null list leaves the screen with an empty list. An entry without a readable "type" is
        // logged and skipped, so it never appears.
        if (cameraPeripheralData != null) {
            for (int i = 0; i < cameraPeripheralData.length(); i++) {
                try {
                    JSONObject accessoriesObject = cameraPeripheralData.getJSONObject(i);

                    // If the current accessory is authorized, add to list
                    if (AccountParameters.getInstance().isAuthorizedCameraPeripheral(contractId, accessoriesObject.getString("type"))) {
                        // Order is kept, so list position i is the i-th authorised entry. For
                        // example, with entries A, B and C where only A and C are authorised,
                        // position 1 is C.
                        array.add(accessoriesObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the pairing process, then asks for the camera's accessories. Only the
                // second request's success closes the activity.
                callCameraProcess(false);
                loadCameraPeripherals();
            }
        });

        // Create the list layout
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        // Expects the clicked row's tag to be an Integer index into authorizedPeripheralData.
        adapter = new AllCameraPeripheralAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstall((Integer) view.getTag());
            }
        });
        recyclerView.setAdapter(adapter);
        // Kept in the same order as the adapter's list, so showInstall can resolve a row position.
        authorizedPeripheralData = array;
        adapter.updateList(array);

        showList();
    }

    /**
     * ****************************************
     * LIST
     *****************************************
     */
    public void showList() {
        // Change the title
        ResourceHelper.setToolbar(this, getString(R.string.camera_peripheral_choose_title));

        listLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);

        showingInstall = false;
    }

    /**
     * ****************************************
     * INSTALL
     *****************************************
     */
    public void showInstall(Integer position) {
        // Sent on every tap on a row before the view switches. The matching "stop" comes from
        // back, up or OK.
        callCameraProcess(true);
        // Set the install layout up
        showingInstall = true;

        listLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);

        try {

            // Get the current accessory
            JSONObject accessoryObject = authorizedPeripheralData.get(position);

            // Change the title
            ResourceHelper.setToolbar(this, accessoryObject.getString("name"));

            // Load the image
            String res = accessoryObject.getString("pairingSchema");
            // getIdentifier returns 0 when no drawable has that name, and the previous image is
            // then cleared.
            int imageResource = getResources().getIdentifier(res, "drawable", getPackageName());
            if (imageResource != 0) {
                installImage.setImageDrawable(getResources().getDrawable(imageResource));
            } else {
                installImage.setImageDrawable(null);
            }

            // Link the description
            name.setText(accessoryObject.getString("name"));
            description.setText(accessoryObject.getString("pairingDescription"));

        } catch (JSONException e) {
            // When a key is missing, the image and texts are cleared so nothing from an earlier
            // accessory remains. The toolbar keeps its earlier title if "name" was the missing
            // key.
            e.printStackTrace();
            installImage.setImageDrawable(null);
            name.setText(null);
            description.setText(null);
        }
    }

    /**
     * ****************************************
     * CONTEXTUAL ACTIONS
     *****************************************
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Same handling as onBackPressed: leaving the install view also stops the pairing
                // process.
                if (showingInstall) {
                    callCameraProcess(false);
                    showList();
                } else {
                    finish();
                }

                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * ****************************************
     * BACK MANAGEMENT
     *****************************************
     */
    @Override
    public void onBackPressed() {
        if (showingInstall) {
            callCameraProcess(false);
            showList();
        } else {
            finish();
        }
    }

    public void callCameraProcess(boolean start) {
        // The flag is sent as the string "start" or "stop", together with the device id from
        // AccountParameters.
        getSystemApi().setCameraPeripheralProcess(contractId, serial, start ? "start" : "stop",
                AccountParameters.getInstance().getDeviceId(), this, this);
    }

    private void loadCameraPeripherals() {
        getSystemApi().getCameraPeripherals(contractId, serial, this, this);
    }

    /**
     * ****************************************
     * IMPLEMENTATION OF INTERFACE METHODS
     *****************************************
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * REQUEST LISTENER IMPLEMENTATION
     */
    @Override
    public void requestDidFail(Exception ex, String requestClass, String requestFunction) {
        // A transport failure is only logged under the class's simple name. No dialog is shown and
        // the view does not change.
        Log.e(logTag, ex.toString());
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestClass, String requestFunction) {
        // Treat the response
        if (response.isSuccess() && requestFunction.equals("GetCameraPeripherals")) {
            CameraPeripheralResponse peripheralResponse = (CameraPeripheralResponse) response;
            // Stores the new list under this contract and camera serial before the activity
            // finishes.
            AccountParameters.getInstance().setCameraPeripherals(contractId, serial,
                    peripheralResponse.peripherals());

            finish();
        } else if (!response.isSuccess()) {
            // Display an error message
            DialogUtil.showMessage(this, response.getMessage());
        }
    }
}
