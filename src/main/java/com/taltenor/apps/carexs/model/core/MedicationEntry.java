/*
 * Declares the contract for one medication dose entry. The can... checks report which actions are
 * currently allowed, administer applies an administration moment and may throw
 * MedicationException, and the getters expose advice, dose, timing, history, verification and
 * patient data. Entries are Parcelable, so they can be passed inside TimeSlot parcels.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DoseUnit;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.ReferenceAdministrationTime;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface MedicationEntry extends Parcelable {

	boolean canDeleteAdministration();
	boolean canDeleteVerification();
	boolean canVerifyOffline();
	boolean canRegisterAdministration();
	boolean canDeletePreparation();
	void administer(MedicationAdministrationMoment medicationAdministrationMoment) throws MedicationException;

	String getName();
	MedicationGroupType getGroup();
	String getDosageText();
	String getShortName();
	String getMomentId();
	String getRouteOfAdministration();
	float getAdvisedDose();
	DoseUnit getDoseUnit();
	DateTime getAdvisedTime();
	boolean isAdministered();
	boolean canPrepareAdministration();
	boolean isPrepared();
	boolean isAdvisedMedication();
	DateTime getAdministrationTime();
	History[] getHistory();
	History getLatestHistory();
	LocalDate getStopDate();
	float getPreparedDose();
	String getPatientId();
	ReferenceAdministrationTime getReferenceTime();
	int getAdviceVersion();
	Verification getVerification();
	float getAdministeredDose();
	boolean isRisk();
	void reset();
	String getAdviceId();
	List<String> getWarnings();

	/**
	 * MedicationRow and TimeSlot parcel this by ordinal, so the constant order is part of their
	 * parcel format. TimeRow keeps slots only for the first three constants.
	 */
	enum MedicationGroupType {
		MEDICATION_GDS,
		MEDICATION_LOOSE,
		MEDICATION_IF_NEEDED,
		MEDICATION_OTHER
	}
}
