package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

/**
 * Abstract NoticeV2 class containing zero or more nested {@link NoticeV2 Notice} objects.<p>
 * The nested <code>Notice</code> objects are of the same type.
 */
abstract class CompoundNotice<T extends NoticeV2> extends NoticeV2 {

	private T[] notices;

	// CONSTRUCTOR

	//New
	CompoundNotice() {
	}

	//Parcel
	CompoundNotice( Parcel in ) {
		// Only the type int is read here. The subclass must read the typed array next, mirroring
		// writeToParcel.
		super( in );

		//Implementing classes must get and set the notices list!
	}

	//Copy
	CompoundNotice( CompoundNotice<T> notice ) {
		this.type = notice.type;
		// The source's array reference is kept, so the copy and the original share one array and
		// its elements.
		this.notices = notice.getCompoundNotices();
	}

	// GET/SET

	public T[] getCompoundNotices() {
		return notices;
	}

	/**
	 * Indicator for the presence of {@link T the type of notices} that this object encapsulates.
	 * @return <code>true</code> if {@link #getCompoundNotices() getNotices()} returns a non-null and non-empty array.
	 */
	public boolean hasNotices() {
		// A null array and an empty array both count as having no notices.
		return getCompoundNotices() != null && getCompoundNotices().length > 0;
	}

	@SuppressWarnings("unused")
	public void setCompoundNotices( T[] notices ) {
		this.notices = notices;
	}

	// PARCELABLE

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );

		// The array follows the type int. Subclasses must read it back with createTypedArray and
		// their element CREATOR.
		dest.writeTypedArray( notices, flags );
	}
}
