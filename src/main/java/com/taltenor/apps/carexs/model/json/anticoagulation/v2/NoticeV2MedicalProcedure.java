/*
 * Describes a medical procedure notice made of a date, who performs it, the procedure and
 * instructions, and parcels these after the base NoticeV2 fields. The Performer enum goes into the
 * parcel as its ordinal, with -1 standing for null. It is rebuilt by indexing Performer.values(),
 * so the order of the enum's constants is part of the parcel format. For example, DENTIST is
 * written as 2 and read back as values()[2].
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

import org.joda.time.LocalDate;

public class NoticeV2MedicalProcedure extends NoticeV2 {
    public static final Creator<NoticeV2MedicalProcedure> CREATOR = new Creator<NoticeV2MedicalProcedure>() {
        @Override
        public NoticeV2MedicalProcedure createFromParcel(Parcel in) {
            return new NoticeV2MedicalProcedure(in);
        }

        @Override
        public NoticeV2MedicalProcedure[] newArray(int size) {
            return new NoticeV2MedicalProcedure[size];
        }
    };

    private LocalDate date;

    private Performer performer;

    private String procedure;

    private String instructions;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2MedicalProcedure() {
        type = Type.MEDICAL_PROCEDURE;
    }

    protected NoticeV2MedicalProcedure(Parcel in) {
        super(in);
        // The date may be null, because writeSerializable and readSerializable pass null through.
        date = (LocalDate) in.readSerializable();
        // -1 marks a missing performer
        final int pIndex = in.readInt();
        performer = pIndex == -1 ? null : Performer.values()[pIndex];
        procedure = in.readString();
        instructions = in.readString();
    }

    /**
     * The date and performer are shared instead of copied, because Joda LocalDate and enum
     * constants are immutable.
     */
    public NoticeV2MedicalProcedure(NoticeV2MedicalProcedure other) {
        type = other.type;
        date = other.date;
        performer = other.performer;
        procedure = other.procedure;
        instructions = other.instructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getInstructions() {
        return instructions;
    }

    public Performer getPerformer() {
        return performer;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setPerformer(Performer performer) {
        this.performer = performer;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(date);
        // The -1 sentinel here must match the check in the parcel constructor.
        dest.writeInt(performer == null ? -1 : performer.ordinal());
        dest.writeString(procedure);
        dest.writeString(instructions);
    }

    /**
     * Each constant's ordinal is what gets parcelled, so writer and reader need the same constant
     * order.
     */
    public enum Performer {
        GENERAL_PRACTITIONER, SPECIALIST, DENTIST
    }
}
