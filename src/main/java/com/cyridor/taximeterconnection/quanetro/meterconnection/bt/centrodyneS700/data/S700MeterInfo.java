/*
 * Collects meter identity data. parseRecord takes the version and customer id strings from raw
 * records, callers set the cab and driver ids, and eight ints hold values such as serial number,
 * run number and sizes. parseRecord fills either the details or the version depending on record
 * length, so a full description needs both kinds of record. The Parcel form writes the three
 * strings, the driver id and then the eight ints, and the Parcel constructor reads them back in
 * that order.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data;

import android.os.Parcel;
import android.os.Parcelable;

import protocol.S600Codec;

/**
 * This Class contains all the Meter Info
 */
public class S700MeterInfo implements Parcelable{

    private static final String[] labels = {
            "Serial Number", "Run Number", "Micro Size",
            "Eprom Size",    "Fram Size",  "Hard Rev",
            "Device Id",     "SPM Version"
    };

    private String version;

    private String customerId;

    private String cabId;

    private long driverId;

    private int[] values;

    public S700MeterInfo(){

        // Strings stay null and ints zero until parseRecord or the setters fill them; toString
        // prints "null" for any unset string.
        values = new int[8];
    }


    public int getDeviceId() {
        return values[6];
    }

    public long getDriverId() {
        return driverId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSerialNumber() {
        return values[0];
    }

    public String getVersion(){
        return version;
    }

    // Records longer than 26 bytes carry the meter details, shorter ones only the version
    public void parseRecord(byte[] record){
        // Null records and records under 25 bytes are ignored and leave every field unchanged;
        // records of 25 or 26 bytes take the version branch.
        if(record == null || record.length < 25)
            return;
        if(record.length > 26){
            customerId = S600Codec.readString(record, 5,10);
            values[0] = S600Codec.parseNumber(record, 0, 5);
            values[1] = S600Codec.parseNumber(record, 15, 4);
            for(int i = 2, j = 19; i < 6; i ++, j ++)
                values[i] = record[j];
            // Two bytes combine big-endian into 0 to 65535, and masking stops sign extension. For
            // example, bytes 0x01 and 0xF4 give 256 + 244 = 500.
            values[6] = ((record[23] << 8) & 0xFF00) | (record[24] & 0xFF);
            values[7] = ((record[25] << 8) & 0xFF00) | (record[26] & 0xFF);
        }else{
            version = S600Codec.readString(record, 5,9);
        }
    }

    public void setCabId(String cabId){
        this.cabId = cabId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String toString(){
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("METER INFO");
        sb.append(lineSeparator);
        sb.append("Version: "+ version);
        sb.append(lineSeparator);
        sb.append("Customer Id: "+ customerId);
        sb.append(lineSeparator);
        sb.append("Cab Id: "+ cabId);
        sb.append(lineSeparator);
        sb.append("Driver Id: "+ driverId);
        sb.append(lineSeparator);
        for(int i=0; i < values.length; i ++){
            sb.append(labels[i]+": "+values[i]);
            sb.append(lineSeparator);
        }
        return sb.toString();

    }

    public static final Creator<S700MeterInfo> CREATOR = new Creator<S700MeterInfo>() {
        public S700MeterInfo createFromParcel(Parcel in) {
            return new S700MeterInfo(in);
        }

        public S700MeterInfo[] newArray(int size) {
            return new S700MeterInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(customerId);
        dest.writeString(cabId);
        dest.writeLong(driverId);
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }

    }

    public S700MeterInfo(Parcel source) {
        version = source.readString();
        customerId = source.readString();
        cabId = source.readString();
        driverId = source.readLong();
        values = new int[8];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }

    }
}
