/*
 * Plain holder of start, expectedEnd and reason strings.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class TemporaryOutCareDetails {
	public String start;
	public String expectedEnd;
	public String reason;
}
