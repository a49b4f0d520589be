/*
 * Records a bleeding episode: its date interval, whether it was traumatic, free-text details, its
 * consequences and where it happened. The nested Consequences class holds three yes/no outcomes
 * and parcels them as bytes. The copy constructor builds new DateInterval and Consequences objects
 * and takes the location from its clone method. The parcel constructor reads the fields, after the
 * base type int, in exactly the order writeToParcel writes them.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DateInterval;

/**
 * Notice containing information on a bleeding episode.
 * @see com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation
 */
public class NoticeV2Bleeding extends NoticeV2 {

	/**
	 * Holds the transfusion, operation and admission flags, each false until set.
	 */
	public static class Consequences implements Parcelable {

		private boolean transfusion;
		private boolean operation;
		private boolean admission;

		// CONSTRUCTOR

		//New
		public Consequences() {
		}

		//Parcel
		protected Consequences( Parcel in ) {

			// Each flag travels as one byte, 1 for true and 0 for false. The read order of
			// transfusion, operation, then admission must match writeToParcel.
			transfusion = in.readByte() != 0;
			operation = in.readByte() != 0;
			admission = in.readByte() != 0;
		}

		//Copy
		public Consequences( Consequences consequences ) {

			transfusion = consequences.transfusion;
			operation = consequences.operation;
			admission = consequences.admission;
		}

		public Consequences( boolean transfusion, boolean operation, boolean admission ) {

			this.transfusion = transfusion;
			this.operation = operation;
			this.admission = admission;
		}

		// GET/SET

		public boolean hasAdmission() {
			return admission;
		}

		public boolean hasOperation() {
			return operation;
		}

		public boolean hasTransfusion() {
			return transfusion;
		}

		@SuppressWarnings("unused")
		public void setAdmission( boolean admission ) {
			this.admission = admission;
		}

		@SuppressWarnings("unused")
		public void setOperation( boolean operation ) {
			this.operation = operation;
		}

		@SuppressWarnings("unused")
		public void setTransfusion( boolean transfusion ) {
			this.transfusion = transfusion;
		}

		// PARCELABLE

		public static final Creator<Consequences> CREATOR = new Creator<Consequences>() {
			@Override
			public Consequences createFromParcel( Parcel in ) {
				return new Consequences( in );
			}

			@Override
			public Consequences[] newArray( int size ) {
				return new Consequences[ size ];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags ) {

			dest.writeByte( (byte) ( transfusion ? 1 : 0 ) );
			dest.writeByte( (byte) ( operation ? 1 : 0 ) );
			dest.writeByte( (byte) ( admission ? 1 : 0 ) );
		}
	}

	private DateInterval interval;
	private boolean traumatic;
	private String details;
	private Consequences consequences;
	private BleedingLocation location;

	// CONSTRUCTOR

	//New
	public NoticeV2Bleeding() {
		// Sets the base type to BLEEDING. The parcel and copy constructors instead take the type
		// from their source.
		this.type = Type.BLEEDING;
	}

	//Parcel
	@SuppressWarnings("unused") //required for the parcelable CREATOR
	protected NoticeV2Bleeding( Parcel in ) {
		super( in );

		// Each nested parcelable is read with the class loader of its declared class, and each
		// read returns null when null was written.
		interval = in.readParcelable( DateInterval.class.getClassLoader() );
		traumatic = in.readByte() != 0;
		details = in.readString();
		consequences = in.readParcelable( Consequences.class.getClassLoader() );
		// The location is read through the class name recorded by writeParcelable, so the concrete
		// BleedingLocation subclass is restored.
		location = in.readParcelable( BleedingLocation.class.getClassLoader() );
	}

	//Copy
	public NoticeV2Bleeding( NoticeV2Bleeding bleeding ) {

		this.type = bleeding.type;

		// A null interval or null consequences stays null in the copy, because their copy
		// constructors are only called for non-null sources.
		if (bleeding.interval != null )
			this.interval = new DateInterval( bleeding.interval );

		this.traumatic = bleeding.traumatic;
		this.details = bleeding.details;

		if ( bleeding.consequences != null )
			this.consequences = new Consequences( bleeding.consequences );

		if ( bleeding.location != null ) {
			try {
				// The checked CloneNotSupportedException is rethrown as a RuntimeException
				// carrying its message, so callers of this copy constructor need not handle it.
				this.location = (BleedingLocation) bleeding.location.clone();
			}
			catch ( CloneNotSupportedException e ) {
				throw new RuntimeException( "CloneNotSupported: "+e.getMessage() );
			}
		}
	}

	// GET/SET

	public Consequences getConsequences() {
		return consequences;
	}

	public String getDetails() {
		return details;
	}

	public DateInterval getInterval() {
		return interval;
	}

	public BleedingLocation getLocation() {
		return location;
	}

	public boolean isTraumatic() {
		return traumatic;
	}

	@SuppressWarnings("WeakerAccess, unused")
	public void setConsequences( Consequences consequences ) {
		this.consequences = consequences;
	}

	@SuppressWarnings("WeakerAccess, unused")
	public void setDetails( String details ) {
		this.details = details;
	}

	@SuppressWarnings("unused")
	public void setInterval( DateInterval interval ) {
		this.interval = interval;
	}

	@SuppressWarnings("WeakerAccess, unused")
	public void setLocation( BleedingLocation location ) {
		this.location = location;
	}

	@SuppressWarnings("WeakerAccess, unused")
	public void setTraumatic( boolean traumatic ) {
		this.traumatic = traumatic;
	}

	// CLONE

	//using the copy constructor

	// PARCELABLE

	public static final Parcelable.Creator<NoticeV2Bleeding> CREATOR = new Parcelable.Creator<NoticeV2Bleeding>() {
		@Override
		public NoticeV2Bleeding createFromParcel( Parcel in ) {
			return new NoticeV2Bleeding( in );
		}

		@Override
		public NoticeV2Bleeding[] newArray( int size ) {
			return new NoticeV2Bleeding[ size ];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		// The field order here defines the parcel layout that the Parcel constructor reads, with
		// the type int from super written first.
		dest.writeParcelable( interval, flags );
		dest.writeByte( (byte) ( traumatic ? 1 : 0 ) );
		dest.writeString( details );
		dest.writeParcelable( consequences, flags );
		dest.writeParcelable( location, flags );
	}
}
