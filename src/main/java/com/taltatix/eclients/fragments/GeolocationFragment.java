/*
 * Shows the account's contracts in a reorderable list and lets the user rename a site, attach a
 * photo to it or send the device's GPS position as its coordinates. The adapter loads and sorts
 * the contracts from AccountParameters. Each row button stores its position and contract in
 * selectedPosition and selectedContract before opening a dialog or starting a request, so every
 * later step works on that shared contract. Requests go through the activity's contract API with
 * this fragment as listener, and requestDidFinish or requestDidFail update the state. GPS
 * listening starts in onResume and stops in onPause, and onPause also passes geofenceDirty to the
 * activity.
 */
package com.taltatix.eclients.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.SimpleItemTouchHelperCallback;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.interfaces.ItemTouchHelperAdapter;
import com.taltatix.eclients.interfaces.OnStartDragListener;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.StaticMapView;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class GeolocationFragment extends Fragment implements OnStartDragListener, Request.RequestListener, ContractImageManager.OnImageDownloadedListener {

    /**
     * Row adapter for the contracts list. Its click handlers write the enclosing fragment's
     * selection fields, and a drop starts the fragment's chain of label requests that saves the
     * new order.
     */
    private class GeolocationAdapter extends RecyclerView.Adapter<GeolocationViewHolder> implements ItemTouchHelperAdapter {
        private final OnStartDragListener dragStarter;
        /**
         * Stays null until updateContracts runs; getItemCount treats null as an empty list.
         */
        private ArrayList<Contract> contracts;

        public GeolocationAdapter(OnStartDragListener startDragListener) {
            dragStarter = startDragListener;
        }

        @Override
        public GeolocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.geolocation_item, parent, false);

            GeolocationViewHolder holder = new GeolocationViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final GeolocationViewHolder holder, int position) {
            Contract c = contracts.get(position);
            // An empty site label is shown as a fixed placeholder rather than as a blank line.
            holder.nameText.setText(c.intituleSite().isEmpty() ? "Non communiqué" : c.intituleSite());
            holder.contractText.setText("Contrat n°" + c.codeContrat());
            // The bind-time position is kept in the tag, and each click handler reads it back to
            // find the contract and record the selection.
            holder.editNameButton.setTag(position);
            holder.editNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = (int)view.getTag();
                    selectedContract = contracts.get(selectedPosition);
                    showRenameDialog();
                }
            });
            holder.photoButton.setTag(position);
            holder.photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = (int)view.getTag();
                    selectedContract = contracts.get(selectedPosition);
                    openPhotoPicker();
                }
            });
            holder.geolocButton.setTag(position);
            holder.geolocButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = (int)view.getTag();
                    selectedContract = contracts.get(selectedPosition);
                    checkGeolocation();
                }
            });
            // Site photos come from the shared image cache, keyed by contract code. INVISIBLE
            // keeps the row's layout size even when there is no picture.
            Bitmap bm = ContractImageManager.getInstance().imageForContract(c.codeContrat());
            if (bm != null) {
                holder.siteImage.setImageBitmap(bm);
                holder.siteImage.setVisibility(View.VISIBLE);
            } else {
                holder.siteImage.setVisibility(View.INVISIBLE);
            }
            // Coordinates count as set only when both values are non-zero, so a zero in either one
            // hides the map.
            if (c.latitude() != 0. && c.longitude() != 0) {
                holder.mapView.setVisibility(View.VISIBLE);
                holder.mapView.setCoordinates(c.latitude(), c.longitude(), c.isPro());
            } else {
                holder.mapView.setVisibility(View.INVISIBLE);
            }

            // Start a drag whenever the handle view is touched
            if (contracts.size() <= 1) {
                // A single contract has nothing to reorder, so its drag handle is removed from the
                // layout.
                holder.editOrderButton.setVisibility(View.GONE);
            } else {
                holder.editOrderButton.setVisibility(View.VISIBLE);
                holder.editOrderButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the initial press starts the drag. Returning false leaves the touch
                        // event to the other handlers.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dragStarter.onStartDrag(holder);
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Reloads from AccountParameters and sorts the returned list in place by Contract's
         * natural ordering. It runs once at view creation and again whenever the "lastUpdate"
         * preference changes.
         */
        public void updateContracts() {
            if (AccountParameters.getInstance().getContracts() != null) {
                contracts = AccountParameters.getInstance().getContracts().contracts();
                java.util.Collections.sort(contracts);
            } else {
                contracts = new ArrayList();
            }
            notifyDataSetChanged();
        }

        public Contract getItem(int i) {
            return contracts.get(i);
        }

        @Override
        public int getItemCount() {
            // Null-safe so the RecyclerView can query the count before the first load.
            return (contracts == null ? 0 : contracts.size());
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow rows rather than contracts.
            return i;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(contracts, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(contracts, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onDrop(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }
            pendingIndex = 0;
            reorderPending = true;
            processNextContract();
        }
    }

    /**
     * Caches a row's child views so binding does not search the layout again.
     */
    public class GeolocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView contractText;
        private ImageButton editOrderButton;
        private ImageButton editNameButton;
        private ImageView siteImage;
        private Button photoButton;
        private StaticMapView mapView;
        private Button geolocButton;

        public GeolocationViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_txt);
            contractText = (TextView) itemView.findViewById(R.id.contract_txt);
            editOrderButton = (ImageButton) itemView.findViewById(R.id.edit_order_btn);
            editNameButton = (ImageButton) itemView.findViewById(R.id.edit_name_btn);
            siteImage = (ImageView) itemView.findViewById(R.id.site_img);
            photoButton = (Button) itemView.findViewById(R.id.photo_btn);
            mapView = (StaticMapView) itemView.findViewById(R.id.map_web);
            geolocButton = (Button) itemView.findViewById(R.id.geoloc_btn);
            // The root view is tagged with itself.
            itemView.setTag(itemView);
        }
    }

    private GeolocationAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Latest GPS fix with an accuracy under 10. It is cleared after every request response or
     * failure, so each geolocation waits for a fresh fix.
     */
    private Location lastLocation;
    /**
     * The fix actually sent. It is kept separately because lastLocation is cleared before the
     * response can use it.
     */
    private Location sentLocation;
    private ProgressDialog progressDialog;
    private Contract selectedContract;
    private BitmapFactory.Options bitmapOptions;
    /**
     * Persisted across recreation, so onActivityResult can recover the contract when
     * selectedContract is null.
     */
    private int selectedPosition;
    /**
     * Zero-based index of the contract whose label request is in flight during a reorder.
     */
    private int pendingIndex;
    private boolean reorderPending = false;
    /**
     * Set when the permission result arrives and consumed in onResume, which opens the photo
     * dialog there.
     */
    private boolean cameraPermissionGranted = false;
    private PhotoDialogFragment photoDialog;
    private Fragment hostFragment;
    /**
     * Becomes true once coordinates are saved. onPause hands it to the activity and then resets
     * it.
     */
    private boolean geofenceDirty;

    /**
     * Reloads the list whenever the "lastUpdate" key changes. It is registered in onResume and
     * unregistered in onPause, so it only fires while the fragment is resumed.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(android.content.SharedPreferences preferences, String key) {
                    if (key.equals("lastUpdate")) {
                        adapter.updateContracts();
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.geolocation_fragment, container, false);
        if (savedInstanceState != null) {
            // Only the position is restored here. The contract object itself is looked up again in
            // onActivityResult.
            selectedPosition = savedInstanceState.getInt("selectedContract");
        }
        hostFragment = this;

        // Init the bitmap loading options
        byte[] bytesStorage = new byte[16384];
        bitmapOptions = new BitmapFactory.Options();
        // Gives BitmapFactory a 16384-byte scratch buffer for decoding.
        bitmapOptions.inTempStorage = bytesStorage;
        geofenceDirty = false;

        // Association avec la RecyclerView
        recyclerView = (RecyclerView)V.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment is passed in as the drag starter. onStartDrag forwards to itemTouchHelper,
        // which is created just below, before the view can receive touches.
        adapter = new GeolocationAdapter(this);
        recyclerView.setAdapter(adapter);
        // Attach a callback for drag support
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Charge le contenu de la liste
        adapter.updateContracts();
        return V;
    }

    @Override
    public void onPause() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        ContractImageManager.getInstance().removeOnImageDownloadedListener(this);

        if (progressDialog != null) {
            // The dismiss listener nulls progressDialog, which also cancels any pending send of
            // coordinates.
            progressDialog.dismiss();
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // Nulling the manager makes onResume register a new GPS listener.
            locationManager = null;
        }
        ((MainMenuActivity)getActivity()).manageGeofence(geofenceDirty);
        geofenceDirty = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        // Listening restarts only if onPause stopped it or it never started.
        if (locationManager == null) {
            startLocationListening();
        }
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        ContractImageManager.getInstance().addOnImageDownloadedListener(this);
        // The permission result arrives while the fragment is not yet resumed, so the photo dialog
        // opens here. The flag is then cleared so the dialog opens only once.
        if (cameraPermissionGranted) {
            photoDialog = new PhotoDialogFragment();
            photoDialog.setFragment(this);
            photoDialog.show(getFragmentManager(), getTag());
            cameraPermissionGranted = false;
        }

        super.onResume();
    }

    @Override
    public void imageDownloaded(Bitmap bitmap, String contractCode) {
        // A site's picture reaches the cache only when the server has it: its row is drawn again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the selected contract position
        if (selectedContract != null) {
            // Nothing is saved until a row has been selected.
            outState.putInt("selectedContract", selectedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Edits the label of selectedContract, which must already be set by a row's rename button.
     */
    private void showRenameDialog() {
        // Show the rename dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_edit_box);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        final EditText editSiteNameEdit = (EditText) dialog
                .findViewById(R.id.edit_site_name);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        Button cancelButton = (Button) dialog
                .findViewById(R.id.btn_cancel);

        title.setText("Personnaliser le nom du site");
        editSiteNameEdit.setText(selectedContract.intituleSiteReel());
        // Limits the label to 32 characters.
        editSiteNameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String siteName = editSiteNameEdit.getText().toString();
                // An empty name shows a message and leaves the dialog open so the user can retry.
                if (siteName == null || siteName.length() == 0) {
                    DialogUtil.showMessage(getActivity(), "Merci de préciser le nom que vous souhaitez donner à votre site protégé.");
                } else {
                    // The order sent is the contract's 1-based position in the AccountParameters
                    // list, so the third contract sends 3. If the contract is not in that list,
                    // indexOf gives -1 and the order sent is 0.
                    int index = AccountParameters.getInstance().getContracts().contracts().indexOf(selectedContract) + 1;
                    sendSiteLabel(siteName, index);
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Common font for fragment
        Typeface commonOutsideSansFrReg = Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/FiraSans-Regular.otf");
        Typeface commonOutSansFrLight = Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/FiraSans-Light.otf");
        Typeface commonOutSansFrBold = Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/FiraSans-Bold.otf");

        title.setTypeface(commonOutsideSansFrReg);
        editSiteNameEdit.setTypeface(commonOutSansFrLight);
        okButton.setTypeface(commonOutSansFrBold);
        cancelButton.setTypeface(commonOutSansFrBold);

        dialog.show();
    }

    /**
     * Sends the label for selectedContract. The host activity must implement ApiInterface, and the
     * outcome arrives in requestDidFinish under "SetSiteLabel" or in requestDidFail.
     */
    private void sendSiteLabel(String siteLabel, int order) {
        ((ApiInterface) getActivity()).getContractApi().setSiteLabel(
                selectedContract.codeContrat(), siteLabel, order,
                AccountParameters.getInstance(), getActivity(), this);
    }

    /**
     * If the GPS provider is off, offers to open the location settings. Otherwise it shows
     * positioning instructions and, on confirmation, either sends the last accurate fix at once or
     * shows a progress dialog and waits for the next one.
     */
    private void checkGeolocation() {
        LocationManager manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE );
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            DialogUtil.showMessage(getActivity(), "Géolocalisation",
                    "Avant de procéder à la géolocalisation de votre site, vous devez activer la géolocalisation de votre appareil."
                    + " Voulez vous changer les paramètres de votre appareil dès maintenant?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            startActivity(intent);
                        }
                    }, DialogUtil.defaultDismiss());
        } else {
            DialogUtil.showMessage(getActivity(), "Géolocalisation",
                    "Merci de vous positionner devant la façade ou la clôture d'entrée de votre site protégé,"
                    +" comme si notre intervenant sécuritaire arrivait sur les lieux.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A non-null progressDialog is the signal onLocationChanged reads to send
                        // the next accurate fix.
                        if (lastLocation == null) {
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Localisation de votre position.\nVeuillez patienter ...");
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    progressDialog = null;
                                }
                            });
                            progressDialog.show();
                        } else {
                            sendSiteCoordinates(lastLocation);
                        }
                        }
                    }, DialogUtil.defaultDismiss());
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationListening() {
        // Requests GPS updates with zero minimum time and distance, so every fix reaches the
        // listener.
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE );
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Location.getAccuracy is a radius in meters, so fixes of 10 m or worse are
                // ignored. When a dialog is waiting, the fix is sent and the dialog dismissed,
                // which nulls it so later fixes only refresh lastLocation.
                if (location.getAccuracy() < 10) {
                    lastLocation = location;
                    if (progressDialog != null) {
                        sendSiteCoordinates(lastLocation);
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Status 0 is the provider's out-of-service value. It stops the wait and the
                // updates but keeps locationManager non-null, so listening resumes only after a
                // pause and resume cycle.
                if (status == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (locationManager != null) {
                        locationManager.removeUpdates(locationListener);
                    }
                    DialogUtil.showMessage(getActivity(), "Impossible de récupérer vos coordonées GPS. Veuillez vérifier les paramètres de votre appareil et recommencer.");
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Ends any pending wait and stops updates, the same way as the out-of-service
                // case.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
                DialogUtil.showMessage(getActivity(), "La géolocalisation de votre appareil est désactivée. Veuillez vérifier les paramètres de votre appareil et recommencer.");
            }
        };

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0F, locationListener);
    }

    private void sendSiteCoordinates(Location location) {
        // Sends the position for selectedContract. The host activity must be a BaseActivity, and
        // success is handled under "SetSiteCoordinates".
        sentLocation = location;
        ((BaseActivity)getActivity()).getContractApi().setSiteCoordinates(
                selectedContract.codeContrat(), location,
                AccountParameters.getInstance(), getActivity(), this);
    }

    private void openPhotoPicker() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted. Otherwise they are requested
        // together with code 1, which onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            photoDialog = new PhotoDialogFragment();
            photoDialog.setFragment(this);
            photoDialog.show(getFragmentManager(), getTag());
        } else {
            hostFragment.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In case the selected contract was lost
        if (selectedContract == null) {
            selectedContract = adapter.getItem(selectedPosition);
        }

        // Process the picture
        if((requestCode == PhotoDialogFragment.CAPTURE_IMAGE_CALLBACK || requestCode == PhotoDialogFragment.SELECT_PICTURE_CALLBACK) && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bm;
                if (requestCode == PhotoDialogFragment.CAPTURE_IMAGE_CALLBACK) {
                    // Camera results are decoded through the photo dialog and gallery results
                    // through their content URI. Both use a 640×427 target size.
                    bm = photoDialog.imageFromIntent(data, 640, 427);
                } else {
                    Uri fileUri = data.getData();
                    bm = Utilities.decodeUri(getActivity(),
                            fileUri, 640, 427);
                }
                if (bm != null) {
                    // The picture is cached under the contract code, and then the list is redrawn
                    // to show it.
                    ContractImageManager.getInstance().setImageForContract(bm, selectedContract.codeContrat());
                    adapter.notifyDataSetChanged();
                } else {
                    DialogUtil.showMessage(getActivity(), "Récupération du fichier image impossible.");
                }
            } catch (IOException ioe) {
                // A failed read gets the same message as a null bitmap.
                ioe.printStackTrace();
                DialogUtil.showMessage(getActivity(), "Récupération du fichier image impossible.");
            }
        }
    }

    /**
     * Sends the current contract's existing label with order pendingIndex + 1. Each success
     * advances the index and calls this again. Example: with three contracts, orders 1, 2 and 3
     * are sent; after the third success pendingIndex equals 3, so the confirmation shows and
     * contract info is refreshed.
     */
    private void processNextContract() {
        if (pendingIndex < adapter.getItemCount()) {
            selectedContract = adapter.getItem(pendingIndex);
            sendSiteLabel(selectedContract.intituleSiteReel(), pendingIndex + 1);
        } else {
            if (reorderPending && pendingIndex == adapter.getItemCount()) {
                DialogUtil.showMessage(getActivity(), "Le libellé et/ou l'ordre d'affichage de votre(vos) contrat(s) sont à jour.");
                AccountParameters.getInstance().updateInfoContrat(getActivity(), false);
            }
            // Clearing the flag makes later label successes take the single-rename path.
            reorderPending = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean allGranted = grantResults.length > 0;
                for (int perm : grantResults) {
                    if (perm == PackageManager.PERMISSION_DENIED) {
                        // A message is shown for each denied permission, so two denials show it
                        // twice.
                        DialogUtil.showMessage(getActivity(), null,
                                getString(R.string.permissions_denied_camera));
                        allGranted = false;
                    }
                }
                cameraPermissionGranted = allGranted;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void requestDidFail(Exception exception, String endPoint,
                               String requestName) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
        // Any failure forgets the last fix and stops a reorder chain, so the remaining contracts
        // are not sent.
        lastLocation = null;
        reorderPending = false;
    }

    @Override
    public void requestDidFinish(BaseResponse response, String endPoint,
                                 String requestName) {
        if (response.isSuccess()) {
            if (requestName.equals("SetSiteCoordinates")) {
                FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.SET_SITE_COORDINATES);
                adapter.notifyDataSetChanged();
                // This uses sentLocation, which holds the fix that was actually sent.
                selectedContract.setLatitude(sentLocation.getLatitude());
                selectedContract.setLongitude(sentLocation.getLongitude());
                // Marks the geofence for the activity to update on the next pause.
                geofenceDirty = true;
            } else if (requestName.equals("SetSiteLabel")) {
                FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.SET_SITE_LABEL);
                // During a reorder, a success moves on to the next contract. A standalone rename
                // confirms and refreshes the contract info right away.
                if (reorderPending) {
                    pendingIndex++;
                    processNextContract();
                } else {
                    DialogUtil.showMessage(getActivity(), "Le libellé et/ou l'ordre d'affichage de votre(vos) contrat(s) sont à jour.");
                    AccountParameters.getInstance().updateInfoContrat(getActivity(), false);
                }
            }
        } else {
            DialogUtil.showMessage(getActivity(), response.getMessage());
            // A server error also stops a reorder chain.
            reorderPending = false;
        }
        // Cleared after every response, so the next geolocation waits for a new accurate fix.
        lastLocation = null;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by a row's drag handle on press. It hands the row to the ItemTouchHelper, whose
        // callback then calls onItemMove and onDrop.
        itemTouchHelper.startDrag(viewHolder);
    }
}
