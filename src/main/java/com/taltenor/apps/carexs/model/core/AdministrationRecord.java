/*
 * Captures one recorded action on a medication administration. The action kind, dose and timestamp
 * are fixed at construction, while actor name and role, registered time and free-text details are
 * filled in afterwards through setters. The record travels between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order, and
 * the action is carried as its enum ordinal.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * <p>
 * Records an action related to a medication administration, together with the actor who performed it.
 * </p>
 */
public class AdministrationRecord implements Parcelable {

	public static final Creator<AdministrationRecord> CREATOR = new Creator<AdministrationRecord>() {
		@Override
		public AdministrationRecord createFromParcel(Parcel in) {
			return new AdministrationRecord(in);
		}

		@Override
		public AdministrationRecord[] newArray(int size) {
			return new AdministrationRecord[size];
		}
	};
	/**
	 * Set once by either constructor and never changed afterwards.
	 */
	private final float dose;
	private final DateTime dateTimestamp;
	private final RecordAction action;

	/**
	 * Optional details that the public constructor leaves null until the setters are called.
	 */
	private String actorName;
	private String actorRole;
	private DateTime registeredTime;
	private String moreDetails;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
	 * mirrored in the other, or later fields are read from the wrong bytes.
	 */
	private AdministrationRecord(Parcel in) {
		dose = in.readFloat();
		dateTimestamp = (DateTime) in.readSerializable();
		int actionOrd = in.readInt();
		// The ordinal indexes the current constant list, so an ordinal outside it throws
		// ArrayIndexOutOfBoundsException.
		action = RecordAction.values()[actionOrd];
		actorName = in.readString();
		actorRole = in.readString();
		registeredTime = (DateTime) in.readSerializable();
		moreDetails = in.readString();
	}

	public AdministrationRecord(RecordAction action, DateTime dateTimestamp, float dose) {
		this.action = action;
		this.dateTimestamp = dateTimestamp;
		this.dose = dose;
	}

	public RecordAction getAction() {
		return action;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}

	public void setRegisteredTime(DateTime registeredTime) {
		this.registeredTime = registeredTime;
	}

	public DateTime getDateTimestamp() {
		return dateTimestamp;
	}

	public void setActorRole(String role) {
		this.actorRole = role;
	}

	public float getDose() {
		return dose;
	}

	public void setMoreDetails(String moreDetails) {
		this.moreDetails = moreDetails;
	}

	public DateTime getRegisteredTime() {
		return registeredTime;
	}

	public String getActorName() {
		return actorName;
	}

	public String getMoreDetails() {
		return moreDetails;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("{");
		sb.append("type=").append(action);
		sb.append(", dose=").append(dose);
		sb.append(", dateTimestamp=").append(dateTimestamp);
		sb.append(", registeredTime=").append(registeredTime);
		sb.append(", actorName='").append(actorName).append('\'');
		sb.append(", actorRole='").append(actorRole).append('\'');
		sb.append(", moreDetails='").append(moreDetails).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(dose);
		dest.writeSerializable(dateTimestamp);
		// Requires a non-null action, since ordinal() is called on it.
		dest.writeInt(action.ordinal());
		dest.writeString(actorName);
		dest.writeString(actorRole);
		dest.writeSerializable(registeredTime);
		dest.writeString(moreDetails);
	}

	/**
	 * Enumerates the various actions that can be recorded.
	 */
	public enum RecordAction {
		/**
		 * Constants are parcelled by ordinal, so inserting or reordering them changes how an
		 * existing parcel decodes.
		 */
		ADMINISTRATE,
		DELETE_ADMINISTRATION_REGISTRATION,
		PREPARE,
		DELETE_PREPARE,
		REQUEST_VERIFICATION,
		VERIFY_OFFLINE,
		DELETE_VERIFICATION,
		REJECT_VERIFICATION,
		VERIFY_VERIFICATION,
		UNKNOWN
	}
}
