/*
 * Records a complication episode: its date interval, three yes/no symptoms (fever, diarrhea,
 * vomiting) and a free-text other field. An instance is created new with type COMPLICATION, copied
 * with a fresh DateInterval, or rebuilt from a Parcel whose field order mirrors writeToParcel.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DateInterval;

/**
 * Notice containing information on a medication complication.
 */
public class NoticeV2Complication extends NoticeV2 {

	private DateInterval interval;
	private boolean fever;
	private boolean diarrhea;
	private boolean vomiting;
	private String other;

	// CONSTRUCTOR

	//New
	public NoticeV2Complication() {
		this.type = Type.COMPLICATION;
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	protected NoticeV2Complication( Parcel in ) {
		// super(in) must run first because the base writeToParcel puts the type int ahead of these
		// fields.
		super( in );

		interval = in.readParcelable( DateInterval.class.getClassLoader() );
		// Each symptom flag is a single byte, and any nonzero value reads as true.
		fever = in.readByte() != 0;
		diarrhea = in.readByte() != 0;
		vomiting = in.readByte() != 0;
		other = in.readString();
	}

	//Copy
	public NoticeV2Complication( NoticeV2Complication complication ) {

		// The type is copied from the source rather than forced to COMPLICATION, so a copy keeps
		// whatever type the original had.
		this.type = complication.type;

		// A null interval stays null; otherwise a new DateInterval is built from the original.
		if ( complication.interval != null )
			this.interval = new DateInterval( complication.interval );

		this.fever = complication.fever;
		this.diarrhea = complication.diarrhea;
		this.vomiting = complication.vomiting;
		this.other = complication.other;
	}

	// GET/SET

	public DateInterval getInterval() {
		return interval;
	}

	public String getOther() {
		return other;
	}

	public boolean hasDiarrhea() {
		return diarrhea;
	}

	public boolean hasFever() {
		return fever;
	}

	public boolean isVomiting() {
		return vomiting;
	}

	@SuppressWarnings("unused")
	public void setDiarrhea( boolean diarrhea ) {
		this.diarrhea = diarrhea;
	}

	@SuppressWarnings("unused")
	public void setFever( boolean fever ) {
		this.fever = fever;
	}

	public void setInterval( DateInterval interval ) {
		this.interval = interval;
	}

	@SuppressWarnings("unused")
	public void setOther( String other ) {
		this.other = other;
	}

	@SuppressWarnings("unused")
	public void setVomiting( boolean vomiting ) {
		this.vomiting = vomiting;
	}

	// CLONE

	//using the copy-constructor

	// PARCELABLE

	public static final Parcelable.Creator<NoticeV2Complication> CREATOR = new Parcelable.Creator<NoticeV2Complication>() {
		@Override
		public NoticeV2Complication createFromParcel( Parcel in ) {
			return new NoticeV2Complication( in );
		}

		@Override
		public NoticeV2Complication[] newArray( int size ) {
			return new NoticeV2Complication[ size ];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		// Any change to this order needs the same change in the Parcel constructor, or fields will
		// be read into the wrong members.
		dest.writeParcelable( interval, flags );
		dest.writeByte( (byte) ( fever ? 1 : 0 ) );
		dest.writeByte( (byte) ( diarrhea ? 1 : 0 ) );
		dest.writeByte( (byte) ( vomiting ? 1 : 0 ) );
		dest.writeString( other );
	}
}
