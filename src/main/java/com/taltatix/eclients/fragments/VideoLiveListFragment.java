/*
 * Lists the cameras of one contract, passed as a JSON argument, and handles the per-row actions:
 * play, open a camera screen, toggle privacy mode, and start or stop recording. Requests go out
 * through the host's system API, requestDidFinish writes each reply into the AccountParameters
 * cache, and updateView renders the sorted camera list from it. Loading chains GetPeripherals,
 * then a GetRecordState for every camera with its own listener, and GetActivationPictures when
 * camera names are cached. Privacy and record actions share pendingSerial, and recording also uses
 * pendingRecordState, so only one such action is tracked at a time.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.VideoLiveListAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.PeripheralResponse;
import com.taltatix.eclients.model.parser.RecordStateResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.VideoPictureResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLiveListFragment extends Fragment implements Request.RequestListener {

    private RecyclerView recyclerView;
    private VideoLiveListAdapter adapter;

    private View loadingView;
    private LinearLayout emptyLayout;

    private TextView contractNameView;
    private Contract contract;

    /**
     * Serial targeted by the privacy or record action awaiting a reply; pendingRecordState is the
     * requested recording state, and both are read back in requestDidFinish.
     */
    private String pendingSerial;
    private Boolean pendingRecordState;

    /**
     * Registered in onAttach and removed in onDetach; a "lastUpdate" change reloads the
     * peripherals and so restarts the whole loading chain.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (preferences, key) -> onPreferenceChanged(preferences, key);

    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("lastUpdate")) {
            loadPeripherals();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_live_fragment, container, false);

        Bundle arguments = getArguments();
        String contractJSON = arguments.getString("contract", null);
        try {
            JSONObject jsonObject = new JSONObject(contractJSON);
            contract = new Contract();
            contract.setJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return view;
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.camera_list_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new VideoLiveListAdapter(getActivity(), contract, playClickListener, privacyOnListener, privacyOffListener, navigateListener, recordOnListener, recordOffListener);
        recyclerView.setAdapter(adapter);

        loadingView = (View) view.findViewById(R.id.pb_list_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);

        contractNameView = view.findViewById(R.id.tv_contract);
        contractNameView.setText(contract.nameToDisplay());

        // Three start cases: no cached peripherals means a full load; peripherals but no camera
        // names means the cache is rendered as is; otherwise activation pictures are fetched first
        // and the view is rendered when they arrive.
        if (AccountParameters.getInstance().getPeripherals(contract.codeContrat(), true) == null) {
            loadPeripherals();
        } else if (AccountParameters.getInstance().getCameraNames(contract.codeContrat()) == null ||
                AccountParameters.getInstance().getCameraNames(contract.codeContrat()).isEmpty()) {
            updateView();
        } else {
            loadActivationPictures();
        }

        return view;
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row's buttons carry the camera serial as their tag; the player receives, inside
            // a Bundle under the "bundle" extra, the serial list AccountParameters builds for this
            // contract and the tapped serial, plus the API environment string.
            String sn = (String) view.getTag();
            Bundle myBundle = new Bundle();
            myBundle.putStringArrayList("mySerialNumber", AccountParameters.getInstance().getCameraSerialsOrdered(contract.codeContrat(), sn));
            myBundle.putString("currentEnvironement", getString(R.string.acoba_api_env));

            Intent myIntent = new Intent(getActivity(), VideoPlayerActivity.class);
            myIntent.putExtra("bundle", myBundle);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
    };

    private View.OnClickListener privacyOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String serialNumber = (String) view.getTag();
            switchPrivacyMode(serialNumber, true);
        }
    };

    private View.OnClickListener privacyOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String serialNumber = (String) view.getTag();
            switchPrivacyMode(serialNumber, false);
        }
    };

    private View.OnClickListener navigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The serial is stored on the activity before the navigation call so the screen it
            // opens can read it; the host must be a MainMenuActivity.
            String sn = (String) view.getTag();
            ((MainMenuActivity) getActivity()).setCurrentCameraSerial(sn);
            ((MainMenuActivity) getActivity()).onNavigationItemSelected(12);
        }
    };

    private View.OnClickListener recordOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String serialNumber = (String) view.getTag();
            checkRecMode(serialNumber, true);
        }
    };

    private View.OnClickListener recordOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String serialNumber = (String) view.getTag();
            checkRecMode(serialNumber, false);
        }
    };

    /**
     * The SetPrivacyMode reply toggles the cached flag rather than applying newValue, so the
     * result depends on the cache matching the server before the tap.
     */
    public void switchPrivacyMode(String serialNumber, boolean newValue) {
        pendingSerial = serialNumber;
        ((ApiInterface)getActivity()).getSystemApi().setPrivacyMode(contract.codeContrat(), 0, serialNumber, newValue,
                AccountParameters.getInstance().getDeviceId(), getActivity(), VideoLiveListFragment.this);
    }

    /**
     * Called only after GetRecordState shows that the server's state differs from the request; its
     * reply sets the cached state from pendingRecordState.
     */
    public void switchRecMode(String serialNumber, boolean newValue) {
        ((ApiInterface)getActivity()).getSystemApi().setRecordState(serialNumber, contract.prom(), newValue,
                AccountParameters.getInstance().getDeviceId(), getActivity(), VideoLiveListFragment.this);
    }

    /**
     * Recording changes go through a check first: the current state is fetched, and
     * requestDidFinish sends SetRecordState only if it differs from newValue.
     */
    public void checkRecMode(String serialNumber, boolean newValue) {
        pendingRecordState = newValue;
        pendingSerial = serialNumber;
        ((ApiInterface)getActivity()).getSystemApi().getRecordState(serialNumber, contract.prom(),
                getActivity(), VideoLiveListFragment.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDetach();
    }

    /**
     * The spinner stays until a reply brings the list or the empty layout back: a failed load
     * shows the empty layout, and a successful one renders either at once or after the pictures or
     * record states arrive.
     */
    private void loadPeripherals() {
        showLoading();
        ((ApiInterface)getActivity()).getSystemApi().getPeripherals(contract.codeContrat(), getActivity(), VideoLiveListFragment.this);
    }

    private void loadActivationPictures() {
        ((ApiInterface)getActivity()).getSystemApi().getActivationPictures(null, contract.prom(),
                0, null, VideoLiveListFragment.this);
    }

    /**
     * Requested once per camera record-state reply from the peripherals load, so three cameras
     * lead to three GetLiveSession requests, each of whose replies stores the session id and
     * rerenders.
     */
    private void loadLiveSession() {
        ((ApiInterface)getActivity()).getSystemApi().getLiveSession(contract.prom(), AccountParameters.getInstance().getDeviceId(), getActivity(), VideoLiveListFragment.this);
    }

    /**
     * After showLoading, showEmpty or a non-empty updateView, exactly one of spinner, list and
     * empty layout is visible.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the cached camera list in place, so its elements must be mutually Comparable; only a
     * non-empty list replaces the spinner with the list.
     */
    public void updateView() {
        ArrayList cameras = AccountParameters.getInstance().getCameras(contract.codeContrat());
        if (cameras.size() == 0) {
            showEmpty();
        } else {
            Collections.sort(cameras);
            adapter.updateList(cameras);
            loadingView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestDidFail(Exception exception, String tag, String function) {
        // Failures of the fragment's own requests only show a dialog; the spinner and the pending
        // fields stay as they are.
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }
    @Override
    public void requestDidFinish(BaseResponse response, String tag, String function) {
        // Replies after detach are dropped, since getActivity() is then null.
        if (isAdded()) {

            if (response.isSuccess()) {

                // update says whether updateView runs after the switch; only the peripherals load
                // can leave it false, when activation pictures are still to come.
                boolean update;

                switch (function) {
                    case "GetPeripherals":
                        update = false;
                        AccountParameters.getInstance().setPeripherals(contract.codeContrat(), ((PeripheralResponse)response).peripherals());
                        AccountParameters.getInstance().setAuthorizedCameraPeripherals(contract.codeContrat(), ((PeripheralResponse)response).authorizedCameraPeripherals());
                        // fetch the current record state of every camera
                        for (final String serial: AccountParameters.getInstance().getCameraSerials(contract.codeContrat())) {
                            ((ApiInterface)getActivity()).getSystemApi().getRecordState(serial, contract.prom(),
                                    getActivity(), new Request.RequestListener() {
                                        // These per-camera requests use their own listener, so
                                        // their replies never reach the fragment's
                                        // "GetRecordState" case, which reads the pending fields
                                        // set by a user tap; a failed one is ignored, leaving that
                                        // camera's cached state and requesting no live session.
                                        @Override
                                        public void requestDidFail(Exception e, String tag, String function) {
                                        }
                                        @Override
                                        public void requestDidFinish(BaseResponse response, String tag, String function) {
                                            // Dropped after detach, like the fragment's own
                                            // replies: getActivity() is then null.
                                            if (!isAdded()) return;
                                            // An unsuccessful reply still rerenders and requests a
                                            // live session; only the update of the cached record
                                            // state is skipped.
                                            if (response.isSuccess()) {
                                                RecordStateResponse recordStateResponse = new RecordStateResponse(response.getResultAsObject());
                                                Peripheral p = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), serial);
                                                p.setRecordState(recordStateResponse.getRecordState());
                                            }
                                            updateView();
                                            loadLiveSession();
                                        }
                                    });
                        }
                        // Runs right after the record-state requests are sent, without waiting for
                        // their replies.
                        if (AccountParameters.getInstance().getCameraNames(contract.codeContrat()) == null ||
                                AccountParameters.getInstance().getCameraNames(contract.codeContrat()).isEmpty()) {
                            update = true;
                        } else {
                            loadActivationPictures();
                        }
                        break;
                    case "GetLiveSession":
                        update = true;
                        AccountParameters.getInstance().setVideoLiveSessionId(getActivity(), ((CameraResponse) response).sessionId(), contract.prom());
                        break;
                    case "GetActivationPictures":
                        update = true;
                        AccountParameters.getInstance().setVideoActivationPictures(contract.codeContrat(), ((VideoPictureResponse)response).videoPictures());
                        break;
                    case "SetPrivacyMode":
                        update = true;
                        Peripheral p = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), pendingSerial);
                        // Toggles the stored flag of the peripheral under pendingSerial, assuming
                        // the request flipped it.
                        p.setPrivacyMode(!p.privacyMode());
                        break;
                    case "GetRecordState":
                        update = true;
                        // Example: the user taps record-on while the server is already recording;
                        // the states match, so no SetRecordState is sent and the cache is set to
                        // true. If they differ, SetRecordState is sent and the view rerenders now
                        // with the old cached state.
                        if (new RecordStateResponse(response.getResultAsObject()).getRecordState() != pendingRecordState) {
                            switchRecMode(pendingSerial, pendingRecordState);
                        } else {
                            p = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), pendingSerial);
                            p.setRecordState(pendingRecordState);
                        }
                        // The start date is cleared for any stop request here, before
                        // SetRecordState, if one is sent, is answered.
                        if (!pendingRecordState) {
                            AccountParameters.getInstance().resetRecordStartDate(pendingSerial);
                        }
                        break;
                    case "SetRecordState":
                        update = true;
                        p = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), pendingSerial);
                        p.setRecordState(pendingRecordState);
                        // A start stores the current time as the start date and shows a
                        // confirmation; a stop clears the stored date.
                        if (pendingRecordState) {
                            AccountParameters.getInstance().setRecordStartDate(p.serial(), new Date());
                            DialogUtil.showMessage(getActivity(), getString(R.string.video_record_started));
                        } else {
                            AccountParameters.getInstance().resetRecordStartDate(p.serial());
                        }
                        break;
                    default:
                        update = true;
                        break;
                }
                if (update) {
                    updateView();
                }
            } else {
                // On error, a failed peripherals load shows the empty layout, and
                // ERRORCODE_SETRECORDSTATE_ALREADY_FINISHED on SetRecordState is taken as the
                // requested state being in effect, so the cache is set to it and rerendered.
                switch (function) {
                    case "GetPeripherals":
                        showEmpty();
                        break;
                    case "SetRecordState":
                        if (response.getErrorCode() == SystemApi.ERRORCODE_SETRECORDSTATE_ALREADY_FINISHED) {
                            Peripheral p = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), pendingSerial);
                            p.setRecordState(pendingRecordState);
                            updateView();
                        }
                        break;
                }
                // The server's message is shown for every error reply, including the cases handled
                // above.
                DialogUtil.showMessage(getActivity(), response.getMessage());
            }
        }
    }
}
