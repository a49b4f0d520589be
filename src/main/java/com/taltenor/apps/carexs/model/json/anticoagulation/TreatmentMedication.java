/*
 * Pairs a string id with a NamePair name and parcels them in that order: first the id as a string,
 * then the name as a nested Parcelable read back with NamePair's class loader. toString renders
 * both fields.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.NamePair;

public class TreatmentMedication implements Parcelable {
    public static final Parcelable.Creator<TreatmentMedication> CREATOR
            = new Parcelable.Creator<TreatmentMedication>() {
        @Override
        public TreatmentMedication createFromParcel(Parcel source) {
            return new TreatmentMedication(source);
        }

        @Override
        public TreatmentMedication[] newArray(int size) {
            return new TreatmentMedication[size];
        }
    };
    private String id;
    private NamePair name;

    public TreatmentMedication() {

    }

    /**
     * Must read the id and then the name, mirroring writeToParcel.
     */
    protected TreatmentMedication(Parcel in) {
        this.id = in.readString();
        this.name = in.readParcelable(NamePair.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public NamePair getName() {
        return name;
    }

    /**
     * @param id - the id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @param name - the name
     */
    public void setName(final NamePair name) {
        this.name = name;
    }

    /**
     * The id is quoted and the name uses NamePair's own toString, so an id of "7" with a null name
     * gives {id='7', name=null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name=").append(name);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.name, flags);
    }
}
