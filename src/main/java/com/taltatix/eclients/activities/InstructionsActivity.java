/*
 * Screen for creating a temporary instruction on one contract, in two tabs: a day-off form
 * (reachable phones, optional contact person) and a free-text message form. onCreate reads the
 * contract JSON from the intent, builds the tabs, prefills the date and time fields and binds
 * pickers to them. Touching a field stores it in currentEditText and opens a picker; the picker
 * callback writes the value, then refreshDateTimes pushes past values forward and realigns
 * inverted ranges. A submit button validates its tab, confirmInstruction checks order, the 60-day
 * limit and overlap with cached instructions, then asks for confirmation. A confirmed send goes
 * through the instruction API with this activity as listener, and a successful response clears the
 * cached list and closes the screen.
 */
package com.taltatix.eclients.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Instruction;
import com.taltatix.eclients.model.parser.Request;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Request.RequestListener so sendInstruction can hand the activity over as the callback
 * for the send request.
 */
public class InstructionsActivity extends BaseActivity implements Request.RequestListener {

    /**
     * These switch states drive both updateVisibility and the text built by buildInstructionText;
     * they are assigned in onCreate, so every method reading them must run after that.
     */
    private SwitchCompat otherContactSwitch;
    private SwitchCompat noOtherPhoneSwitch;
    private SwitchCompat recordedNumbersSwitch;

