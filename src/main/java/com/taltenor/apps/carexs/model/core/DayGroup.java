/*
 * Collects the medication rows for one medication group on one date. The group and date are fixed,
 * and rows are added directly to the list returned by getRows.
 */
package com.taltenor.apps.carexs.model.core;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Groups the medication rows of one medication group on a date.
 */
public class DayGroup {

	private final MedicationEntry.MedicationGroupType group;
	private final LocalDate date;
	private final ArrayList<MedicationRow> rows;

	public DayGroup(MedicationEntry.MedicationGroupType group, LocalDate date) {
		this.group = group;
		this.date = date;
		this.rows = new ArrayList<>();
	}

	public MedicationEntry.MedicationGroupType getGroup() {
		return group;
	}

	public LocalDate getDate() {
		return date;
	}

	public ArrayList<MedicationRow> getRows() {
		return rows;
	}
}
