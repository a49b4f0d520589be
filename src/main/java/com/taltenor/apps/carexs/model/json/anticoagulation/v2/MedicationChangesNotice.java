/*
 * Groups zero or more medication-change notices under the MEDICATION_CHANGE type. It relies on its
 * generic compound base for array storage and for writing to a Parcel.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice containing information on zero or more medication changes.
 */
public class MedicationChangesNotice extends CompoundNotice<NoticeV2MedicationChange> {

	// CONSTRUCTOR

	//New
	public MedicationChangesNotice() {
		this.type = Type.MEDICATION_CHANGE;
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	private MedicationChangesNotice( Parcel in ) {
		super( in );

		// Replaces whatever type super(in) read, so a parcelled instance ends up with
		// MEDICATION_CHANGE regardless of the written value.
		this.type = Type.MEDICATION_CHANGE;

		// Reads the typed array that the base writeToParcel writes last. This must follow
		// super(in), which has already consumed the type int.
		this.setCompoundNotices( in.createTypedArray( NoticeV2MedicationChange.CREATOR ) );
	}

	//Copy
	public MedicationChangesNotice( CompoundNotice<NoticeV2MedicationChange> notice ) {
		super( notice );
	}

	// PARCELABLE

	public static final Parcelable.Creator<MedicationChangesNotice> CREATOR = new Parcelable.Creator<MedicationChangesNotice>() {
		@Override
		public MedicationChangesNotice createFromParcel( Parcel in ) {
			return new MedicationChangesNotice( in );
		}

		@Override
		public MedicationChangesNotice[] newArray( int size ) {
			return new MedicationChangesNotice[ size ];
		}
	};
}
