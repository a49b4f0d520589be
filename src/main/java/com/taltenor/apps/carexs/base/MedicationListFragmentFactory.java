package com.taltenor.apps.carexs.base;

import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;

import org.joda.time.LocalDate;

/**
 * <code>MedicationListFragmentFactory</code>
 * <p/>
 * Makes the main fragment of the medication list: the dosing schedule of all medication from the
 * given date, with the changes tile, the status tile and doses that open in the host's panel. The
 * host must be a MedicationBaseActivity.
 */
public class MedicationListFragmentFactory {

	public static BaseFragment newInstance(UserProfile user, Patient patient, LocalDate date) {
		return DosingFragment.newInstance(user, patient, date, true);
	}
}
