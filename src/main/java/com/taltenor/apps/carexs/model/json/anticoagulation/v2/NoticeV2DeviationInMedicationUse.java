/*
 * Models a notice that lists deviations in medication use, each a date with an optional amount,
 * and carries it through Android parcels and deep copies. writeToParcel writes the base NoticeV2
 * fields through super and then the typed deviation array. The parcel constructor reads them back
 * in that same order, so the two must change together. Each nested Deviation parcels its date as a
 * serializable object and then its amount as a float.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class NoticeV2DeviationInMedicationUse extends NoticeV2 {
    /**
     * Android calls this CREATOR to rebuild the notice from a parcel, and it hands the work to the
     * protected parcel constructor.
     */
    public static final Creator<NoticeV2DeviationInMedicationUse> CREATOR = new Creator<NoticeV2DeviationInMedicationUse>() {
        @Override
        public NoticeV2DeviationInMedicationUse createFromParcel(Parcel in) {
            return new NoticeV2DeviationInMedicationUse(in);
        }

        @Override
        public NoticeV2DeviationInMedicationUse[] newArray(int size) {
            return new NoticeV2DeviationInMedicationUse[size];
        }
    };

    private Deviation[] deviations;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2DeviationInMedicationUse() {
        type = Type.DEVIATION_IN_MEDICATION_USE;
    }

    protected NoticeV2DeviationInMedicationUse(Parcel in) {
        super(in);
        // createTypedArray returns null when a null array was written, so a notice without
        // deviations is still null after a parcel round trip.
        deviations = in.createTypedArray(Deviation.CREATOR);
    }

    /**
     * Copies the type and a deep copy of the deviations, duplicating each entry through
     * Deviation's copy constructor, so setters called on the copy's entries leave the original's
     * entries alone. A null array stays null.
     */
    public NoticeV2DeviationInMedicationUse(NoticeV2DeviationInMedicationUse other) {
        type = other.type;
        if (other.deviations != null) {
            deviations = new Deviation[other.deviations.length];
            for (int i = 0; i < other.deviations.length; i++) {
                deviations[i] = new Deviation(other.deviations[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Deviation[] getDeviations() {
        return deviations;
    }

    /**
     * An empty array counts as having no deviations, the same as a null one.
     */
    public boolean hasDeviations() {
        return getDeviations() != null && getDeviations().length > 0;
    }

    public void setDeviations(Deviation[] deviations) {
        this.deviations = deviations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(deviations, flags);
    }

    public static class Deviation implements Parcelable {
        public static final Creator<Deviation> CREATOR = new Creator<Deviation>() {
            @Override
            public Deviation createFromParcel(Parcel in) {
                return new Deviation(in);
            }

            @Override
            public Deviation[] newArray(int size) {
                return new Deviation[size];
            }
        };
        /**
         * Matches the -1 that amount starts at, so a Deviation whose amount was never set reports
         * NO_AMOUNT from getAmount.
         */
        public static final int NO_AMOUNT = -1;
        private LocalDate date;

        private float amount = -1f;

        public Deviation() {
        }

        /**
         * Reads the date and then the amount, the same order writeToParcel writes them.
         */
        Deviation(Parcel in) {
            date = (LocalDate) in.readSerializable();
            amount = in.readFloat();
        }

        Deviation(Deviation other) {
            date = other.date;
            amount = other.amount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public float getAmount() {
            return amount;
        }

        public LocalDate getDate() {
            return date;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public void setDate(LocalDate date) {
            this.date = date;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("date=").append(date);
            sb.append(", amount=").append(amount);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeSerializable also accepts a null date, which readSerializable gives back as
            // null.
            dest.writeSerializable(date);
            dest.writeFloat(amount);
        }
    }
}
