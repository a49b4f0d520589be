/*
 * Holds the medication entries of one group at one time of day, with a separately set count and an
 * approval flag. Slots can be parcelled and are equal when time and group match. The entries list
 * and count play no part in equality.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.core.MedicationEntry.MedicationGroupType;

import java.util.ArrayList;

import org.joda.time.LocalTime;

/**
 * <p>
 *     Holds a group of medication entries for a time of day.
 * </p>
 *
 * <p>
 *     A {@code TimeSlot} combines within one group:
 *     <ul>
 *         <li>a specific {@link org.joda.time.LocalTime time of day};</li>
 *         <li>a given <i>medication</i> group
 *             <ul>
 *                 <li>{@code GDS};</li>
 *                 <li>{@code medication in loose delivery format}</li>
 *                 <li>{@code medication given <i>if needed</i>}</li>
 *             </ul>
 *         </li>
 *         <li>a collection of {@link MedicationEntry}s</li>
 *     </ul>
 * </p>
 */
public class TimeSlot implements Parcelable {

	public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
		@Override
		public TimeSlot createFromParcel(Parcel in) {
			return new TimeSlot(in);
		}

		@Override
		public TimeSlot[] newArray(int size) {
			return new TimeSlot[size];
		}
	};
	private final LocalTime time;
	private final MedicationGroupType group;
	private ArrayList<MedicationEntry> medications;
	/**
	 * Set only through setCount and not derived from the medications list; TimeRow sums it.
	 */
	private int count;
	private boolean approved;
	private boolean risk;

	/**
	 * Reads in writeToParcel's order: time, group ordinal, entries, count, then the risk and
	 * approved bytes.
	 */
	protected TimeSlot(Parcel in) {
		time = (LocalTime) in.readSerializable();

		int groupOrd = in.readInt();
		group = MedicationGroupType.values()[groupOrd];

		medications = new ArrayList<MedicationEntry>();
		// Entries are read with the MedicationEntry class loader into the freshly created list.
		in.readList(medications, MedicationEntry.class.getClassLoader());

		count = in.readInt();
		risk = in.readByte() != 0;
		approved = in.readByte() != 0;
	}

	/**
	 * Gives a slot with no time and no entries; count, risk and approved start at their defaults.
	 */
	public TimeSlot(MedicationGroupType group) {
		this.time = null;
		this.group = group;
		this.medications = new ArrayList<MedicationEntry>();
	}

	/**
	 * Starts the slot with a single entry. Further entries are added through getMedications.
	 */
	public TimeSlot(LocalTime time, MedicationGroupType group, MedicationEntry medicationProxyImpl) {
		this.time = time;
		this.group = group;
		this.medications = new ArrayList<MedicationEntry>();
		this.medications.add(medicationProxyImpl);
	}

	public LocalTime getTime() {
		return time;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public MedicationGroupType getGroup() {
		return group;
	}

	public ArrayList<MedicationEntry> getMedications() {
		return medications;
	}

	public int getCount() {
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TimeSlot timeSlot = (TimeSlot) o;

		// True when both times are null or equal and the groups match.
		return ! (time != null ? !time.equals(timeSlot.time) : timeSlot.time != null)
						&& group == timeSlot.group;
	}

	@Override
	public int hashCode() {
		// A null time hashes as 0, matching equals, which treats two null times as equal.
		int result = time != null ? time.hashCode() : 0;
		result = 31 * result + group.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "medicationTime=" + time + ", group=" + group + ", medicationList: " + medications.size();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(time);
		dest.writeInt(group.ordinal());
		dest.writeList(medications);
		dest.writeInt(count);
		// Risk is written before approved, the same order the Parcel constructor reads them.
		dest.writeByte((byte) (risk ? 1 : 0));
		dest.writeByte((byte) (approved ? 1: 0));
	}
}
