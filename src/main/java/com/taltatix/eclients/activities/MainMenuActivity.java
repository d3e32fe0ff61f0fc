/*
 * Runs the signed-in main screen, where a navigation drawer picks numbered sections and
 * onNavigationItemSelected turns each section number into a fragment. That fragment either
 * replaces the content frame or, for sections 8 to 12 on tablets, is placed inside the home
 * fragment. Contract data lives in the AccountParameters singleton and is reloaded at creation, on
 * the refresh action and on a timer. A change to the "lastUpdate" preference reschedules that
 * timer and may open the home or alarm-history section. Flags such as inArchives and
 * goBackToMainMenu record the nested screen, so back steps up one level before asking to
 * disconnect, and a geofence part adds or removes location geofences for the contracts.
 */
package com.taltatix.eclients.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltatix.eclients.R;
import com.taltatix.eclients.fragments.AddContractFragment;
import com.taltatix.eclients.fragments.AssistanceFragment;
import com.taltatix.eclients.fragments.CamPeriphConfigurationFragment;
import com.taltatix.eclients.fragments.CameraConfigurationFragment;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.fragments.CameraPeripheralsListFragment;
import com.taltatix.eclients.fragments.EulaFragment;
import com.taltatix.eclients.fragments.FragmentMenuDrawer;
import com.taltatix.eclients.fragments.GeolocationFragment;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.fragments.SettingsFragment;
import com.taltatix.eclients.fragments.SponsorshipFragment;
import com.taltatix.eclients.fragments.VideoArchivesListFragment;
import com.taltatix.eclients.fragments.VideoLiveListFragment;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.GeofenceHelper;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.interfaces.FragmentDrawerListener;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.Event;
import com.taltatix.eclients.model.parser.Request;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Date;

/**
 * As a Request.RequestListener, it gets results through requestDidFail, which shows an error
 * dialog, and requestDidFinish, which stores the new contracts.
 */
public class MainMenuActivity extends BaseActivity implements Request.RequestListener {

    private static final String TAG = MainMenuActivity.class.getSimpleName();

    /**
     * These values match the literal keys "contract", "serial" and "peripheralSerial" that
     * onNavigationItemSelected puts into fragment arguments.
     */
    public static final String EXTRA_CONTRACT = "contract";
    public static final String EXTRA_PERIPHERAL_SERIAL = "peripheralSerial";
    public static final String EXTRA_SERIAL = "serial";

    /**
     * Bundle keys for the six values written in onSaveInstanceState and read back in both onCreate
     * and onRestoreInstanceState.
     */
    public static final String SAVED_SELECTED_ITEM = "selectedItem";
    public static final String SAVED_CURRENT_CONTRACT = "currentContract";
    public static final String SAVED_CURRENT_SERIAL = "currentSerial";
    public static final String SAVED_GO_BACK_MAIN_MENU = "goBackToMainMenu";
    public static final String SAVED_IN_ARCHIVES = "inArchives";
    public static final String SAVED_IN_CAMERA_CONFIG = "inCameraConfig";

    /**
     * Request code for the location permission, matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_ACCESS_LOCATION = 0;
    public static final int PERMISSION_CAMERA = 1;

    private Toolbar toolbar;
    private FragmentMenuDrawer menuDrawer;
    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    /**
     * Every fragment placed in the content frame is committed under this one tag, so the home
     * fragment can be found again by tag on tablets.
     */
    private String fragmentTag = "CURRENT_FRAGMENT";
    /**
     * Last HomeFragment built by section 0 or the default branch; tablet sub-sections are handed
     * to it through setTabletFragment.
     */
    private HomeFragment homeFragment;
    /**
     * True when the layout is not in portrait mode. In that mode the drawer is never closed after
     * a choice and reselecting the current section rebuilds it.
     */
    private boolean tabletMode = false;
    /**
     * Toolbar titles indexed by section number, read only when a fragment replaces the content
     * frame.
     */
    private String[] sectionTitles;

    /**
     * Stays -1 until a section has been shown; the preference listener takes -1 to mean nothing is
     * on screen yet and opens a section.
     */
    private int selectedItem = -1;
    /**
     * currentContract holds a Contract in its convertToString() form and is passed to fragments as
     * the "contract" argument; currentSerial is the camera serial for sections 12 and 14 to 16.
     */
    private String currentContract, currentSerial;
    /**
     * Back flag that sends back to section 0; set by sections 8 to 11 and 13.
     */
    private boolean goBackToMainMenu;
    /**
     * Back flags, each set by the section it names: archives (12) goes back to 11, camera config
     * (14) to 13, peripheral list (15) to 13, peripheral config (16) to 15.
     */
    private boolean inArchives;
    private boolean inCameraConfig;
    private boolean inCameraPeripherals;
    private boolean inCamPeriphConfig;
    private String currentPeripheralSerial;

