/*
 * Runs a form screen that either signs up a new driver with a password and vehicle or edits the
 * signed-in driver's profile. onCreate reads the mode from the intent, binds the spinners, seek
 * bar and buttons, and in edit mode requests the driver's record, whose reply fills the form
 * through onSuccess and fillForm. On submit the form values are copied back into driverInfo,
 * vehicleInfo, vehicleJson and driverOptions, checked, and sent through UserApi. Replies arrive in
 * onSuccess or mapError, which dismiss the progress dialog opened for that request.
 */
package com.cyridor.driver.app.unused.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import callback.DispatchApiCallback;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.config.DriverOptions;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import app.dispatch3.User;
import app.dispatch3.Vehicle;

import options.OptionUtils;

import route.DispatchApiRoute;

import dispatch.UserApi;

import app.geo.UnitFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own DispatchApiCallback, so each UserApi request passes this and the reply is told
 * apart by the route name it carries.
 */
public class DriverSetupBase extends DriverAppActivity implements DispatchApiCallback {

    ImageView vehicleImage;
    Spinner passengersSpinner;
    Spinner bagsSpinner;
    Spinner typeSpinner;
    Spinner colorSpinner;
    Spinner countrySpinner;
    SeekBar hailSeekBar;
    TextView hailText;
    Button submitButton;
    CheckBox licenseCheckBox;

    /**
     * Built once in onCreate from paired value and text arrays; fillForm and submit look up and
     * read spinner positions against these same lists.
     */
    ArrayList<OptionUtils.OptionItem> vehicleTypes;
    ArrayList<OptionUtils.OptionItem> vehicleColors;

    /**
     * Edited in place by the hail seek bar and replaced wholesale when the loaded driver record
     * carries a "driver" options object.
     */
    DriverOptions driverOptions = new DriverOptions();
    Vehicle vehicleInfo = new Vehicle();
    User driverInfo = new User();
    /**
     * Holds the vehicle's extra fields (company name, plate, type, color, capacities); submit
     * serialises it into vehicleInfo.tags and onSuccess parses tags back into it.
     */
    JsonObject2 vehicleJson = new JsonObject2();


    UserApi signupService;
    /**
     * Shown only in edit mode while the driver record loads; set back to null once dismissed so
     * the later checks do not dismiss it twice.
     */
    ProgressDialog loadingDialog = null;
    /**
     * Opened after a signup or setup request is sent and closed by whichever callback answers that
     * request.
     */
    ProgressDialog submitDialog = null;

    DriverApp app;
    // 1: sign up a new driver, 2: edit the current driver's setup
    int mode = 1;

    /**
     * Filled once by setupCountries; country codes live in the option values, and callingCodes
     * keeps the dialling prefix at the same index.
     */
    ArrayList<OptionUtils.OptionItem> countries = null;
    ArrayList<String> callingCodes = null;

