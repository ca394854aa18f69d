/*
 * Carries an incoming pjsua2 instant message, together with the id of the account that received
 * it, across an Android Parcel. Writing stores the account id and then five message strings in a
 * fixed order, and the Parcel constructor reads them back in that same order into a new native
 * param object. Only a copy rebuilt from a Parcel deletes its native param when it is finalized.
 */
package com.pellano.ReactNativePjSip;

import android.os.Parcel;
import android.os.Parcelable;

import org.pjsip.pjsua2.OnInstantMessageParam;

public class PjSipMessage implements Parcelable {

    private final int account;

    /**
     * True only for copies rebuilt from a Parcel, which own the native param they create; a param
     * passed to the public constructor is not deleted here.
     */
    private final boolean doGC;

    private OnInstantMessageParam prm;

    public PjSipMessage(PjSipAccount account, OnInstantMessageParam prm) {
        this.account = account.getId();
        this.prm = prm;
        this.doGC = false;
    }

    @Override
    protected void finalize() throws Throwable {
        if(doGC) {
            final OnInstantMessageParam prm = this.prm;
            // The field is cleared before the native delete, so getParam can no longer return the
            // deleted object.
            this.prm = null;

            prm.delete();
        }

        super.finalize();
    }

    public OnInstantMessageParam getParam() {
        return prm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(account);
        dest.writeString(prm.getContactUri());
        dest.writeString(prm.getFromUri());
        dest.writeString(prm.getToUri());
        dest.writeString(prm.getMsgBody());
        dest.writeString(prm.getContentType());
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them: account id, contact
     * URI, from URI, to URI, body, content type.
     */
    protected PjSipMessage(Parcel in) {
        account = in.readInt();
        prm = new OnInstantMessageParam();
        prm.setContactUri(in.readString());
        prm.setFromUri(in.readString());
        prm.setToUri(in.readString());
        prm.setMsgBody(in.readString());
        prm.setContentType(in.readString());

        doGC = true;
    }

    public static final Creator<PjSipMessage> CREATOR = new Creator<PjSipMessage>() {
        @Override
        public PjSipMessage createFromParcel(Parcel in) {
            return new PjSipMessage(in);
        }

        @Override
        public PjSipMessage[] newArray(int size) {
            return new PjSipMessage[size];
        }
    };
}
