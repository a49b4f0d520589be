/*
 * Gathers the time slots of different medication groups that share a time of day into one row and
 * totals their counts. The row's time comes from the first slot passed in.
 */
package com.taltenor.apps.carexs.model.core;

import org.joda.time.LocalTime;

/**
 * <p>
 *     A {@code TimeRow} combines the {@link TimeSlot}s of the different medication groups that share the same time of day.
 * </p>
 */
public class TimeRow {

	private final LocalTime time;
	private TimeSlot gdsGroup, looseGroup, ifNeededGroup;

	public TimeRow(TimeSlot group) {
		this.time = group.getTime();
		addGroup(group);
	}

	public LocalTime getTime() {
		return time;
	}

	/**
	 * Keeps one slot per group, so a later slot of the same group replaces the earlier one.
	 * MEDICATION_OTHER slots are not stored.
	 */
	public void addGroup(TimeSlot group) {
		if (group.getGroup() == MedicationEntry.MedicationGroupType.MEDICATION_GDS) {
			gdsGroup = group;
		}
		if (group.getGroup() == MedicationEntry.MedicationGroupType.MEDICATION_LOOSE) {
			looseGroup = group;
		}
		if (group.getGroup() == MedicationEntry.MedicationGroupType.MEDICATION_IF_NEEDED) {
			ifNeededGroup = group;
		}
	}

	public TimeSlot getGdsGroup() {
		return gdsGroup;
	}

	public TimeSlot getLooseGroup() {
		return looseGroup;
	}

	public TimeSlot getIfNeededGroup() {
		return ifNeededGroup;
	}

	/**
	 * Sums the counts stored through TimeSlot.setCount, skipping groups that have no slot.
	 */
	public int countMedications() {
		int totalCount = 0;

		if (gdsGroup != null) {
			totalCount += gdsGroup.getCount();
		}
		if (looseGroup != null) {
			totalCount += looseGroup.getCount();
		}
		if (ifNeededGroup != null) {
			totalCount += ifNeededGroup.getCount();
		}

		return totalCount;
	}
}
