/*
 * Plain holder of five public string fields for a postal address.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class AddressJSON {
	public String street;
	public String houseNumber;
	public String houseNumberExt;
	public String city;
	public String postcode;
}
