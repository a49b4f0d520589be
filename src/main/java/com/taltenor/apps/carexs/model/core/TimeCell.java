/*
 * Holds the medication entries given at one time of day, split into numbered day slots created up
 * front, and renders them as a short per-day pattern.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.LocalTime;

public class TimeCell implements Parcelable {
	public static final Creator<TimeCell> CREATOR = new Creator<TimeCell>() {
		@Override
		public TimeCell createFromParcel(Parcel in) {
			return new TimeCell(in);
		}

		@Override
		public TimeCell[] newArray(int size) {
			return new TimeCell[size];
		}
	};

	private final LocalTime time;
	/**
	 * Keys run from 0 to dosesPerDay - 1. For any other day, getDoses returns null and addDose
	 * throws NullPointerException.
	 */
	private final HashMap<Integer, ArrayList<MedicationEntry>> dosesByDay;

	protected TimeCell(Parcel in) {
		time = (LocalTime) in.readSerializable();
		//noinspection unchecked
		dosesByDay = (HashMap) in.readSerializable();
	}

	public TimeCell(LocalTime time, int dosesPerDay) {
		this.time = time;
		this.dosesByDay = new HashMap<>();
		for (int i = 0; i < dosesPerDay; i++) {
			dosesByDay.put(i, new ArrayList<MedicationEntry>());
		}
	}

	public ArrayList<MedicationEntry> getDoses(int day) {
		return dosesByDay.get(day);
	}

	public LocalTime getTime() {
		return time;
	}

	public void addDose(int day, MedicationEntry medicationEntry) {
		ArrayList<MedicationEntry> doses = dosesByDay.get(day);
		doses.add(medicationEntry);
	}

	public String getDosePattern() {

		final StringBuilder sb = new StringBuilder();
		// Walks keys 0 to size - 1, writing '_' for no dose, 'X' for one and the count otherwise.
		// Day lists of sizes 0, 1 and 3 give "_X3".
		for (int i = 0; i < dosesByDay.size(); i++) {
			ArrayList<MedicationEntry> doses = dosesByDay.get(i);

			if (doses.size() == 0) {
				sb.append('_');
			} else if (doses.size() == 1) {
				sb.append('X');
			} else {
				sb.append(doses.size());
			}
		}

		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "medicationTime=" + time + ", medicationsPerDay=" + getDosePattern();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(time);
		// The whole map is written as one Serializable and cast back in the Parcel constructor.
		dest.writeSerializable(dosesByDay);
	}
}