    /**
     * Records which control started the disconnect ("top_icon", "drawer_menu" or "back") and is
     * logged only if the user confirms.
     */
    private String disconnectSource;

    /**
     * The handler is created on the first scheduled refresh. The runnable reloads contract info
     * with false, unlike the forced reload of the refresh action.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AccountParameters.getInstance().updateInfoContrat(MainMenuActivity.this, false);
        }
    };

    // Refresh list
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored, so the timer and the navigation below react only to
            // "lastUpdate".
            if (key.equals("lastUpdate")) {
                // Refresh every X seconds
                AccountParameters accountParams = AccountParameters.getInstance();

                // The delay in milliseconds is the product of the two values. For example, 2 ×
                // 30000 posts the next reload after 60000 ms. A result of 0 or less schedules
                // nothing.
                long delay = accountParams.getContracts().checkRefreshTimer() * accountParams.getTimerRequest();
                if (delay > 0) {
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    // Removing before posting keeps at most one reload pending, so each update
                    // restarts the countdown.
                    refreshHandler.removeCallbacks(refreshRunnable);
                    refreshHandler.postDelayed(refreshRunnable, delay);
                }

                // Go to homepage
                if (accountParams.isGoToHomePage() || selectedItem == -1) {

                    // The flag is cleared before navigating, so later updates do not jump to the
                    // home page again.
                    accountParams.setGoToHomePage(false);

                    // An intervention in progress opens alarm history (8) instead of home, on the
                    // contract with the alarm, else the first, as the home page shows them.
                    if (accountParams.isInterEnCours()) {
                        ArrayList<Contract> contracts = accountParams.getContracts().contracts();
                        if (!contracts.isEmpty()) {
                            setCurrentContract(contracts.get(0));
                        }
                        // The first contract with an alarm in progress overrides the default
                        // above; if none has one, the first contract stays current.
                        for (Contract contract : contracts) {
                            if (contract.hasAlarmEnCours()) {
                                setCurrentContract(contract);
                                break;
                            }
                        }
                        onNavigationItemSelected(8); // Historique alarme
                    } else {
                        onNavigationItemSelected(0); // Accueil
                    }

                    // Cleared after either branch, so the alarm-history jump happens once per
                    // intervention flag.
                    accountParams.setInterEnCours(false);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends views inflated by this activity through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_activity);

        // Resource flag: true selects the phone behaviour (locked portrait), false the tablet
        // behaviour (sensor landscape).
        Boolean isPortraitMode = getResources().getBoolean(R.bool.portrait_mode);

        ResourceHelper.setToolbar(this, null, isPortraitMode);

        ContractImageManager.getInstance().setCurrentActivity(this);

        toolbar = findViewById(R.id.toolbar);

        // Drawer menu part
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment is declared in the layout; item clicks go to
        // onNavigationItemSelected with the row position as the section number.
        this.menuDrawer = (FragmentMenuDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_menu_navigation_drawer);

        this.menuDrawer.setDrawerListener(new FragmentDrawerListener() {
            @Override
            public void onDrawerItemSelected(View view, int position) {
                onNavigationItemSelected(position);
            }
        });

        // setUp needs a DrawerLayout, so it is skipped when the layout has none.
        if (this.drawerLayout != null) {
            this.menuDrawer.setUp(R.id.fragment_menu_navigation_drawer, this.drawerLayout, toolbar);
        }

        AccountParameters.getInstance().setDeviceType(isPortraitMode);

        // This is a smartphone
        if (isPortraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        } else { // This should be a tablet
            tabletMode = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        AccountParameters.getInstance().setApplicationContext(this);

        // Created before any manageGeofence call because addGeofences fills this list.
        geofenceList = new ArrayList<Geofence>();
        geofencePendingIntent = null;
        fragmentManager = getSupportFragmentManager();

        sectionTitles = getResources().getStringArray(R.array.sections_titles);

        // Mise à jour autorisée à la prochaine connexion
        AccountParameters.getInstance().setLastRefresh(0);

        //lors d'une rotation on sauve quelques données
        if (savedInstanceState != null) {
            // Restoring selectedItem keeps the preference listener from reopening a section after
            // rotation unless the go-to-home flag is set.
            selectedItem = savedInstanceState.getInt(SAVED_SELECTED_ITEM);
            currentContract = savedInstanceState.getString(SAVED_CURRENT_CONTRACT);
            currentSerial = savedInstanceState.getString(SAVED_CURRENT_SERIAL);
            goBackToMainMenu = savedInstanceState.getBoolean(SAVED_GO_BACK_MAIN_MENU);
            inArchives = savedInstanceState.getBoolean(SAVED_IN_ARCHIVES);
            inCameraConfig = savedInstanceState.getBoolean(SAVED_IN_CAMERA_CONFIG);
        }

        // First contract load for this activity, not forced.
        AccountParameters.getInstance().updateInfoContrat(this, false);
    }

    @Override
    public void onUserInteraction() {
        // Reset timer
        if (AccountParameters.getInstance().shouldDisconnect()) {
            // Each touch either ends the session once the inactivity timeout has passed or moves
            // the last-activity time forward.
            finish();
        } else {
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these six values survive recreation; they are re-read in onCreate and again in
        // onRestoreInstanceState.
        outState.putInt(SAVED_SELECTED_ITEM, selectedItem);
        outState.putString(SAVED_CURRENT_CONTRACT, currentContract);
        outState.putString(SAVED_CURRENT_SERIAL, currentSerial);
        outState.putBoolean(SAVED_GO_BACK_MAIN_MENU, goBackToMainMenu);
        outState.putBoolean(SAVED_IN_ARCHIVES, inArchives);
        outState.putBoolean(SAVED_IN_CAMERA_CONFIG, inCameraConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectedItem = savedInstanceState.getInt(SAVED_SELECTED_ITEM);
        currentContract = savedInstanceState.getString(SAVED_CURRENT_CONTRACT);
        currentSerial = savedInstanceState.getString(SAVED_CURRENT_SERIAL);
        goBackToMainMenu = savedInstanceState.getBoolean(SAVED_GO_BACK_MAIN_MENU);
        inArchives = savedInstanceState.getBoolean(SAVED_IN_ARCHIVES);
        inCameraConfig = savedInstanceState.getBoolean(SAVED_IN_CAMERA_CONFIG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register SharedPreferenceChangeListener
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        // Vérifier si le timeout est dépassé
        if (AccountParameters.getInstance().shouldDisconnect()) {
            // The same timeout is checked when returning to the screen, so a session that expired
            // in the background closes before any interaction.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the register in onResume. Removing the pending refresh
        // stops a reload from running while the activity is paused.
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both actions consume the event by returning true; other items fall through to the
        // superclass.
        if (id == R.id.action_disconnect) {
            disconnectSource = "top_icon";
            confirmDisconnect();
            return true;
        } else if (id == R.id.action_refresh) {
            // Forced reload (true), then lastRefresh is stamped with the current time in
            // milliseconds. When canRefresh refuses, only a toast is shown.
            if (AccountParameters.getInstance().canRefresh()) {
                AccountParameters.getInstance().updateInfoContrat(this, true);
                AccountParameters.getInstance().setLastRefresh(new Date().getTime());
            } else {
                // Vous êtes à jour
                Toast.makeText(this, "Vos données sont à jour", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The guards run in this order: no contracts shows an error, section 4 needs a contract N,
     * section 1 needs fine location permission, and reselecting the same section on a phone only
     * closes the drawer. The switch then builds the fragment with its arguments and the flags are
     * reset for top-level sections. The fragment is then shown, and the position is recorded last.
     */
    public void onNavigationItemSelected(int position) {

        // Contract error request
        if (AccountParameters.getInstance().getContracts() == null) {
            DialogUtil.showMessage(this, this.getString(R.string.dialog_error_contract));
            return;
        }

        // Sponsorship is refused without a contract N; the message differs when the account has
        // only VDS contracts.
        if (position == 4 && (AccountParameters.getInstance().getContracts() == null
                || !AccountParameters.getInstance().getContracts().hasContractN())) {
            if (AccountParameters.getInstance().getContracts().hasContractVDS()) {
                DialogUtil.showMessage(this, this.getString(R.string.dialog_sponsor_vds_only));
            } else {
                DialogUtil.showMessage(this, this.getString(R.string.dialog_sponsor_alert));
            }

            return;
        }

        // Permission
        if (position == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns without navigating; onRequestPermissionsResult calls this method with 1
            // again once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_LOCATION);
            return;

        } else if (position == this.selectedItem && !this.tabletMode) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        Fragment fragment = null;
        Bundle args = new Bundle();
        // Set inside the homepage fragment on tablets, null otherwise
        Fragment tabletFragment = null;

        switch (position) {
            case 0:
                fragment = new HomeFragment();
                homeFragment = (HomeFragment) fragment;
                // The home page gets all contracts serialised as its "contract" argument.
                args.putString("contract", AccountParameters.getInstance().getContracts().convertToString());
                fragment.setArguments(args);
                break;

            // Section géofence
            case 1:
                fragment = new GeolocationFragment();
                break;

            // Section Ajouter un contrat
            case 2:
                fragment = new AddContractFragment();
                break;

            // Section Contacter le SAV
            case 3:
                fragment = new AssistanceFragment();
                FirebaseLogEvent.logEvent(this, FirebaseLogEvent.VIEW_CONTACT_US);
                break;

            // Section Parrainer un ami
            case 4:
                fragment = new SponsorshipFragment();
                FirebaseLogEvent.logEvent(this, FirebaseLogEvent.VIEW_SPONSORSHIP);
                break;

            // Section Parametres
            case 5:
                fragment = new SettingsFragment();
                break;

            // Section mentions legales
            case 6:
                fragment = new EulaFragment();
                FirebaseLogEvent.logEvent(this, FirebaseLogEvent.VIEW_INFORMATION);
                break;

            // Section quitter
            case 7:
                disconnectSource = "drawer_menu";
                confirmDisconnect();
                return;

            // Section historique des alarmes
            case 8:
                // Alarm history refuses to open without a current contract. Sections 9 to 12 pass
                // currentContract even when it is null.
                if (currentContract == null) {
                    DialogUtil.showMessage(this, this.getString(R.string.dialog_error_contract));
                    return;
                }
                // Sections 8 to 12 build the fragment as tabletFragment and copy it to fragment.
                // On phones tabletFragment is then nulled, so the same fragment replaces the
                // content frame instead of going inside the home page.
                tabletFragment = new HistoryFragment();
                args.putInt(HistoryFragment.HISTORY_TYPE, Event.CATEGORY_ALERT_HISTORY);
                args.putString("contract", currentContract);
                tabletFragment.setArguments(args);
                // Back from this section returns to home (0).
                goBackToMainMenu = true;
                fragment = tabletFragment;
                if (!tabletMode)
                    tabletFragment = null;
                break;

            // Section historique TT
            case 9:
                tabletFragment = new HistoryFragment();
                args.putInt(HistoryFragment.HISTORY_TYPE, Event.CATEGORY_MESSAGE);
                args.putString("contract", currentContract);
                tabletFragment.setArguments(args);
                goBackToMainMenu = true;
                fragment = tabletFragment;
                if (!tabletMode)
                    tabletFragment = null;
                break;

            // Section historique de maintéance
            case 10:
                tabletFragment = new HistoryFragment();
                args.putInt(HistoryFragment.HISTORY_TYPE, Event.CATEGORY_INSTRUCTION);
                args.putString("contract", currentContract);
                tabletFragment.setArguments(args);
                goBackToMainMenu = true;
                fragment = tabletFragment;
                if (!tabletMode)
                    tabletFragment = null;
                break;

            // Section vidéo live
            case 11:
                tabletFragment = new VideoLiveListFragment();
                args.putString("contract", currentContract);
                tabletFragment.setArguments(args);
                goBackToMainMenu = true;
                fragment = tabletFragment;
                if (!tabletMode)
                    tabletFragment = null;
                break;

            // Section vidéo de l'archive
            case 12:
                tabletFragment = new VideoArchivesListFragment();
                args.putString("contract", currentContract);
                args.putString("serial", currentSerial);
                tabletFragment.setArguments(args);
                // Back from archives returns to the live video list (11) instead of home.
                inArchives = true;
                fragment = tabletFragment;
                if (!tabletMode)
                    tabletFragment = null;
                break;

            // Section configuration vidéo live
            case 13:
                fragment = new CameraListFragment();
                args.putString("contract", currentContract);
                fragment.setArguments(args);
                goBackToMainMenu = true;
                break;

            // Section détail configuration video live
            case 14:
                fragment = new CameraConfigurationFragment();
                args.putString("contract", currentContract);
                args.putString("serial", currentSerial);
                fragment.setArguments(args);
                // Back from camera configuration returns to the camera list (13).
                inCameraConfig = true;
                break;

            // Section liste des périphériques
            case 15:
                fragment = new CameraPeripheralsListFragment();
                args.putString("contract", currentContract);
                args.putString("serial", currentSerial);
                fragment.setArguments(args);
                // Back from the peripheral list returns to the camera list (13).
                inCameraPeripherals = true;
                break;

            // Section détail configuration des périphériques

            case 16:
                fragment = new CamPeriphConfigurationFragment();
                args.putString("contract", currentContract);
                args.putString("serial", currentSerial);
                args.putString("peripheralSerial", currentPeripheralSerial);
                fragment.setArguments(args);
                // Back from a peripheral's configuration returns to the peripheral list (15).
                inCamPeriphConfig = true;
                break;


            // An unknown position opens home and is reset to 0, so the title index and
            // selectedItem stay valid; for example, 42 shows home titled sectionTitles[0].
            default:
                fragment = new HomeFragment();
                homeFragment = (HomeFragment) fragment;
                position = 0;
                break;
        }

        // Sections 0 to 6 are top-level screens, so no inner-screen flag is kept for back.
        if (position < 7) {
            inArchives = false;
            inCameraConfig = false;
            inCameraPeripherals = false;
            inCamPeriphConfig = false;
            goBackToMainMenu = false;
        }

        // In tablet mode the sub-section goes inside the home fragment, leaving the back stack and
        // toolbar title unchanged. If the field is empty, the home fragment is looked up by its
        // tag in the content frame.
        if (tabletFragment != null) {
            // Set inside the homepage fragment
            if (homeFragment == null)
                homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(fragmentTag);

            homeFragment.setTabletFragment(tabletFragment);
        } else {
            try {
                // The whole back stack is cleared before the replace, so the content frame holds
                // one section. Back moves through the flags in onBackPressed, not through the back
                // stack. A commit after the state is saved throws IllegalStateException; that case
                // is dropped and the screen stays as it was.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, fragmentTag)
                        .commit();
            } catch (IllegalStateException e) { }

            // The title is chosen by section number, for example sections 8, 9 and 10 each get
            // their own entry even though they share HistoryFragment.
            ResourceHelper.setToolbarTitle(this, this.sectionTitles[position]);
        }

        // En mode portrait on doit fermer le menu
        if (!this.tabletMode)
            this.drawerLayout.closeDrawer(GravityCompat.START);

        /**
         * keep Track of clicked item so that if user
         * again clicks the same menu item then we won't update
         * the fragment
         */
        this.selectedItem = position;
    }


