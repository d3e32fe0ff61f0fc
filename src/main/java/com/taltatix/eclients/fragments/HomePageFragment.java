/*
 * Shows the home screen for one contract and lets the user act on it. onCreateView parses the
 * contract JSON passed in the fragment arguments, wires every button, then calls updateViews to
 * draw the power, alarm, video and quick launch controls from the contract's option and state
 * codes. While the fragment is resumed, a SharedPreferences listener redraws the screen whenever
 * the "lastUpdate" key changes. Alarm, power and site label actions go through the host activity's
 * ApiInterface, with this fragment as the Request.RequestListener. Site photos come from the
 * camera or gallery through PhotoDialogFragment, after a permission check, and downloaded photos
 * arrive through the ContractImageManager listener.
 */
package com.taltatix.eclients.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ActivateOptionActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.SubscribeOptionActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so that ContractImageManager can push downloaded site images
 * and API requests can report back here. The contract field is the one source of every value drawn
 * on screen.
 */
public class HomePageFragment extends Fragment implements ContractImageManager.OnImageDownloadedListener, Request.RequestListener {
    /**
     * Argument key for the contract's position. onCreateView reads it with a default of 0, and the
     * position plus one is sent as the display rank when the site label is saved.
     */
    public static final String PROPERTY_CONTRACT_INDEX = "contract_index";

    /**
     * These ButterKnife-bound views stay null until ButterKnife.bind runs in onCreateView, so no
     * code may touch them before that call.
     */
    @BindView(R.id.alimentation_btn)
    LinearLayout alimButton;
    @BindView(R.id.alimentation_btn_text)
    TextView alimBtnText;
    @BindView(R.id.alimentation_btn_image)
    ImageView alimBtnImage;
    @BindView(R.id.alarm_btn)
    LinearLayout alarmButton;
    @BindView(R.id.alarm_partial_btn)
    LinearLayout alarmPartialButton;
    @BindView(R.id.alarm_btn_text)
    TextView alarmBtnText;
    @BindView(R.id.alarm_partial_btn_text)
    TextView alarmPartialBtnText;
    @BindView(R.id.alarm_btn_image)
    ImageView alarmBtnImage;
    @BindView(R.id.alarm_partial_btn_image)
    ImageView alarmPartialBtnImage;
    @BindView(R.id.alarm_ongoing_txt)
    TextView alarmOngoingText;
    @BindView(R.id.contract_txt)
    TextView contractView;
    @BindView(R.id.watch_center_btn)
    LinearLayout watchCenterBtn;
    @BindView(R.id.quick_launch_videos)
    LinearLayout quickLaunchVideoBtn;
    @BindView(R.id.quick_launch_videos_layout)
    LinearLayout quickLaunchVideoLayout;
    @BindView(R.id.quick_launch_alerts)
    LinearLayout quickLaunchAlertBtn;
    @BindView(R.id.quick_launch_message)
    LinearLayout quickLaunchMessagesBtn;
    @BindView(R.id.quick_launch_instruction)
    LinearLayout quickLaunchInstBtn;
    @BindView(R.id.imageView1)
    ImageView imgView;
    @BindView(R.id.control_panel)
    View controlPanel;
    @BindView(R.id.name_txt)
    TextView nameTxtView;
    @BindView(R.id.quick_launch_configure_camera_layout)
    LinearLayout quickLaunchConfigureCameraLayout;

