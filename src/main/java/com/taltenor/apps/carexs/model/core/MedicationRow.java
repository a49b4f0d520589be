/*
 * Represents one medication advice in one group as a list of time cells kept in time-of-day order,
 * each cell holding that time's doses per day. getOrAddSubRow finds or creates cells so the list
 * stays sorted. Rows can be parcelled and compare equal by advice id and group alone.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.joda.time.LocalTime;

/**
 * <p>
 * A {@code MedicationRow} holds the {@link TimeCell}s of one medication advice within a medication group,
 * ordered by {@link org.joda.time.LocalTime time of the day}.
 * </p>
 */
public class MedicationRow implements Parcelable {

	public static final Creator<MedicationRow> CREATOR = new Creator<MedicationRow>() {
		@Override
		public MedicationRow createFromParcel(Parcel in) {
			return new MedicationRow(in);
		}

		@Override
		public MedicationRow[] newArray(int size) {
			return new MedicationRow[size];
		}
	};
	private final String adviceId;
	private final MedicationEntry.MedicationGroupType group;
	private final String name;
	private final boolean required;
	private final ArrayList<TimeCell> subRows;
	/**
	 * Starts true for new rows; the Parcel constructor overwrites it with the stored flag.
	 */
	private boolean active = true;

	protected MedicationRow(Parcel in) {
		adviceId = in.readString();
		int groupOrd = in.readInt();
		group = MedicationEntry.MedicationGroupType.values()[groupOrd];
		name = in.readString();
		required = in.readByte() != 0;
		subRows = in.createTypedArrayList(TimeCell.CREATOR);
		active = in.readByte() != 0;
	}

	public MedicationRow(String adviceId, MedicationEntry.MedicationGroupType group, String name, boolean required) {
		this.adviceId = adviceId;
		this.group = group;
		this.name = name;
		this.required = required;
		subRows = new ArrayList<>();
	}

	public MedicationEntry.MedicationGroupType getGroup() {
		return group;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public ArrayList<TimeCell> getSubRows() {
		return subRows;
	}

	/**
	 * The dosesPerDay argument only sizes a newly created cell; an existing cell is returned as it
	 * was.
	 */
	public TimeCell getOrAddSubRow(LocalTime time, int dosesPerDay) {

		if (time == null) {
			// the last TimeCell is reused when it has no time either
			if (subRows.size() > 0) {
				TimeCell cell = subRows.get(subRows.size() -1);
				if (cell.getTime() == null) {
					return cell;
				}
			}
			TimeCell subRow = new TimeCell(null, dosesPerDay);
			subRows.add(subRow);
			return subRow;
		}

		// Defaults to appending at the end when no later time is found.
		int index = subRows.size();
		TimeCell subRow;

		// Cells without a time are skipped. The first cell later than time gives the insertion
		// point, and an equal time returns that cell. With cells at 08:00, 12:00 and 18:00, a call
		// for 12:00 returns the middle cell, while 10:00 is inserted at index 1.
		for (int i = 0; i < subRows.size(); i++) {
			subRow = subRows.get(i);

			if (subRow.getTime() == null) {
				continue;
			}

			if (subRow.getTime().isAfter(time)) {
				index = i;
				break;
			}

			if (subRow.getTime().isEqual(time)) {
				return subRow;
			}
		}

		subRow = new TimeCell(time, dosesPerDay);
		subRows.add(index, subRow);
		return subRow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MedicationRow that = (MedicationRow) o;
		// Name, required, active and the cells do not affect equality or hashCode.
		return adviceId.equals(that.adviceId) && group == that.group;
	}

	@Override
	public int hashCode() {
		int result = adviceId.hashCode();
		result = 31 * result + group.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("group=").append(group);
		sb.append(", name='").append(name).append('\'');
		sb.append(", medicationAdviceId='").append(adviceId).append('\'');
		sb.append(", medicationSubRows: ").append(subRows.size());
		for (TimeCell subRow : subRows) {
			sb.append("\n\t").append(subRow.toString());
		}

		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adviceId);
		dest.writeInt(group.ordinal());
		dest.writeString(name);
		dest.writeByte((byte) (required ? 1 : 0));
		// Cells are written as a typed list and read back with TimeCell.CREATOR, keeping their
		// order.
		dest.writeTypedList(subRows);
		dest.writeByte((byte) (active ? 1 : 0));
	}
}
