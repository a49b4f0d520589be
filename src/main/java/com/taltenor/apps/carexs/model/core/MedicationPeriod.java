/*
 * Models a date range with the medication moments inside it, keyed by date, and the schemes that
 * apply, keyed by scheme id. A period built from dates starts with empty maps. One read from a
 * Parcel is rebuilt by reading a count and then that many Moment or Scheme parcels, re-keying each
 * one. Callers look up a moment by date, get schemes sorted by start date, or measure the range in
 * whole days or weeks.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

/**
 * <p>
 *     A period between two dates with its medication moments and schemes.
 * </p>
 */
public class MedicationPeriod implements Parcelable {

	public static final Creator<MedicationPeriod> CREATOR = new Creator<MedicationPeriod>() {
		@Override
		public MedicationPeriod createFromParcel(Parcel in) {
			return new MedicationPeriod(in);
		}

		@Override
		public MedicationPeriod[] newArray(int size) {
			return new MedicationPeriod[size];
		}
	};

	private LocalDate afterDate;
	private LocalDate beforeDate;
	/**
	 * Holds one moment per date; when loading, a second moment with the same date replaces the
	 * first.
	 */
	private HashMap<LocalDate, Moment> moments;
	/**
	 * Keyed by Scheme.getId(), with the same last-wins rule for duplicate ids.
	 */
	private HashMap<String, Scheme> schemes;

	protected MedicationPeriod(Parcel in) {
		afterDate = (LocalDate) in.readSerializable();
		beforeDate = (LocalDate) in.readSerializable();

		// Each map is stored as its size followed by its entries, so the count read here must
		// precede the entries in writeToParcel.
		int numberOfMoments = in.readInt();
		moments = new HashMap<>(numberOfMoments);
		for (int index = 0; index < numberOfMoments; index++) {
			Moment moment = in.readParcelable(Moment.class.getClassLoader());
			moments.put(moment.getDate(), moment);
		}

		int numberOfSchemes = in.readInt();
		schemes = new HashMap<>(numberOfSchemes);
		for (int index = 0; index < numberOfSchemes; index++) {
			Scheme scheme = in.readParcelable(Scheme.class.getClassLoader());
			schemes.put(scheme.getId(), scheme);
		}
	}

	public MedicationPeriod(LocalDate afterDate, LocalDate beforeDate) {
		this.afterDate = afterDate;
		this.beforeDate = beforeDate;
		this.moments = new HashMap<>();
		this.schemes = new HashMap<>();
	}

	/**
	 * Returns null when no moment exists for the date. The lookup uses LocalDate equality.
	 */
	public Moment getMoment(final LocalDate date) {
		return moments.get(date);
	}
	
	public LocalDate getAfterDate() {
		return afterDate;
	}

	public LocalDate getBeforeDate() {
		return beforeDate;
	}

	/**
	 * Sorts a fresh list of the scheme values ascending by afterDate, leaving the map untouched.
	 * Schemes with equal afterDate have no guaranteed relative order, since they come from a
	 * HashMap.
	 */
	public ArrayList<Scheme> getSortedSchemes() {
		ArrayList<Scheme> sortedSchemes = new ArrayList<>(schemes.values());
		Collections.sort(sortedSchemes, new Comparator<Scheme>() {
			@Override
			public int compare(Scheme lhs, Scheme rhs) {
				return lhs.getAfterDate().compareTo(rhs.getAfterDate());
			}
		});
		return sortedSchemes;
	}

	/**
	 * Counts whole days from afterDate to beforeDate, negative if beforeDate is earlier; dates 13
	 * days apart give 13.
	 */
	public int daysBetween() {
		return Days.daysBetween(afterDate, beforeDate).getDays();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Counts whole weeks, truncated, so dates 13 days apart give 1.
	 */
	public int weeksBetween() {
		return Weeks.weeksBetween(afterDate, beforeDate).getWeeks();
	}

	@Override
	public String toString() {
		return "{"
				+ "afterDate=" + afterDate
				+ ", beforeDate=" + beforeDate
				+ ", moments.size:" + moments.size()
				+ ", schemes.size:" + schemes.size()
				+ "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(afterDate);
		dest.writeSerializable(beforeDate);

		dest.writeInt(moments.size());
		// A HashMap's iteration order is unspecified, which is harmless because the reader re-keys
		// every entry.
		for (Moment moment : moments.values()) {
			dest.writeParcelable(moment, flags);
		}

		dest.writeInt(schemes.size());
		for (Scheme scheme : schemes.values()) {
			dest.writeParcelable(scheme, flags);
		}
	}

	/**
	 * <p>
	 *     A dose of medication on a given date, belonging to a scheme.
	 * </p>
	 */
	public static class Moment implements Parcelable {

		public static final Creator<Moment> CREATOR = new Creator<Moment>() {
			@Override
			public Moment createFromParcel(Parcel in) {
				return new Moment(in);
			}

			@Override
			public Moment[] newArray(int size) {
				return new Moment[size];
			}
		};

		private LocalDate date;
		private String medicationName;
		private String schemeId;
		private float dose;

		/**
		 * The only constructor reads a Parcel, so every Moment comes from one. Fields are read in
		 * writeToParcel's order: date, scheme id and dose.
		 */
		protected Moment(Parcel in) {
			date = (LocalDate) in.readSerializable();
			schemeId = in.readString();
			dose = in.readFloat();
		}

		public LocalDate getDate() {
			return date;
		}

		public String getMedicationName() {
			return medicationName;
		}

		public float getDose() {
			return dose;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "{"
					+ "date=" + date
					+ ", schemeId='" + schemeId + '\''
					+ ", medicationName='" + medicationName + '\''
					+ ", dose=" + dose
					+ '}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeSerializable(date);
			dest.writeString(schemeId);
			dest.writeFloat(dose);
		}
	}

	/**
	 * <p>
	 *      A {@code Scheme} of a medication that applies between two dates.
	 * </p>
	 */
	public static class Scheme implements Parcelable {

		public static final Creator<Scheme> CREATOR = new Creator<Scheme>() {
			@Override
			public Scheme createFromParcel(Parcel in) {
				return new Scheme(in);
			}

			@Override
			public Scheme[] newArray(int size) {
				return new Scheme[size];
			}
		};

		private String id;
		private String medicationName;
		private LocalDate afterDate;
		private LocalDate beforeDate;

		/**
		 * Like Moment, a Scheme is built only from a Parcel, and its fields are read in
		 * writeToParcel's order.
		 */
		protected Scheme(Parcel in) {
			id = in.readString();
			medicationName = in.readString();
			afterDate = (LocalDate) in.readSerializable();
			beforeDate = (LocalDate) in.readSerializable();
		}

		public String getId() {
			return id;
		}

		public String getMedicationName() {
			return medicationName;
		}

		public LocalDate getAfterDate() {
			return afterDate;
		}

		public LocalDate getBeforeDate() {
			return beforeDate;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
			public String toString() {
				return "{"
					+ "id='" + id + '\''
					+ ", medicationName='" + medicationName + '\''
					+ ", afterDate=" + afterDate
					+ ", beforeDate=" + beforeDate
					+ '}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(medicationName);
			dest.writeSerializable(afterDate);
			dest.writeSerializable(beforeDate);
		}
	}

}