    /**
     * Kept so that onDestroy can dismiss the rename dialog if it is still showing. Each call to
     * showSiteNameDialog replaces it with a new dialog.
     */
    private Dialog siteNameDialog;
    /**
     * A copy of the contract's etatSystem, taken on the last updateViews. confirmAlarmActivation
     * and its dialog's OK handler read this copy, so they act on the state that was last drawn,
     * not on a fresh server value.
     */
    private int contractState;
    private int contractIndex;
    /**
     * Set by confirmAlarmActivation and read in requestDidFinish, where it marks alarm commands as
     * partial or total in the analytics event.
     */
    private boolean partialRequested = false;
    /**
     * Set by onRequestPermissionsResult when every requested permission was granted. The photo
     * dialog is then opened from onResume, not from inside the permission callback, and the flag
     * is cleared.
     */
    private boolean photoDialogPending = false;
    /**
     * Looked up only when the device is not a phone type. On phones both layout fields stay null,
     * which is why hideQuickLaunch tests isPhoneType before it uses them.
     */
    private FrameLayout tabletFrameLayout;
    private LinearLayout quickLaunchFullLayout;
    /**
     * Holds the dialog that started the camera, so that onActivityResult can call imageFromIntent
     * on that same instance.
     */
    private PhotoDialogFragment photoDialog;
    /**
     * Set to this fragment in onCreateView. requestPermissions goes through it so that the result
     * comes back to this fragment's onRequestPermissionsResult.
     */
    private Fragment hostFragment;

