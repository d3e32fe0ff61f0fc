/*
 * Shows the peripherals of one contract, passed in as JSON, in a RecyclerView, and falls back to
 * an empty-state layout when there are none. On creation it renders the peripherals cached in
 * AccountParameters, or requests them through the host activity when nothing is cached. A
 * GetPeripherals reply stores the peripherals. When the contract has camera names, that reply also
 * chains a GetActivationPictures request, and the list is redrawn only when that second reply
 * arrives. While the fragment is attached, any change to the "lastUpdate" preference triggers a
 * reload.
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
import com.taltatix.eclients.activities.CameraInstallationActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.CameraListAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.PeripheralResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.VideoPictureResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own requests, so both API calls it makes report back to
 * requestDidFinish or requestDidFail.
 */
public class CameraListFragment extends Fragment implements Request.RequestListener {

    private Contract contract;
    private CameraListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera_list, container, false);

        // Callers must pass the contract as a JSON string under the "contract" key.
        String contratcJson = this.getArguments().getString("contract", null);

        try {

            JSONObject jsContract = new JSONObject(contratcJson);
            this.contract = new Contract();
            contract.setJsonObject(jsContract);

        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
            return rootView;
        }

        Button bNew = rootView.findViewById(R.id.b_camera_new);
        // Only video-only contracts offer adding a camera, and the installation activity receives
        // the contract code rather than the JSON.
        if (contract.videoOnly()) {
            bNew.setVisibility(View.VISIBLE);
            bNew.setOnClickListener(v -> {
                final Intent intent = new Intent(getActivity(), CameraInstallationActivity.class);
                intent.putExtra("contract", contract.codeContrat());
                startActivity(intent);
            });
        } else
            bNew.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.camera_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(getActivity()));
        emptyLayout = rootView.findViewById(R.id.layout_empty);
        adapter = new CameraListAdapter(getActivity(), this.contract, this::openCameraView, this::openCameraSettings);
        recyclerView.setAdapter(adapter);

        // A null value means nothing is cached for this contract, so a request is sent. An empty
        // cached list goes to updateView instead, which shows the empty state.
        if (AccountParameters.getInstance().getPeripherals(contract.codeContrat(), true) == null) {
            loadPeripherals();
        } else {
            updateView();
        }

        return rootView;
    }

    private void openCameraView(View view) {
        // The adapter must tag each row with the camera serial as a String, and the host must be
        // MainMenuActivity. That activity then switches to navigation item 14 here, or to item 15
        // in openCameraSettings.
        String serial = (String) view.getTag();
        ((MainMenuActivity) getActivity()).setCurrentCameraSerial(serial);
        ((MainMenuActivity) getActivity()).onNavigationItemSelected(14);
    }

    private void openCameraSettings(View view) {
        String serial = (String) view.getTag();
        ((MainMenuActivity) getActivity()).setCurrentCameraSerial(serial);
        ((MainMenuActivity) getActivity()).onNavigationItemSelected(15);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // Registered here and removed in onDetach, so reloads stop once the fragment leaves its
        // activity.
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDetach();

    }

    /**
     * Kept in a field because SharedPreferences does not hold listeners strongly; a listener
     * passed inline could be garbage-collected and silently stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("lastUpdate"))
                loadPeripherals();
        }
    };

    private void loadPeripherals() {
        // The host activity must implement ApiInterface, and the result arrives later in
        // requestDidFinish.
        ApiInterface apiInterface = (ApiInterface) getActivity();
        apiInterface.getSystemApi().getPeripherals(this.contract.codeContrat(), getActivity(), this);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void updateView() {
        ArrayList peripherals = AccountParameters.getInstance().getPeripherals(this.contract.codeContrat(), true);

        if (peripherals == null || peripherals.size() == 0) {
            showEmptyState();
            return;
        }

        // Sorts the list in place by the elements' own ordering before handing it to the adapter.
        Collections.sort(peripherals);

        adapter.updateList(peripherals);

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestDidFail(Exception exception, String functionCode, String responseCode) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }

    @Override
    public void requestDidFinish(BaseResponse baseResponse, String functionCode, String responseCode) {
        // Replies that arrive after the fragment has been detached are dropped, since its activity
        // and views may already be gone.
        if (!isAdded()) return;

        if (baseResponse.isSuccess()) {

            boolean updateView = true;

            // A response code other than the two handled here leaves updateView true, so the list
            // is redrawn from the cache.
            switch (responseCode) {
                case "GetPeripherals":
                    PeripheralResponse peripheralResponse = ((PeripheralResponse) baseResponse);

                    AccountParameters.getInstance().setPeripherals(contract.codeContrat(), peripheralResponse.peripherals());
                    AccountParameters.getInstance().setAuthorizedCameraPeripherals(contract.codeContrat(), peripheralResponse.authorizedCameraPeripherals());

                    if (AccountParameters.getInstance().getCameraNames(contract.codeContrat()) != null
                            && !AccountParameters.getInstance().getCameraNames(contract.codeContrat()).isEmpty()) {
                        //get activations pictures; the view is refreshed when they arrive
                        ((ApiInterface) getActivity()).getSystemApi().getActivationPictures(null, contract.prom(), 0, null, this);
                        // With camera names present, the redraw waits for GetActivationPictures.
                        // If that second request fails, requestDidFail only shows a dialog and the
                        // list stays as it was.
                        updateView = false;
                    } else
                        updateView = true;

                    break;

                case "GetActivationPictures":
                    VideoPictureResponse videoPictureResponse = ((VideoPictureResponse) baseResponse);

                    AccountParameters.getInstance().setVideoActivationPictures(contract.codeContrat(), videoPictureResponse.videoPictures());
                    updateView = true;

                    break;
            }

            if (updateView) updateView();

        } else {
            // An unsuccessful reply to either request shows its message and replaces the list with
            // the empty state.
            DialogUtil.showMessage(getActivity(), baseResponse.getMessage());
            showEmptyState();
        }
    }
}
