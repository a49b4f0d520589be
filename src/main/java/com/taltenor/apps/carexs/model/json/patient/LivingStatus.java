/*
 * Plain holder of a status string and a date-of-death string.
 */
package com.taltenor.apps.carexs.model.json.patient;

public class LivingStatus {
	public String dateOfDeath;
	public String status;
}
