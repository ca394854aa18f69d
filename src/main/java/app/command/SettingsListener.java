/*
 * Applies driver preference values to global settings. At construction it registers for preference
 * changes and applies the current units and printer type. On each later change it updates the unit
 * system, refreshes the job controller, or resets the default receipt format, depending on which
 * key changed. Changes to any other key are ignored.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.geo.UnitFormatter;
import app.receipt.ReceiptSettings;
import com.cyridor.driver.app.DriverApp;
import meter.units.UnitSystem;
import printer.Printer;

public class SettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public static enum PrefKey
    {
        PREF_MAIN_KEY_UNITS,
        PREF_MAIN_KEY_QUANETRO,
        PREF_MAIN_KEY_QUANETRO_DEVICE_ADDRESS,
        PREF_MAIN_KEY_INAPP_QUANETRO_MODE,
        pref_main_printer_type,
        PREF_MAIN_KEY_QUANETRO_START_EVENT;

        /**
         * Stored keys are the lowercase constant names, so PREF_MAIN_KEY_UNITS is read as
         * "pref_main_key_units".
         */
        @Override
        public String toString()
        {
            return name().toLowerCase();
        }
    }


    @SuppressWarnings("deprecation")
    public SettingsListener(Context context)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences( context );
        p.registerOnSharedPreferenceChangeListener( this );
        // Current values are applied here because the listener fires only on later changes; a
        // missing units value falls back to metric.
        UnitFormatter.setUnitSystemByName( p.getString( PrefKey.PREF_MAIN_KEY_UNITS.toString(), UnitSystem.METRIC.toString() ) );
        ReceiptSettings.setDefaultFormat( readPrinterType( p ) );
    }


    Printer.PrinterType readPrinterType(SharedPreferences p)
    {
        // A missing setting is looked up as "NONE"; any name that valueOf rejects yields null
        // instead of an exception, and that null is passed on as the default format.
        String name = p.getString( PrefKey.pref_main_printer_type.toString(), "NONE" );
        try {
            return Printer.PrinterType.valueOf( name );
        }
        catch(Exception ex) {
            return null;
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key)
    {
        if(PrefKey.PREF_MAIN_KEY_UNITS.toString().equals( key )) {
            UnitFormatter.setUnitSystemByName( p.getString( key, UnitSystem.METRIC.toString() ) );
        }
        else if(PrefKey.PREF_MAIN_KEY_QUANETRO.toString().equals( key )
            || PrefKey.PREF_MAIN_KEY_QUANETRO_DEVICE_ADDRESS.toString().equals( key )) {
            // A change to the quanetro or its device address reloads the tariffs.
            DriverApp.getInstance().getJobController().refresh();
        }
        else if(PrefKey.pref_main_printer_type.toString().equals( key )) {
            ReceiptSettings.setDefaultFormat( readPrinterType( p ) );
        }
    }

}
