/*
 * Holds a status value, flags, an enabled switch and a trip record, and carries them between
 * components as a Parcelable. writeToParcel writes trip, status, flags and the enabled byte, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Pulsar2030BroadCast implements Parcelable
{

    private int status;
    private int flags;

    private boolean enabled;
    /**
     * Non-null for new instances, while a parceled copy gets whatever readParcelable returns.
     */
    private Pulsar2030Trip trip=new Pulsar2030Trip();

    public Pulsar2030BroadCast()
    {
    }

    public int getStatus()
    {
        return status;
    }

    public Pulsar2030Trip getTrip()
    {
        return trip;
    }

    public void setEnabled(boolean e)
    {
        enabled=e;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }




    public static final Creator<Pulsar2030BroadCast> CREATOR = new Creator<Pulsar2030BroadCast>() {
        @Override
        public Pulsar2030BroadCast createFromParcel(Parcel in) {
            return new Pulsar2030BroadCast(in);
        }

        @Override
        public Pulsar2030BroadCast[] newArray(int size) {
            return new Pulsar2030BroadCast[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(trip,flags);
        dest.writeInt(status);
        // this.flags is the stored field; the flags parameter is the Parcel write flag, passed on
        // to the trip.
        dest.writeInt(this.flags);
        // The switch travels as a byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }


    protected Pulsar2030BroadCast(Parcel p)
    {
        trip = (Pulsar2030Trip)p.readParcelable(Pulsar2030Trip.class.getClassLoader());
        status = p.readInt();
        flags =p.readInt();
        enabled = p.readByte()!=0;
    }

}
