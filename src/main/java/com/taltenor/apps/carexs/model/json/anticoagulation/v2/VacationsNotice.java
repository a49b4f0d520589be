/*
 * Wraps a CompoundNotice of NoticeV2PlannedVacation entries and fixes its type to PLANNED_VACATION
 * in both the no-argument and the parcel constructor. On the parcel path the superclass reads its
 * own part first, then the vacation array is read and handed to setCompoundNotices.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class VacationsNotice extends CompoundNotice<NoticeV2PlannedVacation> {

    public static final Parcelable.Creator<VacationsNotice> CREATOR = new Parcelable.Creator<VacationsNotice>() {
        @Override
        public VacationsNotice createFromParcel(Parcel source) {
            return new VacationsNotice(source);
        }

        @Override
        public VacationsNotice[] newArray(int size) {
            return new VacationsNotice[size];
        }
    };

    public VacationsNotice() {
        super();
        type = Type.PLANNED_VACATION;
    }

    private VacationsNotice(Parcel source) {
        super(source);
        type = Type.PLANNED_VACATION;
        // This read comes after super(source), so in the parcel the array must sit right after
        // whatever the superclass constructor consumed.
        NoticeV2PlannedVacation[]  vacations = source.createTypedArray(NoticeV2PlannedVacation.CREATOR);
        setCompoundNotices(vacations);
    }

    public VacationsNotice(CompoundNotice<NoticeV2PlannedVacation> other) {
        super(other);
    }
}
