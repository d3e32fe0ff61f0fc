/*
 * Shows the camera peripherals of one contract and serial in a list. It reads them from the
 * AccountParameters cache and fetches them through the activity's system API when the cache holds
 * nothing. The contract JSON and the serial come from the fragment arguments, and the contract's
 * code plus the serial key both the cache and the request. Results arrive through the
 * Request.RequestListener callbacks, which store the list in the cache and redraw. A
 * shared-preferences listener, live between attach and detach, refetches whenever the "lastUpdate"
 * key changes.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.AddCameraPeripheralActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.CameraPeripheralAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraPeripheral;
import com.taltatix.eclients.model.parser.CameraPeripheralResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPeripheralsListFragment extends Fragment implements Request.RequestListener {

    private Contract contract;
    private String serial;
    private RecyclerView peripheralsList;
    private CameraPeripheralAdapter adapter;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_peripheral_list, container, false);
        Bundle args = getArguments();
        String contractStr = args.getString("contract", null);
        serial = args.getString("serial", null);
        // If the JSONObject constructor fails, contract stays null and the fragment removes
        // itself; the button handler and onResume both check for a null contract before using it.
        try {
            JSONObject contractObj = new JSONObject(contractStr);
            contract = new Contract();
            contract.setJsonObject(contractObj);
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        Button button = view.findViewById(R.id.b_cam_peripheral_new);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contract == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AddCameraPeripheralActivity.class);
                // The add screen receives only the contract code, not the whole contract JSON,
                // together with the serial.
                intent.putExtra("contract", contract.codeContrat());
                intent.putExtra("serial", serial);
                startActivity(intent);
            }
        });
        peripheralsList = view.findViewById(R.id.cam_periph_list_view);
        peripheralsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        peripheralsList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        emptyLayout = view.findViewById(R.id.layout_empty);
        adapter = new CameraPeripheralAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag carries that peripheral's serial, which is stored on the activity
                // before it switches navigation. The cast fails with a ClassCastException if the
                // host is not MainMenuActivity.
                String peripheralSerial = (String) v.getTag();
                ((MainMenuActivity) getActivity())
                        .setCurrentCameraPeripheralSerial(peripheralSerial);
                ((MainMenuActivity)getActivity()).onNavigationItemSelected(16);
            }
        });
        peripheralsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // The same listener instance is registered here and unregistered in onDetach, so it only
        // fires while the fragment is attached. The field is initialised at construction, so it
        // already exists when onAttach runs.
        SharedPreferences preferences = AccountParameters.getInstance().getPreferences();
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        SharedPreferences preferences = AccountParameters.getInstance().getPreferences();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDetach();
    }

    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only a change to "lastUpdate" triggers a refetch; every other key is
                    // ignored.
                    if (key.equals("lastUpdate")) {
                        loadPeripherals();
                    }
                }
            };

    /**
     * The result comes back through requestDidFinish or requestDidFail, with this fragment as the
     * listener. The activity must implement ApiInterface, and contract must be non-null.
     */
    private void loadPeripherals(){
        ((ApiInterface) getActivity()).getSystemApi().getCameraPeripherals(
                contract.codeContrat(), serial, getActivity(), this);
    }

    private void showEmptyState(){
        peripheralsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the cached list for this contract and serial. A null or empty list shows the empty
     * layout; otherwise the adapter gets the list and the list view replaces the empty layout.
     */
    public void updateView(){
        Object peripheralsObj = AccountParameters.getInstance()
                .getCameraPeripherals(contract.codeContrat(), serial);
        // The cache returns Object, and the value is treated as an ArrayList of CameraPeripheral.
        ArrayList<CameraPeripheral> peripherals = (ArrayList<CameraPeripheral>) peripheralsObj;
        if (peripherals == null || peripherals.size() == 0){
            showEmptyState();
        } else {
            adapter.updateList(peripherals);
            emptyLayout.setVisibility(View.GONE);
            peripheralsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contract == null) {
            return;
        }
        Object peripheralsObj = AccountParameters.getInstance()
                .getCameraPeripherals(contract.codeContrat(), serial);
        // Only a null cache entry triggers a network load. An empty cached list goes to updateView
        // and shows the empty state without refetching.
        if (peripheralsObj == null){
            loadPeripherals();
        } else {
            updateView();
        }
    }

    @Override
    public void requestDidFail(Exception exception, String request, String sender) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String request, String sender) {
        // A response that lands after the fragment has left its activity is dropped, because
        // getActivity would then be null.
        if (!isAdded()) {
            return;
        }
        if (response.isSuccess()) {
            CameraPeripheralResponse peripheralResponse = (CameraPeripheralResponse) response;

            AccountParameters params = AccountParameters.getInstance();
            // The result is stored before redrawing because updateView reads from the cache, not
            // from the response.
            params.setCameraPeripherals(
                    contract.codeContrat(), serial, peripheralResponse.peripherals());
            updateView();
        } else {
            // On failure the cache is left untouched, so a later onResume with a still-null entry
            // fetches again.
            DialogUtil.showMessage(getActivity(), response.getMessage());
            showEmptyState();
        }
    }
}
