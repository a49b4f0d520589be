/*
 * Pairs an id and a care party with a primary flag, which stays false unless set.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class PatientSharingRelationshipJSON {
	public String id;
	public CarePartyJSON careParty;
	public boolean isPrimary;
}
