/*
 * Plain holder of a `_type` string and a nested care team.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class PatientRegistrationJSON {
	public String _type;
	public CareTeamJSON careTeam;
}
