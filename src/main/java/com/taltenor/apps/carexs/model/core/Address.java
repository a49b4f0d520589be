package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;

import com.taltenor.apps.carexs.model.json.patient.HomeAddress;

/**
 * A patient's home address as the screens show it and hand it to a map app. The parts and the
 * display text are those of HomeAddress, the address as the server sends it.
 */
public class Address extends HomeAddress {

	private String country;

	public Address(String houseNumber, String houseNumberExt, String street, String city, String postcode, String country) {
		super(houseNumber, houseNumberExt, street, city, postcode);
		this.country = country;
	}

	/**
	 * The read order matches writeToParcel: the HomeAddress parts first, then the country.
	 */
	private Address(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), null);
		this.country = in.readString();
	}

	public static final Creator<Address> CREATOR = new Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(country);
	}

	/**
	 * The display text, such as "Main 12a, 1234 AB Town".
	 */
	public String getFullAddress() {
		return toString();
	}

	/**
	 * The display text, to be URL-encoded by the caller for a map search.
	 */
	public String getSearchQuery() {
		return toString();
	}

	/**
	 * A query for a geo: URI with its spaces already '+'; the caller encodes the other reserved
	 * characters.
	 */
	public String getMapQuery() {
		return mapString();
	}

	/**
	 * Same as getMapQuery, for the address popup.
	 */
	public String getAddressLine() {
		return mapString();
	}
}
