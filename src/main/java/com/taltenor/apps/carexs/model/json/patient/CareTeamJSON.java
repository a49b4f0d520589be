/*
 * Plain holder of an id and a display name for a care team.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class CareTeamJSON {
	public String id;
	public String displayName;
}