    private TabHost tabHost;
    /**
     * Field last touched, set by the touch listener just before a picker opens and read by both
     * picker callbacks to know where to write; null until the first touch.
     */
    private EditText currentEditText = null;
    /**
     * DatePicker months are zero-based like GregorianCalendar's, so the values pass straight
     * through: monthOfYear 0 and dayOfMonth 5 are written as 05/01 followed by the year.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            currentEditText.setText(formater.format(cal.getTime()));
            // Re-checks all four ranges, not only the edited field, so a value chosen in the past
            // is moved forward and an end that now precedes its start is realigned.
            refreshDateTimes();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Locale.US keeps ASCII digits, and %02d pads so hour 9, minute 5 becomes 09:05,
            // matching the HH:mm part that parseDateTime and adjustIfPast expect.
            currentEditText.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            refreshDateTimes();
        }
    };

    /**
     * Built from the intent extra; supplies the four displayed phone numbers and the contract code
     * used for the overlap check, the send and the cache reset.
     */
    private Contract contract;
    /**
     * 0 for the day-off tab, 1 for the other-message tab; stored by confirmInstruction because
     * requestDidFinish needs it to label the analytics event.
     */
    private int instructionType;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation for this activity goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions_activity);
        ButterKnife.bind(this);
        ResourceHelper.setToolbar(this, getString(R.string.layout_history_page_instruction_button));

        // orientation
        Boolean isTabletMode = getResources().getBoolean(R.bool.portrait_mode);
        // The flag is stored on the shared AccountParameters singleton; when the portrait_mode
        // resource is true the screen is locked to portrait, otherwise to sensor landscape.
        AccountParameters.getInstance().setDeviceType(isTabletMode);
        if (isTabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The extra holds the contract as a JSON string; the catch also takes
        // NullPointerException, and finish() there only schedules closing, so the rest of onCreate
        // still runs.
        String jsonContract = getIntent().getExtras().getString("contract", null);
        this.contract = new Contract();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonContract);
            this.contract.setJsonObject(jsonObject);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
        }

        // init tabs
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is obtained by findViewById.
        this.tabHost.setup();

        // Tab order makes the day-off form the first tab and the message form the second; each
        // tab's content is a view id already present in the layout.
        this.addTab(this.getString(R.string.layout_instructions_create_tab_day_off), R.id.tab1);
        this.addTab(this.getString(R.string.layout_instructions_create_tab_other), R.id.tab2);

        fillDefaultDateTimes();

        ((TextView) findViewById(R.id.recorded_txt1)).setText(contract.tel1());
        ((TextView) findViewById(R.id.recorded_txt2)).setText(contract.tel2());
        ((TextView) findViewById(R.id.recorded_txt3)).setText(contract.tel3());
        ((TextView) findViewById(R.id.recorded_txt4)).setText(contract.tel4());

        recordedNumbersSwitch = (SwitchCompat) findViewById(R.id.recorded_numbers_switch);
        // All three switches share one listener that recomputes every visibility rule rather than
        // just the changed one.
        recordedNumbersSwitch.setOnCheckedChangeListener(checkedChangeListener);
        otherContactSwitch = (SwitchCompat) findViewById(R.id.other_contact_switch);
        otherContactSwitch.setOnCheckedChangeListener(checkedChangeListener);
        noOtherPhoneSwitch = (SwitchCompat) findViewById(R.id.no_other_phone_switch);
        noOtherPhoneSwitch.setOnCheckedChangeListener(checkedChangeListener);

        ((Button) findViewById(R.id.conges_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitDayOff();
            }
        });
        ((Button) findViewById(R.id.other_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitOtherMessage();
            }
        });

        // Applies the visibility rules for the switches' initial states, since the listener fires
        // only on later changes.
        updateVisibility();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key either closes the screen once the session should be disconnected or
        // refreshes the last-connection time that this check relies on.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        } else {
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    /**
     * The title is used both as the tab spec's tag and, through a custom view, as the visible
     * indicator.
     */
    private void addTab(String title, int sheetLayout) {
        final View view = createTabView(this.tabHost.getContext(), title);
        final TabHost.TabSpec setContent = this.tabHost.newTabSpec(title).setIndicator(view).setContent(sheetLayout);
        this.tabHost.addTab(setContent);
    }

    private static View createTabView(Context context, String text) {
        // Inflated without a parent, so the root's layout attributes from the XML are not applied
        // at this point.
        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_tabwidget, null);
        TextView textView = (TextView) tabView.findViewById(R.id.tabsText);
        textView.setText(text);
        return tabView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers expiry that happened while the activity was in the background, when
        // onUserInteraction had no chance to run.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up in the action bar behaves exactly like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds dialog id 0 (date picker) or 1 (time picker) to each field, then prefills both tabs
     * with start = now + 15 min and end = start + 10 min. At 23:50 start becomes 00:05 and end
     * 00:15, and both date fields show the next day because date and time are read from the same
     * Calendar.
     */
    private void fillDefaultDateTimes() {
        // Running this again from resetForm just replaces each touch listener, since a view holds
        // a single OnTouchListener.
        this.bindPickerOnTouch(R.id.date_from_edit, 0);
        this.bindPickerOnTouch(R.id.date_to_edit, 0);
        this.bindPickerOnTouch(R.id.message_date_from_edit, 0);
        this.bindPickerOnTouch(R.id.message_date_to_edit, 0);
        this.bindPickerOnTouch(R.id.time_from_edit, 1);
        this.bindPickerOnTouch(R.id.time_to_edit, 1);
        this.bindPickerOnTouch(R.id.message_time_from_edit, 1);
        this.bindPickerOnTouch(R.id.message_time_to_edit, 1);

        Calendar cal = Calendar.getInstance();

        // date/heure début : aujourd'hui, heure courante + 15min
        cal.add(Calendar.MINUTE, 15);

        // heure
        ((EditText) this.findViewById(R.id.time_from_edit)).setText(String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        ((EditText) this.findViewById(R.id.message_time_from_edit)).setText(String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

        // date
        java.text.SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        ((EditText) this.findViewById(R.id.date_from_edit)).setText(formater.format(cal.getTime()));
        ((EditText) this.findViewById(R.id.message_date_from_edit)).setText(formater.format(cal.getTime()));

        // date/heure fin : +10min
        cal.add(Calendar.MINUTE, 10);

        ((EditText) this.findViewById(R.id.time_to_edit)).setText(String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        ((EditText) this.findViewById(R.id.message_time_to_edit)).setText(String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

        // date
        ((EditText) this.findViewById(R.id.date_to_edit)).setText(formater.format(cal.getTime()));
        ((EditText) this.findViewById(R.id.message_date_to_edit)).setText(formater.format(cal.getTime()));
    }

    /**
     * For each tab, when start is later than end, the end fields receive the start's date and time
     * text, leaving a zero-length range that confirmInstruction later rejects, so the user still
     * has to move the end. An empty or unparsable end leaves the fields as they are.
     */
    private void correctInvertedRanges() {
        // day-off
        Date start = parseDateTime(R.id.date_from_edit, R.id.time_from_edit);
        Date end = parseDateTime(R.id.date_to_edit, R.id.time_to_edit);
        if (end != null && start.after(end)) {
            // start > end
            EditText dateTo = ((EditText) this.findViewById(R.id.date_to_edit));
            EditText timeTo = ((EditText) this.findViewById(R.id.time_to_edit));
            dateTo.setText(this.getFieldText(R.id.date_from_edit));
            timeTo.setText(this.getFieldText(R.id.time_from_edit));
        }
        // autres consignes
        start = parseDateTime(R.id.message_date_from_edit, R.id.message_time_from_edit);
        end = parseDateTime(R.id.message_date_to_edit, R.id.message_time_to_edit);
        if (end != null && start.after(end)) {
            // start > end
            EditText dateTo = ((EditText) this.findViewById(R.id.message_date_to_edit));
            EditText timeTo = ((EditText) this.findViewById(R.id.message_time_to_edit));
            dateTo.setText(this.getFieldText(R.id.message_date_from_edit));
            timeTo.setText(this.getFieldText(R.id.message_time_from_edit));
        }
    }

    /**
     * Joins the date and time texts with a space to match the pattern; returns null when either
     * field is empty or the text does not parse. SimpleDateFormat is lenient by default, so
     * out-of-range parts roll over instead of failing.
     */
    private Date parseDateTime(int dateView, int timeView) {
        if (this.isFilled(dateView) && this.isFilled(timeView)) {
            String dateString = getFieldText(dateView) + " " + getFieldText(timeView);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
            try {
                return format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Order matters: moving past values forward first can push a start past its end, which
     * correctInvertedRanges then fixes. If both start and end are in the past, both become now +
     * 10 min, so they are equal and no copy happens.
     */
    private void refreshDateTimes() {
        // refresh day-off
        this.adjustIfPast(R.id.date_from_edit, R.id.time_from_edit);
        this.adjustIfPast(R.id.date_to_edit, R.id.time_to_edit);
        // refresh autres consignes
        this.adjustIfPast(R.id.message_date_from_edit, R.id.message_time_from_edit);
        this.adjustIfPast(R.id.message_date_to_edit, R.id.message_time_to_edit);

        this.correctInvertedRanges();
    }

    /**
     * Compares against now + 10 minutes rather than now, and any earlier value is replaced by that
     * moment. At 14:00 a field holding today at 14:05 is earlier than 14:10, so the pair is
     * rewritten to today at 14:10.
     */
    private void adjustIfPast(int dateRes, int timeRes) {
        if (this.isFilled(dateRes) && this.isFilled(timeRes)) {
            EditText dateView = ((EditText) this.findViewById(dateRes));
            EditText timeView = ((EditText) this.findViewById(timeRes));
            // vérification du fait que l'horaire est dans le passé
            String dateString = getFieldText(dateRes) + " " + getFieldText(timeRes);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
            // ajout de +10 min pour éviter les rouges avec des boutons qui se modifient
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 10);
            Date current = cal.getTime();
            try {
                Date date = format.parse(dateString);
                if (date.compareTo(current) < 0) {
                    // Calendar.MONTH is zero-based, hence the + 1; the result has the same
                    // dd/MM/yyyy shape as the picker output.
                    dateView.setText(String.format(Locale.US, "%02d/%02d/%d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)));
                    timeView.setText(String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning true consumes the touch, so the EditText does not take focus or raise the
     * keyboard; the listener runs for each touch event, and each call stores the view before
     * calling showDialog with the given id.
     */
    private void bindPickerOnTouch(int dateTextView, final int dialogId) {
        EditText dateview = (EditText) findViewById(dateTextView);
        dateview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentEditText = (EditText) v;
                showDialog(dialogId);
                return true;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and then reused by showDialog, so a picker opens
        // on the moment of its first creation, not on the field's current value.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 0:
                return (new DatePickerDialog(this, this.dateSetListener, year, month, day));
            case 1:
                return new TimePickerDialog(this, this.timeSetListener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        }
        // Ids other than 0 and 1 produce no dialog.
        return null;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateVisibility();
        }
    };

    /**
     * The recorded-numbers switch shows the four stored numbers and hides all three other-number
     * views; no-other-phone hides only the first two other-number views; the contact switch alone
     * controls the four contact views.
     */
    private void updateVisibility() {
        findViewById(R.id.recorded_number1_view).setVisibility(recordedNumbersSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.recorded_number2_view).setVisibility(recordedNumbersSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.recorded_number3_view).setVisibility(recordedNumbersSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.recorded_number4_view).setVisibility(recordedNumbersSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // Hidden views keep their text; submitDayOff and buildInstructionText read the switches,
        // so text in a hidden field does not decide the outcome there.
        findViewById(R.id.other_number1_view).setVisibility((recordedNumbersSwitch.isChecked() || noOtherPhoneSwitch.isChecked()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.other_number2_view).setVisibility((recordedNumbersSwitch.isChecked() || noOtherPhoneSwitch.isChecked()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.other_number3_view).setVisibility(recordedNumbersSwitch.isChecked() ? View.GONE : View.VISIBLE);
        findViewById(R.id.other_contact_view1).setVisibility(otherContactSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.other_contact_view2).setVisibility(otherContactSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.other_contact_view3).setVisibility(otherContactSwitch.isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.other_contact_view4).setVisibility(otherContactSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks start, then end, then the message, stopping at the first missing item with its own
     * dialog; passes type 1 with the raw message text.
     */
    private void submitOtherMessage() {
        // vérification des dates
        if (!isFilled(R.id.message_date_from_edit) || !isFilled(R.id.message_time_from_edit)) {
            DialogUtil.showMessage(this, "Date de début", "Information obligatoire.");
            return;
        }
        if (!isFilled(R.id.message_date_to_edit) || !isFilled(R.id.message_time_to_edit)) {
            DialogUtil.showMessage(this, "Date de fin", "Information obligatoire.");
            return;
        }

        // validité du message
        if (!isFilled(R.id.other_message_edit)) {
            DialogUtil.showMessage(this, "Message", "Information obligatoire.");
            return;
        }

        confirmInstruction(R.id.message_date_from_edit, R.id.message_time_from_edit, R.id.message_date_to_edit, R.id.message_time_to_edit, getFieldText(R.id.other_message_edit), 1);
    }

    /**
     * Validation stops at the first failure, and only one message is shown per attempt; a valid
     * form is sent as type 0 with generated text.
     */
    private void submitDayOff() {
        // vérification des dates
        if (!isFilled(R.id.date_from_edit) || !isFilled(R.id.time_from_edit)) {
            DialogUtil.showMessage(this, "Date de début", "Information obligatoire.");
            return;
        }
        if (!isFilled(R.id.date_to_edit) || !isFilled(R.id.time_to_edit)) {
            DialogUtil.showMessage(this, "Date de fin", "Information obligatoire.");
            return;
        }

        // vérification du au moins un des téléphones
        if (!recordedNumbersSwitch.isChecked() && !isFilled(R.id.other_phone_edit1) && !isFilled(R.id.other_phone_edit2) && !noOtherPhoneSwitch.isChecked()) {
            DialogUtil.showMessage(this, "Numéros additionnels", "Au moins une information obligatoire.");
            return;
        }

        // vérification qu'une personne de confiance a été entrée
        if (otherContactSwitch.isChecked()) {
            if (!isFilled(R.id.other_contact_firstname_edit)) {
                DialogUtil.showMessage(this, "Prénom", "Information obligatoire.");
                return;
            }
            if (!isFilled(R.id.other_contact_name_edit)) {
                DialogUtil.showMessage(this, "Nom", "Information obligatoire.");
                return;
            }
            if (!isFilled(R.id.other_contact_tel_edit1) && !isFilled(R.id.other_contact_tel_edit2)) {
                DialogUtil.showMessage(this, "Personne prioritaire", "Au moins un numéro de téléphone obligatoire.");
                return;
            }
        }

        confirmInstruction(R.id.date_from_edit, R.id.time_from_edit, R.id.date_to_edit, R.id.time_to_edit, this.buildInstructionText(), 0);
    }

    /**
     * The recorded-numbers switch wins over no-other-phone when both are on; only the last branch
     * lists the other phones. The contact sentence uses names upper-cased with French rules.
     */
    private String buildInstructionText() {
        String message = "";
        if (recordedNumbersSwitch.isChecked()) {
            message += "En cas d'alarme, je suis joignable sur les numéros habituels. ";
        } else if (noOtherPhoneSwitch.isChecked()) {
            message += "En cas d'alarme, je ne suis pas joignable (ni sur les numéros habituels ni sur d'autres numéros de téléphone). ";
        } else {
            message += "En cas d'alarme, je ne suis pas joignable sur les numéros habituels ";
            message += "mais au " + joinPhoneNumbers(R.id.other_phone_edit1, R.id.other_phone_edit2) + ". ";
        }
        if (!otherContactSwitch.isChecked()) {
            message += "En mon absence, personne d'autre que mes personnes de confiance n'est amené à se déplacer sur mon site.";
        } else {
            String phones = joinPhoneNumbers(R.id.other_contact_tel_edit1, R.id.other_contact_tel_edit2);
            message += this.getFieldText(R.id.other_contact_firstname_edit).toUpperCase(Locale.FRANCE) + " "
                    + this.getFieldText(R.id.other_contact_name_edit).toUpperCase(Locale.FRANCE) + " "
                    + "peut se déplacer sur mon site (tel : " + phones + ")";
        }
        return message;
    }

    /**
     * " / " is inserted only between two filled values: first only gives "A", second only gives
     * "B", both give "A / B", neither gives an empty string.
     */
    private String joinPhoneNumbers(int id1, int id2) {
        String phones = "";
        if (isFilled(id1)) {
            phones += getFieldText(id1);
        }
        if (isFilled(id2)) {
            if (!phones.isEmpty()) {
                phones += " / ";
            }
            phones += getFieldText(id2);
        }
        return phones;
    }

    /**
     * No trimming is done, so a field holding only spaces counts as filled.
     */
    private boolean isFilled(int res) {
        return !this.getFieldText(res).isEmpty();
    }

    /**
     * An id with no view in the layout yields an empty string instead of failing.
     */
    private String getFieldText(int res) {
        String text = "";
        EditText view = ((EditText) this.findViewById(res));
        if (view != null) {
            text = view.getText().toString();
            text = text == null ? "" : text;
        }
        return text;
    }

    /**
     * Builds "date time:00" strings that are parsed with AccountParameters.DATE_FORMATER for the
     * checks and are also what is shown and sent, then asks for confirmation before any request.
     */
    private void confirmInstruction(int dateStart, int timeStart, int dateEnd, int timeEnd, String consigne, final int type) {
        this.instructionType = type;
        final String from = this.getFieldText(dateStart) + " " + this.getFieldText(timeStart) + ":00";
        final String to = this.getFieldText(dateEnd) + " " + this.getFieldText(timeEnd) + ":00";
        final String message = consigne;

        // date de fin après date de début
        Date dateFrom;
        Date dateTo;
        try {
            dateFrom = AccountParameters.DATE_FORMATER.parse(from);
            dateTo = AccountParameters.DATE_FORMATER.parse(to);

            // dates cohérentes
            if (dateTo.compareTo(dateFrom) <= 0) {
                DialogUtil.showMessage(this, "Incohérence des dates et/ou heures.");
                return;
            }

            // vérification de la limite d'absence à 60j
            long diff = dateTo.getTime() - dateFrom.getTime();
            // Integer division truncates to whole days: a range of 60 days and 23 hours gives
            // diffDays 60 and is accepted, while 61 days is refused.
            long diffDays = diff / (24L * 60 * 60 * 1000);
            if (diffDays > 60) {
                DialogUtil.showMessage(this, "Votre consigne temporaire ne peut excéder 60 jours.");
                return;
            }

            // pas de période connue qui chevauche
            if (AccountParameters.getInstance().getInstructions(contract.codeContrat()) != null) {
                for (Instruction i : AccountParameters.getInstance().getInstructions(contract.codeContrat())) {
                    Date itemStartDate = i.dateDebut();
                    Date itemEndDate = i.dateFin();
                    // chevauchement : dateFrom avant ou égal à i.end && dateTo après ou égal à i.start
                    if (dateFrom.compareTo(itemEndDate) <= 0 && dateTo.compareTo(itemStartDate) >= 0) {
                        DialogUtil.showMessage(this, "Une consigne temporaire est déjà positionnée sur cette période. Merci de modifier les dates de début et/ou de fin.");
                        return;
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Shows the exact strings that will be sent, seconds included, above the instruction text.
        String message1 = "Pour la période du " + from + " au " + to;
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInstruction(from, to, message, type);
                dialog.dismiss();
            }
        };
        // Cancelling clears both tabs and all switches, not just the current tab, then restores
        // the default dates.
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetForm();
                dialog.dismiss();
            }
        };
        DialogUtil.showMessage(this, message1, consigne, getString(R.string.btn_common_confirm), positive, getString(R.string.btn_common_cancel), negative);
    }

    private void sendInstruction(String from, String to, String consigne, int type) {
        // The activity is handed over as the Request.RequestListener, whose two callbacks below
        // handle the outcome.
        this.getInstructionApi().setTemporaryInstructions(-1,
                this.contract.codeContrat(),
                from, to,
                consigne, type,
                AccountParameters.getInstance(),
                this,
                this);
    }

    private void clearField(int res) {
        EditText view = ((EditText) this.findViewById(res));
        if (view != null) {
            // Null text leaves the field empty, so isFilled reports false for it afterwards.
            view.setText(null);
        }
    }

    /**
     * Ends with fillDefaultDateTimes, so the date and time fields come back prefilled rather than
     * empty; unchecking a switch that was on fires the shared listener and updates visibility.
     */
    private void resetForm() {
        this.clearField(R.id.date_from_edit);
        this.clearField(R.id.time_from_edit);
        this.clearField(R.id.date_to_edit);
        this.clearField(R.id.time_to_edit);
        this.clearField(R.id.other_phone_edit1);
        this.clearField(R.id.other_phone_edit2);
        this.clearField(R.id.other_contact_firstname_edit);
        this.clearField(R.id.other_contact_name_edit);
        this.clearField(R.id.other_contact_tel_edit1);
        this.clearField(R.id.other_contact_tel_edit2);
        this.clearField(R.id.message_date_from_edit);
        this.clearField(R.id.message_time_from_edit);
        this.clearField(R.id.message_date_to_edit);
        this.clearField(R.id.message_time_to_edit);
        this.clearField(R.id.other_message_edit);
        recordedNumbersSwitch.setChecked(false);
        noOtherPhoneSwitch.setChecked(false);
        otherContactSwitch.setChecked(false);
        this.fillDefaultDateTimes();
    }

    @Override
    public void requestDidFail(Exception e, String jsonResult, String requestCode) {
        // Shows a generic error and leaves the form and its values untouched so the user can
        // retry.
        DialogUtil.showDefaultSystemErrorMessage(this, e);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String jsonResult, String requestCode) {
        // Type 0 is logged as "vacation"; any other value is logged as "other".
        if (response.isSuccess()) {
            // firebase give an event
            FirebaseLogEvent.logEventCreateInstruction(this, this.instructionType == 0 ? "vacation" : "other");
            // please wait info
            DialogUtil.showMessage(this,
                    null,
                    "Votre consigne temporaire est enregistrée. N'hésitez pas à la consulter dans quelques instants et éventuellement la supprimer dans votre espace de gestion des consignes.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mise à jour des instructions en cache
                            AccountParameters.getInstance().setInstructions(contract.codeContrat(), null);
                            finish();
                        }
                    });
        } else {
            // On a rejected request the server's message is shown and the form keeps its values.
            DialogUtil.showMessage(this, response.getMessage());
        }
    }
}
