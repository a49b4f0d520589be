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

/**
 * A medication entry that can be passed in a Parcel. administer may throw MedicationException.
 */
public interface MedicationEntry extends Parcelable {

	boolean isOffline();
	boolean isPrepared();
	boolean isRequested();
	boolean isVerified();
	boolean isDeleted();
	void administer(MedicationAdministrationMoment medicationAdministrationMoment) throws MedicationException;

	String getId2();
	MedicationGroupType getAction();
	String getMedicationName();
	String getActorName();
	String getActorRole();
	String getMoreDetails();
	float getDose2();
	DoseUnit getDoseUnit();
	DateTime getRegisteredTime();
	boolean isGds();
	boolean isAdministered();
	boolean isLoose();
	boolean isIfNeeded();
	DateTime getPrepareTime();
	History[] getHistory();
	History getLatestHistory();
	LocalDate getEffectiveDate();
	float getPrescribedDose();
	String getSchemeId();
	ReferenceAdministrationTime getReferenceTime();
	int getAdministrationCount();
	Verification getVerification();
	float getMaxDose();
	boolean isRisk();
	void reset();
	String getNotes();
	List<String> getWarnings();

	/**
	 * TimeSlot and MedicationRow parcel this type by ordinal. Reordering or inserting constants
	 * changes what stored values mean.
	 */
	enum MedicationGroupType {
		MEDICATION_GDS,
		MEDICATION_LOOSE,
		MEDICATION_IF_NEEDED,
		MEDICATION_OTHER
	}
}
