/*
 * Contract for loading the care party entities linked to a patient, delivered as an Observable
 * list.
 */
package com.taltenor.apps.carexs.services;

import com.taltenor.apps.carexs.model.careparty.CarePartyEntity;
import com.taltenor.apps.carexs.model.core.Patient;

import java.util.List;

import rx.Observable;

public interface RecordListService {
	Observable<List<CarePartyEntity>> fetchRecords(Patient patient);
}
