/*
 * Holds a status string and optional nested details.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class TemporaryOutCare {
	public String status;
	public TemporaryOutCareDetails details;
}
