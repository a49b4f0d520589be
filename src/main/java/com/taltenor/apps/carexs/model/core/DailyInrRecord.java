/*
 * Groups the treatment notices and INR lab values that belong to one calendar day and carries them
 * between Android components as a Parcelable. The day is fixed at construction, either given
 * directly or taken from a treatment notice's first history entry, while both lists stay mutable
 * through their getters. Parcel reading in the protected constructor mirrors writeToParcel field
 * by field, so the two must change together.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Daily record of treatment notices and INR lab values
 *
 */
public class DailyInrRecord implements Parcelable {

    private final LocalDate day;
    private ArrayList<TreatmentNoticeV2> treatmentNotices;
    private ArrayList<INRLabValue> inrLabValues;

    /**
     * Reads fields in the exact order writeToParcel writes them: the day, then the notices through
     * readList into a fresh list, then the lab values through the INRLabValue creator.
     */
    protected DailyInrRecord(Parcel in) {
        day = (LocalDate) in.readSerializable();
        treatmentNotices = new ArrayList<>();
        in.readList(treatmentNotices, TreatmentNoticeV2.class.getClassLoader());
        inrLabValues = in.createTypedArrayList(INRLabValue.CREATOR);
    }


    public DailyInrRecord(LocalDate day) {
        this.day = day;
        inrLabValues = new ArrayList<>();
        treatmentNotices = new ArrayList<>();
    }

    /**
     * Either argument may be null; a null one leaves its list empty rather than holding a null
     * element, which keeps isEmpty meaningful.
     */
    public DailyInrRecord(LocalDate day, TreatmentNoticeV2 treatmentNotice, INRLabValue inrLabValue) {
        this.day = day;
        this.inrLabValues = new ArrayList<>();
        if (inrLabValue != null) {
            this.inrLabValues.add(inrLabValue);
        }
        this.treatmentNotices = new ArrayList<>();
        if (treatmentNotice != null) {
            this.treatmentNotices.add(treatmentNotice);
        }
    }

    /**
     * True only when both lists are empty; a record with one notice and no lab values is not
     * empty.
     */
    public boolean isEmpty() {
        return ((inrLabValues.size() == 0) && (treatmentNotices.size() == 0));
    }


    public LocalDate getDay() {
        return day;
    }

    /**
     * Returns the backing list itself, so callers that add to it change this record.
     */
    public ArrayList<TreatmentNoticeV2> getTreatmentNotices() {
        return treatmentNotices;
    }

    public ArrayList<INRLabValue> getInrLabValues() {
        return inrLabValues;
    }

    /**
     * Takes the day from the timestamp of the first history entry; throws if the notice or its
     * history is null, or if the history array is empty.
     */
    public DailyInrRecord(TreatmentNoticeV2 treatmentNotice) {
        this.day = treatmentNotice.getHistory()[0].getTimestamp().getDateTime().toLocalDate();
        this.treatmentNotices = new ArrayList<>();
        this.treatmentNotices.add(treatmentNotice);
        inrLabValues = new ArrayList<>();
      }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");

        sb
                .append("day=")
                .append(day);
        sb
                .append(", treatmentNotices.count:")
                .append(treatmentNotices.size());
        sb
                .append(", inrLabValues.count:")
                .append(inrLabValues.size());

        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(day);
        dest.writeList(treatmentNotices);
        dest.writeTypedList(inrLabValues);
    }

    public static final Creator<DailyInrRecord> CREATOR = new Creator<DailyInrRecord>() {
        @Override
        public DailyInrRecord createFromParcel(Parcel in) {
            return new DailyInrRecord(in);
        }

        @Override
        public DailyInrRecord[] newArray(int size) {
            return new DailyInrRecord[size];
        }
    };
}
