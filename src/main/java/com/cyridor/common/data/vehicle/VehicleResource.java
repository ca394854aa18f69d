/*
 * Full vehicle record holding identity and version fields, owner and company, an active flag, and
 * nested groups for model, capacity, ids, options, equipment and legal details, plus free-form
 * string properties. Every nested group is built eagerly, so a fresh instance can be filled in
 * without null checks on the groups themselves, while their string fields start null.
 */
package com.cyridor.common.data.vehicle;

import com.cyridor.common.data.payment.cardpresent.CardReaderProcessor;
import com.cyridor.common.data.payment.receipt.CompanyDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class VehicleResource {
    public int vehicle_id;
    public String res_id;
    public long ts;
    public int version;
    public int owner_id;
    public int company_id;
    /**
     * A new resource starts active with type id 0.
     */
    public boolean active =true;
    public int type_id = 0;

    public Model model = new Model();
    public Capacity capacity = new Capacity();

    public Ids ids = new Ids();
    public Options options = new Options();
    public Equipment equipment = new Equipment();
    /**
     * Free-form string key/value pairs that sit outside the fixed fields.
     */
    public HashMap<String,String> custom_props = new HashMap<String,String>();
    public Legal legal = new VehicleResource.Legal();

    public static class Model{
        public Model(){}
        public String make;
        public String model_name;
        public String color_name;
        public String color_code;
        public String chassis_type;
    }
    public static class Capacity{
        public Capacity(){}
        public int seats;
        public int luggage;
        public int wc;
    }
    public static class Equipment{
        public Equipment(){}
        public String quanetro;
        public boolean card_reader;
        /**
         * Starts at not_specified rather than null, whatever card_reader holds.
         */
        public CardReaderProcessor card_reader_processor = CardReaderProcessor.not_specified;
    }

    public static class Ids{
        public Ids(){}
        public int number;
        public String callsign;
        public String license_plate;
        public String phone_nbr;
        public String chassis_nbr;
    }
    public static class Options{
        public ArrayList<Integer> custom_tags = new ArrayList<>();
        /**
         * Kept as enum values; VehicleFlag.flagsFromSet and toSet convert it to and from a packed
         * int.
         */
        public HashSet<VehicleFlag> flags = new HashSet<>();
        /**
         * A set, so a repeated provider id is stored once; main_provider is a separate int that
         * nothing here requires to be in this set.
         */
        public HashSet<Integer> providers = new HashSet<>();
        public int main_provider;
        public int group;
        public ArrayList<String> device_ids = new ArrayList<>();
    }

    public static class Legal{
        public Legal(){}
        public VehicleCompanyDetails company_details = new VehicleCompanyDetails();
    }

    public static class VehicleCompanyDetails{
        public VehicleCompanyDetails(){}
        public CompanyDetails data = new CompanyDetails();
        /**
         * custom starts false, and data is a freshly built CompanyDetails, so it is not null on a
         * new instance.
         */
        public boolean custom = false;
    }

}
