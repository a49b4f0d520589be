/*
 * Represents a skin bleeding location whose extra detail is a bruise size, one of two enum values
 * or null when unset. The size can be used directly or through the generic specific-ordinal
 * accessors. It is parcelled as its ordinal after the superclass data.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BleedingLocation subclass for a specific {@link com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation}: skin.
 */
public class BleedingLocationSkin extends BleedingLocation {

	public enum Size {
		SMALLER_THAN_10_CM,
		LARGER_THAN_10_CM
	}

	private Size size;

	// CONSTRUCTOR

	//New
	public BleedingLocationSkin() {
		super( Type.SKIN );
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	protected BleedingLocationSkin( Parcel in ) {
		super( in );

		int tmpSize = in.readInt();
		// -1 is the marker that writeToParcel uses for a null size. Any other value indexes
		// Size.values() by declaration order, so 0 gives SMALLER_THAN_10_CM and 1 gives
		// LARGER_THAN_10_CM.
		size = tmpSize == -1 ? null : Size.values()[ tmpSize ];
	}

	//Copy
	public BleedingLocationSkin( BleedingLocationSkin location ) {
		super( location );

		size = location.size;
	}

	@SuppressWarnings("unused")
	public BleedingLocationSkin( Size size ) {
		super( Type.SKIN );

		this.size = size;
	}

	// GET/SET

	public Size getSize() {
		return size;
	}

	public void setSize( Size size ) {
		this.size = size;
	}

	// SUPER

	@Override
	public int getSpecificOrdinal() {
		return size != null ? size.ordinal() : -1;
	}

	@Override
	public boolean setSpecificOrdinal( int index ) {
		boolean result = false;

		// Example: index 1 selects LARGER_THAN_10_CM and returns true. Index 2 or -1 returns false
		// and keeps the current size, so this method cannot clear the size to null.
		if ( index >= 0 && index < Size.values().length ) {
			size = Size.values()[ index ];
			result = true;
		}

		return result;
	}

	// PARCELABLE

	public static final Parcelable.Creator<BleedingLocationSkin> CREATOR = new Parcelable.Creator<BleedingLocationSkin>() {
		@Override
		public BleedingLocationSkin createFromParcel( Parcel in ) {
			return new BleedingLocationSkin( in );
		}

		@Override
		public BleedingLocationSkin[] newArray( int size ) {
			return new BleedingLocationSkin[ size ];
		}
	};

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		dest.writeInt( size == null ? -1 : size.ordinal() );
	}
}
