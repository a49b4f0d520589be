/*
 * Plain holder describing a care party: contact strings, a `_type` string, a nested address and a
 * nested care team. All fields are public and may be null.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class CarePartyJSON {
	public String id;
	public String name;
	public String displayName;
	public String email;
	public String phone;
	public String fax;
	public String website;
	public String _type;

	public AddressJSON address;

	public CareTeamJSON careTeam;
}
