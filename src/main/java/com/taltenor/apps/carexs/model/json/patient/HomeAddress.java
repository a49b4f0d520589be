/*
 * Holds a home address as five strings and can be passed between Android components as a
 * Parcelable. `writeToParcel` and the private Parcel constructor must handle the fields in the
 * same order, and `CREATOR` is what Android uses to rebuild instances. Two text forms are offered:
 * `toString` builds a readable one-line address, and `mapString` builds a comma-joined form with
 * spaces turned into '+'.
 */
package com.taltenor.apps.carexs.model.json.patient;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeAddress implements Parcelable {


	private String houseNumber;
	private String houseNumberExt;
	private String street;
	private String city;
	private String postcode;

	/**
	 * Leaves every field null; `toString` and `mapString` skip null or empty fields, so an address
	 * built this way renders as an empty string.
	 */
	public HomeAddress() {
	}

	public HomeAddress(String houseNumber, String houseNumberExt, String street, String city, String postcode) {
		this.houseNumber = houseNumber;
		this.houseNumberExt = houseNumberExt;
		this.street = street;
		this.city = city;
		this.postcode = postcode;
	}

	/**
	 * Reads the fields in exactly the order `writeToParcel` writes them: houseNumber,
	 * houseNumberExt, street, city, postcode. Changing the order on one side only silently shifts
	 * values into the wrong fields.
	 */
	private HomeAddress(Parcel in) {
		this.houseNumber = in.readString();
		this.houseNumberExt = in.readString();
		this.street = in.readString();
		this.city = in.readString();
		this.postcode = in.readString();
	}

	/**
	 * Android looks up this static field by name to rebuild HomeAddress objects from a Parcel;
	 * `newArray` supplies typed arrays of the requested size.
	 */
	public static final Creator<HomeAddress> CREATOR = new Creator<HomeAddress>() {
		public HomeAddress createFromParcel(Parcel in) {
			return new HomeAddress(in);
		}

		public HomeAddress[] newArray(int size) {
			return new HomeAddress[size];
		}
	};

	/**
	 * Returns 0 because only strings are written, with no file descriptors or other special
	 * objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(houseNumber);
		parcel.writeString(houseNumberExt);
		parcel.writeString(street);
		parcel.writeString(city);
		parcel.writeString(postcode);
	}

	public String getCity() {
		return city;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getHouseNumberExt() {
		return houseNumberExt;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getStreet() {
		return street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setHouseNumberExt(String houseNumberExt) {
		this.houseNumberExt = houseNumberExt;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Builds "street numberExt, postcode city", leaving out null or empty parts. For example
	 * street Main, number 12, ext a, postcode 1234 AB and city Town give "Main 12a, 1234 AB Town".
	 */
	@Override
	public String toString() {
		StringBuilder completeAddress = new StringBuilder();

		String street = getStreet();
		if (street != null && street.length() > 0) {
			completeAddress.append(street).append(' ');
		}

		String houseNumber = getHouseNumber();
		if (houseNumber != null && houseNumber.length() > 0) {
			completeAddress.append(houseNumber);
		}

		String houseNumberExt = getHouseNumberExt();
		if (houseNumberExt != null && houseNumberExt.length() > 0) {
			completeAddress.append(houseNumberExt);
		}

		// The comma is added only between a street or number part and a postcode or city, so
		// neither end gets a stray comma.
		boolean hasPlace = (getPostcode() != null && getPostcode().length() > 0)
				|| (getCity() != null && getCity().length() > 0);
		if (completeAddress.length() > 0 && hasPlace) {
			// A street with no number leaves a trailing space, which is dropped here. So street
			// Main with city Town gives "Main, Town" rather than "Main , Town".
			if (completeAddress.charAt(completeAddress.length() - 1) == ' ') {
				completeAddress.deleteCharAt(completeAddress.length() - 1);
			}
			completeAddress.append(", ");
		}

		String postcode = getPostcode();
		if (postcode != null && postcode.length() > 0) {
			completeAddress.append(postcode).append(' ');
		}

		String city = getCity();
		if (city != null && city.length() > 0) {
			completeAddress.append(city);
		}

		// The trim removes the space left after a postcode when no city follows; for example, only
		// postcode 1234 AB gives "1234 AB".
		return completeAddress.toString().trim();
	}

	/**
	 * Joins houseNumber, street, postcode and city with commas, skipping empty ones and leaving
	 * out houseNumberExt, then turns every space into '+'. For example 12, Main Street, 1234 AB,
	 * Town gives "12,Main+Street,1234+AB,Town". No other characters are escaped.
	 */
	public String mapString() {
		StringBuilder completeAddress = new StringBuilder();

		String houseNumber = getHouseNumber();
		if (houseNumber != null && houseNumber.length() > 0) {
			completeAddress.append(houseNumber).append(',');
		}

		String street = getStreet();
		if (street != null && street.length() > 0) {
			completeAddress.append(street).append(',');
		}

		String postcode = getPostcode();
		if (postcode != null && postcode.length() > 0) {
			completeAddress.append(postcode).append(',');
		}

		String city = getCity();
		if (city != null && city.length() > 0) {
			completeAddress.append(city);
		}
		return completeAddress.toString().replace(' ', '+');
	}
}
