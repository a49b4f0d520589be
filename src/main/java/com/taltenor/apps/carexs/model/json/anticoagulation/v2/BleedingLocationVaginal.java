/*
 * Represents a vaginal bleeding location whose extra detail is a bleeding amount, one of three
 * enum values or null when unset. Callers can read and set the amount directly or through the
 * generic specific-ordinal methods. The amount is copied or parcelled after the superclass state.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BleedingLocation subclass for a specific {@link com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation}: vaginal.
 */
public class BleedingLocationVaginal extends BleedingLocation {

	public enum Amount {
		HEAVY_MENSTRUATION,
		SMALL,
		LARGE
	}

	private Amount amount;

	// CONSTRUCTOR

	//New
	public BleedingLocationVaginal() {
		super( Type.VAGINAL );
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	protected BleedingLocationVaginal( Parcel in ) {
		super( in );

		int tmpAmount = in.readInt();
		// Reads back the int written by writeToParcel. -1 restores null, and 0, 1 or 2 picks
		// HEAVY_MENSTRUATION, SMALL or LARGE by declaration order.
		amount = tmpAmount == -1 ? null : Amount.values()[ tmpAmount ];
	}

	//Copy
	public BleedingLocationVaginal( BleedingLocationVaginal location ) {
		super( location );

		amount = location.amount;
	}

	@SuppressWarnings("unused")
	public BleedingLocationVaginal( Amount amount ) {
		super( Type.VAGINAL );

		this.amount = amount;
	}

	// GET/SET

	public Amount getAmount() {
		return amount;
	}

	public void setAmount( Amount amount ) {
		this.amount = amount;
	}

	// SUPER

	@Override
	public int getSpecificOrdinal() {
		// Reports -1 when no amount is set, so callers can tell an unset choice from the first
		// constant, which has ordinal 0.
		return amount != null ? amount.ordinal() : -1;
	}

	@Override
	public boolean setSpecificOrdinal( int index ) {
		boolean result = false;

		// An out-of-range index such as 3 leaves amount unchanged and returns false.
		if(index >= 0 && index < Amount.values().length)
		{
			amount = Amount.values()[index];
			result = true;
		}

		return result;
	}

	// PARCELABLE

	public static final Parcelable.Creator<BleedingLocationVaginal> CREATOR = new Parcelable.Creator<BleedingLocationVaginal>() {
		@Override
		public BleedingLocationVaginal createFromParcel( Parcel in ) {
			return new BleedingLocationVaginal( in );
		}

		@Override
		public BleedingLocationVaginal[] newArray( int size ) {
			return new BleedingLocationVaginal[ size ];
		}
	};

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		dest.writeInt( amount == null ? -1 : amount.ordinal() );
	}
}
