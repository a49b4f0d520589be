/*
 * Represents a bleeding location of type OTHER that carries a free-text description instead of an
 * enumerated sub-choice. It can be copied or sent through an Android Parcel, where the superclass
 * data comes first and the details string follows.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BleedingLocation subclass for a specific {@link com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation}: other.
 */
public class BleedingLocationOther extends BleedingLocation {

	private String details;

	// CONSTRUCTOR

	//New
	public BleedingLocationOther() {
		super( Type.OTHER );
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	protected BleedingLocationOther( Parcel in ) {
		super( in );

		// Must be read after super(in) because writeToParcel writes details after the superclass
		// data.
		details = in.readString();
	}

	//Copy
	public BleedingLocationOther( BleedingLocationOther location ) {
		super( location );

		details = location.details;
	}

	@SuppressWarnings("unused")
	public BleedingLocationOther( String details ) {
		super( Type.OTHER );

		this.details = details;
	}

	// GET/SET

	public String getDetails() {
		return details;
	}

	public void setDetails( String details ) {
		this.details = details;
	}

	// SUPER

	@Override
	public int getSpecificOrdinal() {
		// There is no enumerated sub-choice here, so this returns -1, the same value the skin and
		// vaginal locations report when their choice is unset.
		return -1;
	}

	@Override
	public boolean setSpecificOrdinal( int index ) {
		// Rejects every index and leaves details untouched.
		return false;
	}

	// PARCELABLE

	public static final Parcelable.Creator<BleedingLocationOther> CREATOR = new Parcelable.Creator<BleedingLocationOther>() {
		@Override
		public BleedingLocationOther createFromParcel( Parcel in ) {
			return new BleedingLocationOther( in );
		}

		@Override
		public BleedingLocationOther[] newArray( int size ) {
			return new BleedingLocationOther[ size ];
		}
	};

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		dest.writeString( details );
	}
}
