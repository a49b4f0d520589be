/*
 * Names three medication views: administration, preparation and overview.
 */
package com.taltenor.apps.carexs.model.core;

public enum MedicationView {
	ADMINISTRATION,
	PREPARATION,
	OVERVIEW
}