    /**
     * Starts as the contract parsed from the arguments. updateViews replaces it with the entry
     * that has the same contract code in AccountParameters, whenever that list is non-empty.
     */
    private Contract contract;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment system adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);

        // Must run before any bound field is used below. Otherwise every listener assignment would
        // hit a null view.
        ButterKnife.bind(this, view);

        hostFragment = this;
        //Obtenir l'index du contract
        Bundle bundle = getArguments();
        contractIndex = bundle.getInt(PROPERTY_CONTRACT_INDEX, 0);

        //Obtenir le contrat
        String scontract = bundle.getString("contract", null);
        // If the contract string cannot be turned into a Contract, with either caught exception,
        // the screen backs out through onBackPressed. It then returns the bare view, with no
        // listeners set and no views filled.
        try {
            JSONObject contractObj = new JSONObject(scontract);
            contract = new Contract();
            contract.setJsonObject(contractObj);
         }
        catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            getActivity().onBackPressed();
            return view;
        }

        // Power button. An optionACS of -1 shows a refusal message. Codes 0 and 1 both open
        // ActivateOptionActivity with the contract serialized and option "ACS". Any other code,
        // such as 2, leaves intent null, so a tap does nothing.
        alimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contract.optionACS() == -1) {
                    DialogUtil.showMessage(getActivity(), "Alerte Coupure Secteur ne peut être activée sur votre contrat.");
                } else {

                    Activity currentActivity = getActivity();
                    Intent intent = null;

                    /*Rediriger l'utilisateur vers la page appropriée
                    lors du clique sur le bouton Alimentation*/
                    if (contract.optionACS() == 0 ) {
                        intent = new Intent(currentActivity, ActivateOptionActivity.class);
                    }
                    else if (contract.optionACS() == 1) {
                        intent = new Intent(currentActivity, ActivateOptionActivity.class);
                    }

                    if (intent != null){
                        intent.putExtra("contract", contract.convertToString());
                        intent.putExtra("option", "ACS");
                        currentActivity.startActivity(intent);
                    }
                }
            }
        });

        // Full alarm button. An optionAIS of 0 opens the subscription screen and 1 opens the
        // activation screen. Code 2 on a contract that is not battery-only asks for confirmation
        // of a total activation or deactivation. In that branch intent stays null, so no activity
        // starts. Code 2 on a battery-only contract, or any other code, does nothing.
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contract.optionAIS() == -1) {
                    DialogUtil.showMessage(getActivity(), "Alerte Info Service ne peut être activée sur votre contrat.");
                } else {
                    Activity currentActivity = getActivity();
                    Intent intent = null;

                    if (contract.optionAIS() == 0) {
                        intent = new Intent(currentActivity, SubscribeOptionActivity.class);
                    } else if (contract.optionAIS() == 1) {
                        intent = new Intent(currentActivity, ActivateOptionActivity.class);
                    } else if (contract.optionAIS() == 2 && !contract.isBatteryOnly()) {
                            confirmAlarmActivation(false);
                    }

                    if (intent != null) {
                        intent.putExtra("contract", contract.convertToString());
                        intent.putExtra("option", "AIS");
                        currentActivity.startActivity(intent);
                    }
                }
            }
        });

        // Partial alarm button. It routes exactly like the full alarm button, except that it
        // passes true, so a confirmed activation from the deactivated state asks for partial mode.
        alarmPartialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contract.optionAIS() == -1) {
                    DialogUtil.showMessage(getActivity(), "Alerte Info Service ne peut être activée sur votre contrat.");
                } else {
                    Activity currentActivity = getActivity();
                    Intent intent = null;

                    if (contract.optionAIS() == 0) {
                        intent = new Intent(currentActivity, SubscribeOptionActivity.class);
                    } else if (contract.optionAIS() == 1) {
                        intent = new Intent(currentActivity, ActivateOptionActivity.class);
                    } else if (contract.optionAIS() == 2 && !contract.isBatteryOnly()) {
                        confirmAlarmActivation(true);
                    }

                    if (intent != null) {
                        intent.putExtra("contract", contract.convertToString());
                        intent.putExtra("option", "AIS");
                        currentActivity.startActivity(intent);
                    }
                }
            }
        });

        // Each quick launch entry stores the contract on MainMenuActivity before it navigates, so
        // the destination screen can read the current contract. The numbers passed to
        // onNavigationItemSelected are MainMenuActivity's own item positions.
        quickLaunchAlertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast throws ClassCastException if this fragment is hosted by any activity
                // other than MainMenuActivity.
                MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
                ((MainMenuActivity) getActivity()).setCurrentContract(contract);
                mainMenuActivity.onNavigationItemSelected(8);
                // On tablets this swaps the quick launch grid for the frame that holds the chosen
                // screen. On phones it does nothing.
                hideQuickLaunch();
            }
        });

        quickLaunchMessagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
                ((MainMenuActivity) getActivity()).setCurrentContract(contract);
                mainMenuActivity.onNavigationItemSelected(9);
                hideQuickLaunch();
            }
        });

        quickLaunchInstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
                ((MainMenuActivity) getActivity()).setCurrentContract(contract);
                mainMenuActivity.onNavigationItemSelected(10);
                hideQuickLaunch();
            }
        });

        quickLaunchVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainMenuActivity)getActivity()).setCurrentContract(contract);
                ((MainMenuActivity)getActivity()).onNavigationItemSelected(11);
                hideQuickLaunch();
            }
        });

        // Unlike the other quick launch entries, this one does not call hideQuickLaunch, so on
        // tablets the quick launch grid stays visible after the tap.
        quickLaunchConfigureCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainMenuActivity)getActivity()).setCurrentContract(contract);
                ((MainMenuActivity)getActivity()).onNavigationItemSelected(13);
            }
        });

        nameTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSiteNameDialog();
            }
        });

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        // On devices with telephony, ACTION_DIAL opens the dialer with the watch center number
        // filled in, without placing the call. Devices without telephony instead show the number
        // from resources in a message.
        watchCenterBtn.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  if (getActivity().getBaseContext().getPackageManager().
                                                          hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                                                      Intent intent = new Intent(
                                                              Intent.ACTION_DIAL, Uri.parse(getString(R.string.dialog_contact_number_tel_act)));

                                                      startActivity(intent);
                                                  } else {
                                                      DialogUtil.showMessage(getActivity(), getString(R.string.common_alarm_watch_center),
                                                              getString(R.string.dialog_contact_number));

                                                  }
                                              }
                                          }
        );

        // Only the tablet layout contains the quick launch grid and the child fragment frame used
        // by hideQuickLaunch and setTabletFragment.
        if (!AccountParameters.getInstance().isPhoneType()) {

            //Accéder au layout de la page d'accueil pour tablette
            quickLaunchFullLayout = (LinearLayout) view.findViewById(R.id.quick_launch_full_layout);
            tabletFrameLayout = (FrameLayout) view.findViewById(R.id.tablet_frame_layout);
        }

        // Runs after all listeners are set and after the tablet views are looked up, so the first
        // screen reflects the contract passed in the arguments, or its newer copy.
        updateViews();

        // Registered here and removed in onDestroy, not in onDestroyView, so a download may arrive
        // while no view exists. imageDownloaded checks getView for that case.
        ContractImageManager.getInstance().addOnImageDownloadedListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause, so preference changes made
        // while the screen is paused cause no redraw.
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(sharedPreferenceListener);
        // Finishes a photo request that waited for permissions. It uses the same steps as
        // showPhotoDialog, now that both permissions have been granted.
        if (photoDialogPending) {
            photoDialog = new PhotoDialogFragment();
            photoDialog.setFragment(this);
            photoDialog.show(getFragmentManager(), getTag());
            photoDialogPending = false;
        }
    }

    @Override
    public void onPause() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops image callbacks to this instance and closes an open rename dialog. Otherwise the
        // dialog would outlive the fragment that owns it.
        ContractImageManager.getInstance().removeOnImageDownloadedListener(this);

        if (siteNameDialog != null && siteNameDialog.isShowing()) {
            siteNameDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Redraws the whole screen from the contract. It first refreshes the contract from
     * AccountParameters by contract code. If that list is null or empty, it keeps the current
     * object. Every branch below sets visibility or content in both directions, so the method can
     * run repeatedly on the same views.
     */
    private void updateViews() {

        if (AccountParameters.getInstance().getContracts() != null && AccountParameters.getInstance().getContracts().contracts().size() > 0) {
            // Mise à jour du contract
            contract = AccountParameters.getInstance().getContracts().getContract(contract.codeContrat());
        }

        // Mettre à jour la variable contractState
        contractState = contract.etatSystem();

        // Etats des options
        int alarmOption = contract.optionAIS();
        int alimOption = contract.optionACS();

        // Etats de l'Alimentation
        int etatAlim = contract.etatSecteur();

        //Información du contract
        int videoState = contract.videoState();
        int etatSystem = contract.etatSystem();

        // Nom du site
        String siteName = (contract.intituleSite().isEmpty() ? "Non communiqué" : contract.intituleSite()) + ", " +
                contract.codePostal() + ", " +
                contract.ville();
        nameTxtView.setText(siteName);

        //Serial du Contrat
        contractView.setText(String.format(getString(R.string.layout_home_contract_text), contract.codeContrat()));

        // Image du site
        Bitmap img = ContractImageManager.getInstance().imageForContract(contract.codeContrat());
        // Only a cached image is applied here. If none is cached, the previous image stays, and
        // imageDownloaded may fill it in later.
        if (img != null)
            imgView.setImageBitmap(img);


        /*********** Alimentation button status ***********/
        // Si parametre ne support pas ACS ou alim battery only alors cacher bouton alimentation
        alimButton.setVisibility(alimOption == -1 || contract.isBatteryOnly() ? View.GONE : View.VISIBLE);

        // Codes 0 and 1 both show the subscribe look. Otherwise the look follows etatSecteur, and
        // a value outside 0 to 2 leaves the button's previous image and text unchanged.
        if (alimOption == 0 || alimOption == 1) {
            alimBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alimentation_subscribe));
            alimBtnText.setText(getString(R.string.layout_home_control_electrical_subscribe));
        } else {
            switch (etatAlim) {
                case 0 : //Fausse alarm (pas d'alarme)
                    alimBtnImage.setImageResource(android.R.color.transparent);
                    alimBtnText.setText(getString(R.string.layout_home_control_electrical));
                    break;
                case 1:
                    alimBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alimentation_off));
                    alimBtnText.setText(getString(R.string.layout_home_control_electrical_cut));
                    break;
                case 2:
                    alimBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alimentation_on));
                    alimBtnText.setText(getString(R.string.layout_home_control_electrical));
                    break;
            }
        }

        /******** System Status ***************/
        // Si contract ne supporte pas AIS alors cacher bouton Alarme
        alarmButton.setVisibility(alarmOption == -1 ? View.GONE : View.VISIBLE);
        // The partial button appears only when AIS is fully active (2) and the contract allows
        // partial mode. State 4 in the switch below hides it again.
        alarmPartialButton.setVisibility(alarmOption == 2 && contract.isPartialAvailable() ? View.VISIBLE : View.GONE);

        // Codes 0 and 1 show the subscribe look on the full alarm button only. The partial button
        // is already hidden in this case, because it needs code 2.
        if (alarmOption == 0 || alarmOption == 1) {
            // Bouton d'Alarme
            alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_subscribe));

            //Bouton d'Alarme
            alarmBtnText.setText(getString(R.string.layout_home_control_watch_subscribe));
        } else {
            if (alarmOption == 2) {
                // Each case sets the full and partial buttons as a pair. The default case covers
                // any state number not listed, with both buttons showing as deactivated.
                switch (etatSystem) {
                    case 1: // Active
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_on));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_act));

                        //Bouton alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_deact));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_nok));
                        break;
                    case 2: //Désactive
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_off));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_deact));

                        //Bouton d'Alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_off));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_deact));
                        break;
                    case 3: //Activation totale on going
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_ongoing));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_act_ongoing));

                        //Bouton alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_deact));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_nok));
                        break;
                    case 4: //Désactivation totale on going
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_ongoing));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_deact_ongoing));
                        //Ne pas afficher bouton activation partielle
                        alarmPartialButton.setVisibility(View.GONE);
                        break;
                    case 5: //Activation partielle ongoing
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_deact));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_nok));

                        //Bouton alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_ongoing));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_act_ongoing));
                        break;
                    case 6: //Activation partielle
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_deact));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_nok));

                        //Bouton alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_on));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_act));
                        break;
                    default: // Autre cas d'état d'alarme tout desactif
                        //Bouton d'Alarme
                        alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_deact));
                        //Status Alarme
                        alarmBtnText.setText(getString(R.string.layout_home_control_watch_total_nok));

                        //Bouton alarme partielle
                        alarmPartialBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_part_deact));
                        //Status alarme partielle
                        alarmPartialBtnText.setText(getString(R.string.layout_home_control_watch_partial_nok));
                        break;
                }
            }else{
                // Code 3 shows the option-activating look on the full button only. A code outside
                // -1 to 3 leaves the previous image and text in place.
                if (alarmOption == 3) {
                    alarmBtnImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_watch_full_ongoing));
                    alarmBtnText.setText(getString(R.string.layout_home_control_watch_opt_activating));
                }
            }
        }

        // Bouton "Centre de Surveillance" et "Controle Alarme"
        if (contract.shouldDisplayAlarm()) {
            watchCenterBtn.setVisibility(View.VISIBLE);
            alarmOngoingText.setVisibility(View.VISIBLE);

            // Hide "Electricité"
            alimButton.setVisibility(View.GONE);

            // Color "Fonctions Rapides"
            quickLaunchAlertBtn.setBackgroundResource(R.drawable.quick_launch_shape_alarm);

            // Color "Fonctions Rapides"
            quickLaunchInstBtn.setBackgroundResource(R.drawable.quick_launch_shape_alarm);

            // Color "Fonctions Rapides"
            quickLaunchMessagesBtn.setBackgroundResource(R.drawable.quick_launch_shape_alarm);

            // Color "Fonctions Rapides"
            quickLaunchVideoBtn.setBackgroundResource(R.drawable.quick_launch_shape_alarm);

            // Color "Fonctions Rapides"
            quickLaunchConfigureCameraLayout.setBackgroundResource(R.drawable.quick_launch_shape_alarm);
            FirebaseLogEvent.logEventAlarmsDetected(getActivity(), contract.alarmeEnCours());
        } else {
            watchCenterBtn.setVisibility(View.GONE);
            alarmOngoingText.setVisibility(View.GONE);

            // Show "Electricité"
            alimButton.setVisibility(alimOption == -1 || contract.isBatteryOnly() ? View.GONE : View.VISIBLE);

            // Default color "Fonctions Rapides"
            quickLaunchAlertBtn.setBackgroundResource(R.drawable.quick_launch_shape);
            quickLaunchInstBtn.setBackgroundResource(R.drawable.quick_launch_shape);
            quickLaunchMessagesBtn.setBackgroundResource(R.drawable.quick_launch_shape);
            quickLaunchVideoBtn.setBackgroundResource(R.drawable.quick_launch_shape);
            quickLaunchConfigureCameraLayout.setBackgroundResource(R.drawable.quick_launch_shape);
        }

        // Afficher les boutons du panneau de controle
        controlPanel.setVisibility((alimOption != -1 && !contract.isBatteryOnly()) || alarmOption != -1 ?
                View.VISIBLE : View.GONE);

        // Afficher vidéo
        if (videoState == 1 || videoState == 2) {
            quickLaunchVideoLayout.setVisibility(View.VISIBLE);
            quickLaunchConfigureCameraLayout.setVisibility(View.VISIBLE);
        } else {
            quickLaunchVideoLayout.setVisibility(View.GONE);
            quickLaunchConfigureCameraLayout.setVisibility(View.GONE);
        }
    }

    /* Shared Preference Listener */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Only the "lastUpdate" key triggers a redraw. Changes to all other keys are ignored.
            if (s.equals("lastUpdate"))
                updateViews();
        }
    };

    /**
     * Records whether partial mode was asked for, then shows a confirmation only when the last
     * drawn state is totally activated, deactivated or partially activated. In any other state,
     * such as an operation still in progress, the tap does nothing. An activated state of either
     * kind leads to a deactivation message. The deactivated state leads to a total or partial
     * activation message, depending on isPartial.
     */
    private void confirmAlarmActivation(Boolean isPartial) {

        partialRequested = isPartial;

        if (contract != null) {
            if(contractState == Contract.SYSTEM_TOTAL_ACTIVATED || contractState == Contract.SYSTEM_DEACTIVATED || contractState == Contract.SYSTEM_PARTIAL_ACTIVATED) {

                String message;

                //Desactivation contract
                if (contractState == Contract.SYSTEM_TOTAL_ACTIVATED || contractState == Contract.SYSTEM_PARTIAL_ACTIVATED)
                    message = getString(R.string.dialog_system_deactivation);
                //Activation contract
                else if (contractState == Contract.SYSTEM_DEACTIVATED)
                    message = getString(isPartial ? R.string.dialog_system_activation_partial : R.string.dialog_system_activation_total);
                else
                    message = "";

                // The "NON" handler is empty, so declining simply closes the dialog.
                DialogUtil.showMessage(getActivity(), null, message, "OUI",
                        new DialogInterface.OnClickListener() { // Positive
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // isAdded guards against the fragment being detached while the
                                // dialog was open, since getActivity would then be null.
                                // contractState is read at click time, so a redraw during the
                                // dialog changes the request that is sent.
                                if (isAdded()) {
                                    //Si etat du contract est activé ou partiellement activé=>Desactivé
                                    if (contractState == Contract.SYSTEM_TOTAL_ACTIVATED || contractState == Contract.SYSTEM_PARTIAL_ACTIVATED)

                                    ((ApiInterface) getActivity()).getSystemApi()
                                            .SystemDeactivation(contract.codeContrat(), AccountParameters.getInstance(), getActivity(), HomePageFragment.this);
                                    //Si etat du contract est desactivé =>Activé (total ou partielle en fonction du affichage du bouton)
                                    else
                                        ((ApiInterface) getActivity()).getSystemApi()
                                                .SystemActivation(contract.codeContrat(), isPartial, AccountParameters.getInstance(), getActivity(), HomePageFragment.this);
                                }
                            }
                        },
                        "NON", new DialogInterface.OnClickListener() { // Negative
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call, so it closes only through its two buttons.
     * The edit box is filled with intituleSiteReel, not the displayed intituleSite, which may have
     * been replaced by the fallback text.
     */
    private void showSiteNameDialog() {
        siteNameDialog = new Dialog(getActivity());
        siteNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        siteNameDialog.setContentView(R.layout.custom_dialog_edit_box);
        siteNameDialog.setCancelable(false);

        TextView dialogTitle = (TextView) siteNameDialog.findViewById(R.id.dialog_title);
        final EditText editSiteName = (EditText) siteNameDialog.findViewById(R.id.edit_site_name);
        Button okBtn = (Button) siteNameDialog.findViewById(R.id.btn_ok);
        Button btnClose = (Button) siteNameDialog.findViewById(R.id.btn_cancel);

        dialogTitle.setText("Personnaliser le nom du site");
        editSiteName.setText(contract.intituleSiteReel());
        // The label is capped at 32 characters as the user types.
        editSiteName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)}); //Limit character in the edit TextBox

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty label keeps the dialog open and shows a reminder. A non-empty label is
                // sent only while the fragment is attached, but the dialog is dismissed either
                // way.
                String siteName = editSiteName.getText().toString();

                if (siteName == null || siteName.length() == 0) {
                    DialogUtil.showMessage(getActivity(), "Merci de préciser le nom que vous souhaitez donner à votre site protégé.");
                } else {
                    if (isAdded()) {
                        // The rank is one-based. For example, contractIndex 0 is sent as rank 1.
                        saveSiteLabel(siteName, contractIndex + 1);
                    }
                    siteNameDialog.dismiss();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                siteNameDialog.dismiss();
            }
        });

        // The fonts are loaded from assets each time the dialog opens. The title gets Regular, the
        // edit box gets Light, and both buttons get Bold, whatever the variable names say.
        Typeface typeLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Regular.otf");//used for text
        Typeface typeNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Light.otf");// used for edit text
        Typeface typeBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Bold.otf");//used for button

        dialogTitle.setTypeface(typeLight);
        editSiteName.setTypeface(typeNormal);
        okBtn.setTypeface(typeBold);
        btnClose.setTypeface(typeBold);

        siteNameDialog.show();
    }

    /**
     * The outcome arrives in requestDidFinish or requestDidFail, because this fragment is passed
     * as the listener. requestDidFinish shows a confirmation for the "SetSiteLabel" command.
     */
    private void saveSiteLabel(String label, int rank) {
        if (contract == null) {
            DialogUtil.showMessage(getActivity(), getString(R.string.dialog_error_contract));

            return;
        }
        ((ApiInterface) getActivity()).getContractApi().setSiteLabel(contract.codeContrat(), label, rank, AccountParameters.getInstance(), getActivity(), this);
    }

    /**
     * Clears the whole child back stack first, so the new fragment is the only screen in the
     * tablet frame. Calling this on a phone layout would fail, because that layout has no
     * tablet_frame_layout.
     */
    public void setTabletFragment(Fragment tabletFragment) {

        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //Remplacer le layout actont dans la tablette par un autre layout
        getChildFragmentManager().beginTransaction().replace(R.id.tablet_frame_layout, tabletFragment).commit();
    }

    /**
     * Uses the layouts that were looked up only for non-phone devices. That check is what keeps
     * the null fields from being touched on phones.
     */
    public void hideQuickLaunch() {
        if (!AccountParameters.getInstance().isPhoneType()) {
            quickLaunchFullLayout.setVisibility(View.GONE);
            tabletFrameLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both camera and external storage write permissions must already be granted to open the photo
     * dialog. Otherwise they are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private void showPhotoDialog() {
        // Verifier la permission
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            photoDialog = new PhotoDialogFragment();
            photoDialog.setFragment(this);
            photoDialog.show(getFragmentManager(), getTag());
        } else {
            hostFragment.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Handles only the two PhotoDialogFragment request codes when the result is RESULT_OK. Camera
     * results are decoded by the dialog and gallery results from their URI, both with bounds of
     * 640 by 427. Cancelled results and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == PhotoDialogFragment.CAPTURE_IMAGE_CALLBACK || requestCode == PhotoDialogFragment.SELECT_PICTURE_CALLBACK) && resultCode == Activity.RESULT_OK) {
            Uri fileUri;

            try {
                Bitmap image = null;

                if (requestCode == PhotoDialogFragment.CAPTURE_IMAGE_CALLBACK) {
                    image = photoDialog.imageFromIntent(data, 640, 427);
                } else {
                    fileUri = data.getData();
                    image = Utilities.decodeUri(getActivity(), fileUri, 640, 427);
                }

                if (image != null) {
                    // The image is stored in the manager under the contract code and then read
                    // back, so the view shows exactly what the manager keeps.
                    ContractImageManager.getInstance().setImageForContract(image, contract.codeContrat());

                    image = ContractImageManager.getInstance().imageForContract(contract.codeContrat());
                    if (image != null) {
                        imgView.setImageBitmap(image);
                    }
                } else {
                    DialogUtil.showMessage(getActivity(), "Récupération du fichier image impossible.");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtil.showMessage(getActivity(), "Récupération du fichier image impossible.");
            }
        }
    }

    /**
     * Every request failure, including a failed site label save or alarm command, shows the
     * default system error dialog.
     */
    @Override
    public void requestDidFail(Exception error, String request, String command) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), error);
    }

    /**
     * On success, a site label save also gets a confirmation message. Commands in
     * SystemApi.ALARM_COMMAND_LIST are logged with the partial flag, and all others are logged
     * plainly. Contract info is then reloaded through AccountParameters. An unsuccessful response
     * shows the server's message instead.
     */
    @Override
    public void requestDidFinish(BaseResponse response, String request, String command) {
        if (response.isSuccess()) {
            if (command.equals("SetSiteLabel")) {

                FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.SET_SITE_LABEL);

                DialogUtil.showMessage(getActivity(), "Le libellé et/ou l'ordre d'affichage de votre(vos) contrat(s) sont à jour.");
            }

            // Enregistrer l'action de l'utlisateur dans Google Analytics
            if (SystemApi.ALARM_COMMAND_LIST.contains(command))
                FirebaseLogEvent.logEventSetAlarm(getActivity(), command, partialRequested);
            else
                FirebaseLogEvent.logEvent(getActivity(), command, null);

            //Récupérer la liste de contracts
            AccountParameters.getInstance().updateInfoContrat(getActivity(), false);
        } else
            DialogUtil.showMessage(getActivity(), response.getMessage());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each entry is checked on its own. Two denials show two messages. photoDialogPending is
        // set only when every permission was granted.
        if (requestCode == 1) {
            // An empty permissions array, as when the request is cancelled, starts the result as
            // false, so no dialog is left pending. For example, results of GRANTED for the camera
            // and DENIED for storage show one message and leave the flag false.
            boolean allGranted = permissions.length > 0;
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showMessage(getActivity(),
                            null,
                            getString(R.string.permissions_denied_camera)
                    );
                    allGranted = false;
                }
            }
            photoDialogPending = allGranted;
        }
    }

    /**
     * Images for other contracts are ignored. A null getView means the view was destroyed while
     * this listener was still registered. The ImageView is looked up again from the current view.
     */
    @Override
    public void imageDownloaded(Bitmap bitmap, String contractCode) {
        if (contractCode.equals(contract.codeContrat()) && getView() != null) {
            ImageView imageView = (ImageView) getView().findViewById(R.id.imageView1);
            imageView.setImageBitmap(bitmap);
        }
    }
}
