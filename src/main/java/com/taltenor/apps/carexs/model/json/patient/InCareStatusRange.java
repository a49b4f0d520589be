/*
 * Plain holder of a from value and a to value, both strings.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class InCareStatusRange {
	public String from;
	public String to;
}