    /**
     * Stores the serialised form, since fragments receive the contract as a string argument.
     */
    public void setCurrentContract(Contract contract) {
        currentContract = contract.convertToString();
    }

    /**
     * Read by sections 12, 14, 15 and 16 as the "serial" argument.
     */
    public void setCurrentCameraSerial(String serial) {
        this.currentSerial = serial;
    }

    /**
     * Read only by section 16 as the "peripheralSerial" argument.
     */
    public void setCurrentCameraPeripheralSerial(String serial) {
        this.currentPeripheralSerial = serial;
    }

    /**
     * Only the positive answer logs the source and finishes the activity; the default dismiss
     * leaves the screen as it was.
     */
    private void confirmDisconnect() {
        DialogUtil.showMessage(MainMenuActivity.this, null, "Souhaitez-vous réellement vous déconnecter ?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseLogEvent.logEventDisconnect(MainMenuActivity.this, disconnectSource);
                finish();
            }
        }, DialogUtil.defaultDismiss());
    }

    /**
     * Checks run deepest first. From peripheral config (16), back clears inCamPeriphConfig and
     * shows 15, which sets inCameraPeripherals again. The next back shows 13, and the next goes
     * home because 13 set goBackToMainMenu. Only when no flag is set does back ask to disconnect.
     */
    @Override
    public void onBackPressed() {
        if (!this.tabletMode && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // Si menu slide ouvert, fermer le menu
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (inArchives) {
            inArchives = false;
            onNavigationItemSelected(11); // Si dans archive vidéo, retour à la liste vidéo
        } else if (inCamPeriphConfig) {
            inCamPeriphConfig = false;
            onNavigationItemSelected(15); // Si dans configuration d'un périphérique, retour à la liste des périphériques
        } else if (inCameraPeripherals) {
            inCameraPeripherals = false;
            onNavigationItemSelected(13); // Si dans la liste des périphériques, retour à la liste des caméras
        } else if (inCameraConfig) {
            inCameraConfig = false;
            onNavigationItemSelected(13); // Si dans configuration vidéo live, retour à la liste des caméras
        } else if (goBackToMainMenu) {
            goBackToMainMenu = false;
            onNavigationItemSelected(0); // Si dans un menu, retour au menu principal
        } else {
            disconnectSource = "back";
            confirmDisconnect();
        }
    }

    @Override
    public void requestDidFail(Exception exc, String method, String className) {
        // Any failed request shows the default system error dialog.
        DialogUtil.showDefaultSystemErrorMessage(this, exc);
    }

    @Override
    public void requestDidFinish(BaseResponse base, String method, String className) {
        // Unsuccessful responses are ignored. Otherwise the parsed contracts replace those in the
        // singleton, which navigation and geofencing read.
        if (!base.isSuccess())
            return;

        // Update the contract
        ContractsResponse contracts = new ContractsResponse(base.getResultAsObject());
        AccountParameters.getInstance().setContracts(contracts);
    }

    /**
     * GEOFENCE PART
     */
    private GeofencingClient geofencingClient;
    /**
     * Filled from the contracts by GeofenceHelper before each add request.
     */
    protected ArrayList<Geofence> geofenceList;
    /**
     * The current pending intent is handed to GeofenceHelper, and its result replaces this field.
     */
    private PendingIntent geofencePendingIntent;


    /**
     * Adds when geofencing is accepted and either none are registered yet or force is true.
     * Removes when it is refused but geofences are registered. Otherwise does nothing, for example
     * accepted and already added without force.
     */
    public void manageGeofence(boolean force) {
        if (AccountParameters.getInstance().acceptGeofence() && (!AccountParameters.getInstance().geofenceAdded() || force)) {
            addGeofences();
        } else if (!AccountParameters.getInstance().acceptGeofence() && AccountParameters.getInstance().geofenceAdded()) {
            removeGeofences();
        }
    }

    private void addGeofences() {
        // Get the Contract to watch.
        if (null == AccountParameters.getInstance().getContracts()) {
            return;
        }

        geofencingClient = LocationServices.getGeofencingClient(this);

        GeofenceHelper.populateGeofenceList(geofenceList, AccountParameters.getInstance().getContracts().contracts());

        // An empty list sends no request and leaves the added flag unchanged.
        if (geofenceList.size() > 0) {
            try {
                geofencePendingIntent = GeofenceHelper.getGeofencePendingIntent(this, geofencePendingIntent);
                geofencingClient.addGeofences(GeofenceHelper.getGeofencingRequest(geofenceList), geofencePendingIntent)
                        .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Geofences added
                                AccountParameters.getInstance().setGeofenceAdded(true);
                                Log.i(TAG, getString(R.string.geofence_added_msg_info));
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failed to add geofences
                                Log.e(TAG, e.toString());
                            }
                        });
            } catch (SecurityException securityException) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission
                Log.e(TAG, getString(R.string.geofence_security_exception), securityException);
            }
        }
    }


    /**
     * Unlike addGeofences, removal does not need the contracts, only the pending intent used to
     * register them.
     */
    private void removeGeofences() {
        try {
            geofencingClient = LocationServices.getGeofencingClient(this);
            geofencePendingIntent = GeofenceHelper.getGeofencePendingIntent(this, geofencePendingIntent);
            geofencingClient.removeGeofences(geofencePendingIntent)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Geofences removed
                            AccountParameters.getInstance().setGeofenceAdded(false);
                            Log.i(TAG, getString(R.string.geofence_removed_msg_info));
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failed to remove geofences
                            Log.e(TAG, e.toString());
                        }
                    });
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission
            Log.e(TAG, getString(R.string.geofence_security_exception), securityException);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For each answered permission, a denial shows a message and a grant reopens section 1,
        // which now passes the permission check.
        if (requestCode == PERMISSION_ACCESS_LOCATION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showMessage(this, null, this.getString(R.string.permissions_denied_location));
                } else {
                    onNavigationItemSelected(1);
                }
            }
        }
    }
}