    /**
     * The character classes are lower case only, which is why submit lowercases the address before
     * matching.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$"
    );

    /**
     * Copies the loaded driver and vehicle data into the views; it runs after onSuccess has read
     * the server reply.
     */
    private void fillForm() {
        ((EditText) findViewById(R.id.pane_indysetup_firstname_edittext)).setText(driverInfo.firstName);
        ((EditText) findViewById(R.id.pane_indysetup_lastname_edittext)).setText(driverInfo.lastName);
        ((EditText) findViewById(R.id.pane_indysetup_email_edittext)).setText(driverInfo.email != null ? driverInfo.email : "");
        ((EditText) findViewById(R.id.pane_indysetup_phonenumber_edittext)).setText(driverInfo.phone);
        {
            JsonObject2 meta = driverInfo.options.getObject("meta");
            if (meta != null) {
                // Falls back to the SIM or network country when meta has no country or its code is
                // not in the list.
                if (!selectCountry(meta.optString("country", null)))
                    selectCountryFromSim();
                ((EditText) findViewById(R.id.pane_indysetup_city_edittext)).setText(meta.optString("city"));
            } else {
                selectCountryFromSim();
            }
        }
        // The vehicle section is shown for a driver with no company (companyId 0) or for one who
        // already has a vehicle.
        if (driverInfo.companyId == 0 || driverInfo.vehicleId != 0) {
            findViewById(R.id.act_driversetup_vehicle_layout).setVisibility(View.VISIBLE);

            ((EditText) findViewById(R.id.pane_vehiclesetup_callsign_edittext)).setText(vehicleInfo.callsign);
            ((EditText) findViewById(R.id.pane_vehiclesetup_cname_edittext)).setText(vehicleJson.optString("coname", ""));
            ((EditText) findViewById(R.id.pane_vehiclesetup_plate_edittext)).setText(vehicleJson.optString("plate", ""));
            {
                // The passenger capacity defaults to "4" when missing; 3 as the last argument
                // matches the selection onCreate gives this spinner.
                int n = OptionUtils.indexOf(vehicleJson.optString("capacity", "4"), OptionUtils.passengerOptions(), 3);
                passengersSpinner.setSelection(n);
            }
            {
                // Same lookup for bags, with 4 matching the bag spinner's selection in onCreate.
                int n = OptionUtils.indexOf(vehicleJson.optString("capacity_bags", "4"), OptionUtils.bagOptions(), 4);
                bagsSpinner.setSelection(n);
            }
            {
                int n = OptionUtils.indexOf(vehicleJson.optString("type", ""), vehicleTypes, 0);
                typeSpinner.setSelection(n);
            }
            {
                int n = OptionUtils.indexOf(vehicleJson.optString("color", ""), vehicleColors, 0);
                colorSpinner.setSelection(n);
            }
            {
                int min = 200;
                int max = 20000;
                // Maps the stored radius from the 200..20000 range onto 0..1 and then onto a
                // 0..100 progress, e.g. 10100 gives (10100-200)/19800 = 0.5, so progress 50.
                float f = (float) (driverOptions.hailradius - min) / (float) (max - min);
                hailSeekBar.setProgress((int) (f * 100));
            }
        } else {
            findViewById(R.id.act_driversetup_vehicle_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the code of the selected country, or "" when nothing is selected or the list failed
     * to load.
     */
    private String selectedCountryCode() {
        int n = countrySpinner.getSelectedItemPosition();
        // Guards against an invalid position (-1 when the spinner is empty) and a null list.
        if (countries != null && n >= 0 && n < countries.size()) {
            return countries.get(n).getValue();
        }
        return "";
    }

    /**
     * Mode 1 shows the create-info block and the password fields, and mode 2 shows the edit-info
     * block instead.
     */
    private void refreshLayout() {
        findViewById(R.id.act_driversetup_createinfo_layout).setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        findViewById(R.id.act_driversetup_editinfo_layout).setVisibility((mode == 2) ? View.VISIBLE : View.GONE);

        findViewById(R.id.pane_driversetup_password_layout).setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        {
            ((OptionUtils.OptionItem) typeSpinner.getSelectedItem()).getValue();
            ((OptionUtils.OptionItem) colorSpinner.getSelectedItem()).getValue();
            app.getPlaceholder();
            // always ends in a NullPointerException
            throw null;
        }
    }

    /**
     * Matches the code against option values ignoring case, so "gb" from the telephony service
     * picks the entry stored as "GB"; returns false on a null code, no list or no match, letting
     * callers fall back.
     */
    private boolean selectCountry(final String code) {
        if (code != null && countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getValue().equalsIgnoreCase(code)) {
                    countrySpinner.setSelection(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers the SIM's country and only asks the network when the SIM gives null or ""; if both
     * give nothing, selectCountry gets null and the selection stays as it was.
     */
    private void selectCountryFromSim() {
        // Asks the application context for the service, so the lookup does not depend on this
        // activity's lifetime.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String code = null;
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (code == null || code.length() == 0) {
                code = tm.getNetworkCountryIso();
            }
        }

        selectCountry(code);
    }

    /**
     * Loads the country list from a raw JSON resource the first time, then binds it to the country
     * spinner and its dialling-prefix listener.
     */
    private void setupCountries() {
        try {
            if (countries == null) {
                Resources res = getResources();
                InputStream is = res.openRawResource(R.raw.countries);
                // Sizes the buffer from available() and reads the whole resource in one read call,
                // then decodes it as UTF-8.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                JsonObject2 root = new JsonObject2(new String(buffer, Charset.forName("UTF-8")));
                is.close();

                ArrayList<String> countryCodes = new ArrayList<>();
                ArrayList<String> countryNames = new ArrayList<>();
                // callingCodes is filled in the same loop as codes and names, so index i of each
                // list refers to the same country entry.
                callingCodes = new ArrayList<>();
                JsonArray ja = root.getArray("countries");
                for (int i = 0; i < ja.length(); i++) {
                    JsonObject2 c = ja.getObject(i);
                    countryNames.add(c.getString("name"));
                    countryCodes.add(c.getString("code"));
                    callingCodes.add(c.getString("callingcode"));
                }
                // Codes become option values and names become the shown texts, the same pairing
                // the vehicle type and color lists use.
                countries = OptionUtils.createOptions(countryCodes.toArray(new String[countryCodes.size()]), countryNames.toArray(new String[countryNames.size()]));
            }

            // The spinner is looked up here rather than in onCreate, so this method must run after
            // setContentView.
            countrySpinner = (Spinner) findViewById(R.id.pane_indysetup_country_spinner);
            if (countries != null) {
                ArrayAdapter<OptionUtils.OptionItem> adapter = new ArrayAdapter<OptionUtils.OptionItem>(this, android.R.layout.simple_spinner_item, countries);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countrySpinner.setAdapter(adapter);
                // On any selection change, including ones made by selectCountry, a phone field
                // shorter than five trimmed characters is replaced by the country's prefix; e.g.
                // calling code 44 gives "+44 ", which trims to 3 characters, so choosing another
                // country replaces it again.
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int n = adapterView.getSelectedItemPosition();
                        if (callingCodes != null && n >= 0 && n < callingCodes.size()) {
                            EditText et = (EditText) findViewById(R.id.pane_indysetup_phonenumber_edittext);
                            if (et.getText().toString().trim().length() < 5) {
                                et.setText("+" + callingCodes.get(n) + " ");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            // Only a new signup that is still on the first entry gets a guessed country; in edit
            // mode fillForm picks the country once the record arrives.
            if (mode == 1 && countrySpinner.getSelectedItemPosition() == 0) {
                selectCountryFromSim();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Reads the form into driverInfo, checks it field by field, and sends either a signup or a
     * setup request; each failed check shows a toast and returns before any request is made.
     */
    private void submit() {
        try {
            driverInfo.firstName = ((EditText) findViewById(R.id.pane_indysetup_firstname_edittext)).getText().toString().trim();
            driverInfo.lastName = ((EditText) findViewById(R.id.pane_indysetup_lastname_edittext)).getText().toString().trim();
            driverInfo.email = ((EditText) findViewById(R.id.pane_indysetup_email_edittext)).getText().toString().trim();
            driverInfo.phone = ((EditText) findViewById(R.id.pane_indysetup_phonenumber_edittext)).getText().toString().trim();
            // The email is checked first, and a trimmed empty field fails the pattern.
            if (!EMAIL_PATTERN.matcher(driverInfo.email.toLowerCase()).matches()) {
                Toast.makeText(this, getResources().getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
                return;
            }
            // The country and city meta is written into driverInfo.options before the remaining
            // checks, so it is already set even when a later check returns early.
            JsonObject2 meta = new JsonObject2();
            meta.put("country", selectedCountryCode());
            String city = ((EditText) findViewById(R.id.pane_indysetup_city_edittext)).getText().toString().trim();
            meta.put("city", city);
            driverInfo.options.put("meta", meta);
            String password = null;
            // Only signup collects a password; in edit mode password stays null and is not sent.
            if (mode == 1) {
                password = ((EditText) findViewById(R.id.pane_indysetup_password_edittext)).getText().toString();
                String password2 = ((EditText) findViewById(R.id.pane_indysetup_password_repeat_edittext)).getText().toString();
                // A password needs at least 5 characters, and the repeat must equal it exactly,
                // including case and spaces, since neither is trimmed.
                if (!validateLength(password, 5, R.string.invalid_password_length)) {
                    return;
                }
                if (password.compareTo(password2) != 0) {
                    Toast.makeText(this, getResources().getString(R.string.invalid_password_match), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // City, first name and last name each need at least two characters after trimming; the
            // first failing check shows its message and stops the others.
            if (!validateLength(city, 2, R.string.invalid_city_length)
                    || !validateLength(driverInfo.firstName, 2, R.string.invalid_firstname_length)
                    || !validateLength(driverInfo.lastName, 2, R.string.invalid_lastname_length)) {
                return;
            }
            // The vehicle fields are gathered for every signup, and in edit mode only when the
            // loaded vehicle has an id.
            if (mode == 1 || vehicleInfo.vehicleId != 0) {
                vehicleInfo.callsign = ((EditText) findViewById(R.id.pane_vehiclesetup_callsign_edittext)).getText().toString().trim();
                try {
                    // Serialises driverOptions, which includes the hail radius set by the seek
                    // bar, and stores it as the "driver" object inside the user options.
                    driverInfo.options.put("driver", new JsonObject2(CommonJSONMapper.get().writeValueAsString(driverOptions)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vehicleJson.put("coname", ((EditText) findViewById(R.id.pane_vehiclesetup_cname_edittext)).getText().toString().trim());
                vehicleJson.put("plate", ((EditText) findViewById(R.id.pane_vehiclesetup_plate_edittext)).getText().toString().trim());
                vehicleJson.put("type", ((OptionUtils.OptionItem) typeSpinner.getSelectedItem()).getValue());
                vehicleJson.put("color", ((OptionUtils.OptionItem) colorSpinner.getSelectedItem()).getValue());
                vehicleJson.put("capacity", ((OptionUtils.OptionItem) passengersSpinner.getSelectedItem()).getValue());
                vehicleJson.put("capacity_bags", ((OptionUtils.OptionItem) bagsSpinner.getSelectedItem()).getValue());
                // The vehicle's extra fields travel to the server as a JSON string in tags;
                // onSuccess parses the same string back.
                vehicleInfo.tags = vehicleJson.toString();

                // The callsign and plate checks come after the values are stored, so vehicleJson
                // and tags already hold the new values even if a check fails.
                if (!validateLength(vehicleInfo.callsign, 2, R.string.invalid_callsign_length)
                        || !validateLength(vehicleJson.getString("plate"), 2, R.string.invalid_plate_length)) {
                    return;
                }
            }

            if (mode == 1) {
                signupService.signupDriver(driverInfo, vehicleInfo, password, this, null);
            } else if (mode == 2) {
                // The setup call sends the vehicle only when the driver record has a vehicle id,
                // and never a password.
                signupService.setupDriver(driverInfo, driverInfo.vehicleId != 0 ? vehicleInfo : null, null, this, null);
            }
            // The dialog is opened after the request is sent; onSuccess or mapError closes it and
            // clears the field.
            submitDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.Submitting_ppp), true);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and shows the given message when s is shorter than len; an error id of 0 fails
     * quietly. s must not be null.
     */
    private boolean validateLength(final String s, final int len, final int error) {
        if (s.length() < len) {
            if (error != 0) {
                Toast.makeText(this, getResources().getString(error), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows a message for each failed route and returns the error code unchanged.
     */
    @Override
    public int mapError(String apiRoute, Object tag, int error) {
        switch (DispatchApiRoute.fromName(apiRoute)) {
            // A failed load closes the screen, since edit mode has nothing to show without the
            // driver record.
            case GET_MYDRIVERINFO: {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                finish();
                Toast.makeText(this, getResources().getString(R.string.userservice_error_get_myuserinfo), Toast.LENGTH_SHORT).show();
                break;
            }
            case POST_DRIVERSETUP: {
                int msg = 0;
                // Only the masked high bits of the code are compared, so any code whose bits match
                // there picks the email-exists message and every other failure gets the general
                // setup message.
                if ((error & 0xfff0000) == 131072) {
                    msg = R.string.userservice_error_email_exists;
                } else {
                    msg = R.string.userservice_error_post_driversetup;
                }
                Toast.makeText(this, getResources().getString(msg), Toast.LENGTH_LONG).show();
                if (submitDialog != null) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }
                break;
            }
            case POST_DRIVERSIGNUP: {
                Toast.makeText(this, getResources().getString(R.string.userservice_error_post_driversignup), Toast.LENGTH_SHORT).show();
                if (submitDialog != null) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }
            } break;
            default:
                break;
        }
        return error;
    }

    /**
     * Routes each successful reply by its route name: a load fills the form, a setup only
     * confirms, and a signup confirms and closes the screen.
     */
    @Override
    public void onSuccess(String apiRoute, Object tag, JsonObject2 res) {
        switch (DispatchApiRoute.fromName(apiRoute)) {
            case GET_MYDRIVERINFO: {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // requireObject is used for "user", while "vehicle" below is read with
                    // getObject and checked for null, so a reply without a vehicle keeps the empty
                    // defaults.
                    driverInfo.readJson(res.requireObject("user"));
                    {
                        // The driver options are nested JSON inside the user's options; they are
                        // round-tripped through a string to become a DriverOptions instance.
                        JsonObject2 driverOptions2 = driverInfo.options.getObject("driver");
                        if (driverOptions2 != null) {
                            try {
                                driverOptions = CommonJSONMapper.get().readValue(driverOptions2.toString(), DriverOptions.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    JsonObject2 vehicle = res.getObject("vehicle");
                    if (vehicle != null) {

                        vehicleInfo.readJson(vehicle);
                        // The vehicle's extra fields are parsed from its tags string so fillForm
                        // can read the company name, plate, type, color and capacities.
                        vehicleJson = new JsonObject2(vehicleInfo.tags);
                    }
                    // Runs after driverInfo, driverOptions and vehicleJson are all updated,
                    // because fillForm reads all three.
                    fillForm();
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                break;
            }
            case POST_DRIVERSETUP: {
                Toast.makeText(this, getResources().getString(R.string.userservice_success_post_driversetup), Toast.LENGTH_SHORT).show();

                if (submitDialog != null) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }
                break;
            }
            case POST_DRIVERSIGNUP: {
                Toast.makeText(this, getResources().getString(R.string.userservice_success_post_driversignup), Toast.LENGTH_SHORT).show();
                if (submitDialog != null) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }


                // Only a new signup closes the screen on success; an edited setup stays open.
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode must be read before setupCountries, which checks it to decide whether to guess
        // the country.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("mode", 1);
        }

        app = (DriverApp) getApplicationContext();
        // The shared error toaster comes from the application object, so app must be set first.
        signupService = new UserApi(app.getErrorToaster());

        // The layout has to be set before setupCountries and every findViewById below.
        setContentView(R.layout.__unused_activity_driver_setup_base);

        setupCountries();

        vehicleImage = (ImageView) findViewById(R.id.pane_vehiclesetup_vehicle_image);

        passengersSpinner = (Spinner) findViewById(R.id.pane_vehiclesetup_passengers_spinner);
        {
            ArrayAdapter<OptionUtils.OptionItem> adapter = new ArrayAdapter<OptionUtils.OptionItem>(this, android.R.layout.simple_spinner_item, OptionUtils.passengerOptions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            passengersSpinner.setAdapter(adapter);
            // Index 3 is the starting passenger selection, and fillForm uses the same index when
            // no stored capacity matches.
            passengersSpinner.setSelection(3);
            passengersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        bagsSpinner = (Spinner) findViewById(R.id.pane_vehiclesetup_bags_spinner);
        {
            ArrayAdapter<OptionUtils.OptionItem> adapter = new ArrayAdapter<OptionUtils.OptionItem>(this, android.R.layout.simple_spinner_item, OptionUtils.bagOptions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bagsSpinner.setAdapter(adapter);
            // Index 4 is the starting bag selection, mirrored by fillForm's fallback for bags.
            bagsSpinner.setSelection(4);
            bagsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        typeSpinner = (Spinner) findViewById(R.id.pane_vehiclesetup_type_spinner);
        // Option values come from one string array and the shown texts from a parallel one, paired
        // by index.
        vehicleTypes = OptionUtils.createOptions(getResources().getStringArray(R.array.vehicle_types_values), getResources().getStringArray(R.array.vehicle_types_texts));
        {
            ArrayAdapter<OptionUtils.OptionItem> adapter = new ArrayAdapter<OptionUtils.OptionItem>(this, android.R.layout.simple_spinner_item, vehicleTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    refreshLayout();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        colorSpinner = (Spinner) findViewById(R.id.pane_vehiclesetup_color_spinner);
        vehicleColors = OptionUtils.createOptions(getResources().getStringArray(R.array.vehicle_colors_values), getResources().getStringArray(R.array.vehicle_colors_texts));
        {
            ArrayAdapter<OptionUtils.OptionItem> adapter = new ArrayAdapter<OptionUtils.OptionItem>(this, android.R.layout.simple_spinner_item, vehicleColors);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            colorSpinner.setAdapter(adapter);
            colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    refreshLayout();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        hailSeekBar = (SeekBar) findViewById(R.id.pane_vehiclesetup_haildistance_seekbar);
        hailSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                int min = 200;
                int max = 20000;

                float f = (float) i / (float) seekBar.getMax();
                driverOptions.hailradius = (int) (f * (float) max + (1.0f - f) * (float) min);
                hailText.setText(UnitFormatter.formatDistance(driverOptions.hailradius));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
        // hailText must be found before the progress is set below, because a change of progress
        // runs the listener, which writes to hailText.
        hailText = (TextView) findViewById(R.id.pane_vehiclesetup_haildistance_text);
        {
            int min = 200;
            int max = 20000;
            float f = (float) (driverOptions.hailradius - min) / (float) (max - min);
            // Multiplies by 100 to turn the fraction into a progress value.
            hailSeekBar.setProgress((int) (f * 100));
        }

        submitButton = (Button) findViewById(R.id.act_indycreate_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submit();
            }
        });

        licenseCheckBox = (CheckBox) findViewById(R.id.act_indycreate_license_button);
        // The submit button follows the checkbox, so it is enabled only while the licence box is
        // checked.
        licenseCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                submitButton.setEnabled(isChecked);
            }
        });

        findViewById(R.id.act_indycreate_license_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds the licence page address from two string resources and adds the device
                // language, e.g. "?lang=en".
                String path = getResources().getString(R.string.cyridor_url) + getResources().getString(R.string.driver_license_path) + "?lang=" + Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(path));
                startActivity(intent);
            }
        });
        // Shows the blocks for the current mode once every view is bound.
        refreshLayout();

        // Only edit mode loads existing data; the loading dialog is closed by onSuccess or
        // mapError for that route.
        if (mode == 2) {
            signupService.getMyDriverInfo(this, null);
            loadingDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.Loading_ppp), true);
        }
    }

    /**
     * Dismisses any open progress dialog so none outlives the activity's window, then clears both
     * fields before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (submitDialog != null) {
            submitDialog.dismiss();
        }
        loadingDialog = null;
        submitDialog = null;
        super.onDestroy();
    }
}
