/*
 * Holds the six contact strings of one care party and makes them Parcelable so they can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the fields in the
 * same fixed order, and Android rebuilds instances through CREATOR.
 */
package com.taltenor.apps.carexs.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact details of one care party, as shown on its profile tab. Any field may be null.
 */
public class ContactInfo implements Parcelable {

    public String name;
    public String phone;
    public String email;
    public String fax;
    public String address;
    public String website;

    public ContactInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one place but not the other shifts every later value. A null string is read back as
     * null.
     */
    protected ContactInfo(Parcel in) {
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        fax = in.readString();
        address = in.readString();
        website = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fax);
        dest.writeString(address);
        dest.writeString(website);
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
