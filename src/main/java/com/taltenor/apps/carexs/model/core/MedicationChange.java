/*
 * Describes a start, dosage change or stop of a medication effective on a date, and can be
 * parcelled between Android components and sorted. compareChange orders changes newest date first
 * and then by name. equals and hashCode identify a change by id, change type and effective date.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class MedicationChange implements Parcelable, Comparable {

	public static final Creator<MedicationChange> CREATOR = new Creator<MedicationChange>() {
		@Override
		public MedicationChange createFromParcel(Parcel in) {
			return new MedicationChange(in);
		}

		@Override
		public MedicationChange[] newArray(int size) {
			return new MedicationChange[size];
		}
	};
	private final String idValue;
	private final String name;
	private final ChangeType changeType;
	private final LocalDate effectiveDate;
	/**
	 * The only field outside the constructor arguments. It defaults to false and is changed
	 * through setRiskMedication.
	 */
	private boolean riskMedication;

	/**
	 * Mirrors writeToParcel field for field: id, name, change type ordinal, date, and the risk
	 * flag as one byte.
	 */
	protected MedicationChange(Parcel in) {
		idValue = in.readString();
		name = in.readString();
		int changeOrd = in.readInt();
		changeType = ChangeType.values()[changeOrd];
		effectiveDate = (LocalDate) in.readSerializable();
		riskMedication = in.readByte() != 0;
	}

	public MedicationChange(String idValue, String name, ChangeType changeType, LocalDate effectiveDate) {
		this.idValue = idValue;
		this.name = name;
		this.changeType = changeType;
		this.effectiveDate = effectiveDate;
	}

	/**
	 * Compares rhs's date to this one's, reversing the natural order so later dates come first.
	 * For example, a change effective one day later than this one sorts before it, giving a
	 * negative result. Equal dates fall back to ascending name order. Dates and names must be
	 * non-null.
	 */
	public int compareChange(MedicationChange rhs) {
		int result;

		if (this == rhs) {
			result = 0;
		} else {
			result = rhs.getEffectiveDate().compareTo(this.getEffectiveDate());
			if (result == 0) {
				result = this.getName().compareTo(rhs.getName());
			}
		}

		return result;
	}

	public String getName() {
		return name;
	}

	public void setRiskMedication(boolean riskMedication) {
		this.riskMedication = riskMedication;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public LocalDate getEffectiveDate() {
		return effectiveDate;
	}

	@Override
	public int compareTo(Object o) {
		// Casts to MedicationChange, so comparing against any other type throws
		// ClassCastException.
		return compareChange((MedicationChange)o);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MedicationChange that = (MedicationChange) o;

		// Name and risk flag are not part of equality, so two changes that differ only in those
		// are equal.
		return idValue.equals(that.idValue)
				&& changeType == that.changeType
				&& effectiveDate.equals(that.effectiveDate);
	}

	@Override
	public int hashCode() {
		int result = idValue.hashCode();
		result = 31 * result + changeType.hashCode();
		result = 31 * result + effectiveDate.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		sb.append("idValue='").append(idValue).append('\'');
		sb.append(", name='").append(name).append('\'');
		if (riskMedication) {
			sb.append(", isRiskMedication");
		}
		sb.append(", effectiveDate=").append(effectiveDate);
		sb.append(", type=").append(changeType);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idValue);
		dest.writeString(name);
		dest.writeInt(changeType.ordinal());
		dest.writeSerializable(effectiveDate);
		dest.writeByte((byte) (riskMedication ? 1 : 0));
	}

	public enum ChangeType {
		MEDICATION_CHANGE_START,
		MEDICATION_CHANGE_DOSAGE,
		MEDICATION_CHANGE_STOP
	}
}
