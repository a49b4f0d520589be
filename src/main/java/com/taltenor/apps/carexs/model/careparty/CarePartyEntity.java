/*
 * Holds a care party's contact details and passes them between Android components as a Parcelable.
 * The constructor fixes id, name and type, and the setters fill in phone, email, fax, address and
 * website afterwards, so those start as null. writeToParcel and the Parcel constructor must keep
 * the same field order for a round trip to rebuild the same object. Equality and hashing use id
 * and the text fields but not the type.
 */
package com.taltenor.apps.carexs.model.careparty;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Care Party.
 */
public class CarePartyEntity implements Parcelable {

    /**
     * Kinds of care party; the ordinal is what goes into a parcel, so reordering or inserting
     * constants changes which constant an already written ordinal decodes to.
     */
    public enum CarePartyType {
        CARE_TEAM,
        CARE_PROVIDER,
        GENERAL_PRACTICE,
        PHARMACY,
        THROMBOSIS_SERVICE,
        UNKNOWN_CARE_PARTY_TYPE

    }

    private String id;
    private String name;
    private String phone;
    private String email;
    private String fax;
    private String address;
    private String website;
    /**
     * May be null; the parcel stores a null type as -1.
     */
    private CarePartyType type;

    /**
     * Contact fields stay null here and are filled by the setters.
     */
    public CarePartyEntity(final String id, final String name, final CarePartyType carePartyType) {
        this.id = id;
        this.name = name;
        type = carePartyType;
    }

    /**
     * Reads seven strings and then the type ordinal, in exactly the order writeToParcel writes
     * them; for example an int of 3 gives PHARMACY and -1 gives a null type.
     */
    protected CarePartyEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.fax = in.readString();
        this.address = in.readString();
        this.website = in.readString();

        final int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CarePartyEntity.CarePartyType.values()[tmpType];
    }

    public static final Creator<CarePartyEntity> CREATOR = new Creator<CarePartyEntity>() {
        @Override
        public CarePartyEntity createFromParcel(Parcel in) {
            return new CarePartyEntity(in);
        }

        @Override
        public CarePartyEntity[] newArray(int size) {
            return new CarePartyEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(final String fax) {
        this.fax = fax;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public CarePartyType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fax);
        dest.writeString(address);
        dest.writeString(website);

        // -1 marks a null type, since real ordinals start at 0.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    @Override
    public boolean equals(final Object o) {

        boolean retval = true;
        if (this == o) {
            retval = true;
        } else if (o == null || getClass() != o.getClass()) {
            retval = false;
        } else {

            final CarePartyEntity that = (CarePartyEntity) o;

            // Type is left out of the comparison, so two entities that differ only in type are
            // equal; id is dereferenced directly and must be non-null.
            retval = id.equals(that.id) &&
                    (name !=null ? name.equals(that.name) : that.name == null) &&
                    (phone !=null ? phone.equals(that.phone) : that.phone == null) &&
                    (email !=null ? email.equals(that.email) : that.email == null) &&
                    (fax !=null ? fax.equals(that.fax) : that.fax == null) &&
                    (address !=null ? address.equals(that.address) : that.address == null) &&
                    (website !=null ? website.equals(that.website) : that.website == null);
        }

        return retval;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals with the usual 31 multiplier, so equal objects get
        // equal hashes; a null field adds 0, and id must be non-null.
        int result = id.hashCode();
        result = 31 * result + (name !=null ? name.hashCode() : 0);
        result = 31 * result + (phone !=null ? phone.hashCode() : 0);
        result = 31 * result + (email !=null ? email.hashCode() : 0);
        result = 31 * result + (fax !=null ? fax.hashCode() : 0);
        result = 31 * result + (address !=null ? address.hashCode() : 0);
        result = 31 * result + (website !=null ? website.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {

        final StringBuilder buffer = new StringBuilder();

        // Prints every field except type; a null field shows as null inside the quotes.
        buffer.append("CarePartyEntity{");
        buffer.append("id='").append(id).append('\'');
        buffer.append(", name='").append(name).append('\'');
        buffer.append(", phone='").append(phone).append('\'');
        buffer.append(", email='").append(email).append('\'');
        buffer.append(", fax='").append(fax).append('\'');
        buffer.append(", address='").append(address).append('\'');
        buffer.append(", website='").append(website).append('\'');
        buffer.append('}');

        return buffer.toString();
    }

}
