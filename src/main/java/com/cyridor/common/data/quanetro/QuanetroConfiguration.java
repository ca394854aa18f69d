/*
 * Mutable configuration tree with a mode string defaulting to "in_app", an Options block holding
 * tariff and pre-charge switches, a start action and nested in-app radius and filter settings, and
 * a tariff_options reference that stays null until assigned.
 */
package com.cyridor.common.data.quanetro;

import com.cyridor.common.data.tariff.TariffOptions;

public class QuanetroConfiguration {
    public String mode = "in_app";
    public Options options = new Options();
    public TariffOptions tariff_options;

    public static class Options {
        public boolean force_tariff = true;
        public boolean pre_charge = true;

        /**
         * Defaults to STREET_PICK; the enum offers four choices, including USER_OPTION.
         */
        public QuanetroStartAction external_meter_start = QuanetroStartAction.STREET_PICK;
        public InAppOptions in_app = new InAppOptions();
    }

    public static class InAppOptions {
        public float min_radius = 50;
        public boolean filter_enabled = true;
    }

    public enum QuanetroStartAction{
        NOTHING,
        STREET_PICK,
        GO_AWAY,
        USER_OPTION
    }
}
