/*
 * Retrofit endpoint declarations for medication administration moments, medication status history,
 * medication advices and anticoagulation treatment data. Each method only describes an HTTP
 * request, and Retrofit generates the implementation. Call results must be executed or enqueued,
 * while Observable results run when subscribed. Paths start with '/', so Retrofit resolves them
 * from the host root rather than under a path of the base URL.
 */
package com.taltenor.apps.carexs.services;

import com.taltenor.apps.carexs.model.json.anticoagulation.TreatmentMedication;
import com.taltenor.apps.carexs.model.json.anticoagulation.TreatmentPlan;
import com.taltenor.apps.carexs.model.json.medication.MedicationStatusHistory;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdvice;
import com.taltenor.apps.carexs.model.json.medication.moment.Administration;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.Preparation;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Has no public modifier, so only classes in the services package can use it.
 */
interface AdditionalService {

	/// MEDICATION RECORD

	@GET("/api/medication_administration_moments/{id}")
	Call<MedicationAdministrationMoment> getMedicationAdministrationMoment(@Path("id") String id);

	/**
	 * Returns an RxJava Observable, so the Retrofit instance that builds this interface needs an
	 * RxJava call adapter. A null query argument is left out of the URL.
	 */
	@GET("/api/medication_administration_moments")
	Observable<ArrayList<MedicationAdministrationMoment>> getMedicationAdministrationMoments(@Query("patientIds") String patientIds,
	                                                                                    @Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("view") String view);

	/**
	 * Administration, preparation and verification each have a PUT that sets that step and a
	 * DELETE on the same path that removes it; the PUTs return the updated moment.
	 */
	@PUT("/api/medication_administration_moments/{id}/administration")
	Call<MedicationAdministrationMoment> putMomentAdministration(@Path("id") String id, @Body Administration administration);

	@PUT("/api/medication_administration_moments/{id}/preparation")
	Call<MedicationAdministrationMoment> putMomentPreparation(@Path("id") String id, @Body Preparation preparation);

	@PUT("/api/medication_administration_moments/{id}/verification")
	Call<MedicationAdministrationMoment> putMomentVerification(@Path("id") String id, @Body Verification verification);

	@POST("/api/medication_administration_moments")
	Call<MedicationAdministrationMoment> postMedicationAdministrationMoment(@Body MedicationAdministrationMoment moment);

	/**
	 * Void means any response body is discarded, so success can only be read from the response
	 * status.
	 */
	@DELETE("/api/medication_administration_moments/{id}/administration")
	Call<Void> deleteMomentAdministration(@Path("id") String id);

	@DELETE("/api/medication_administration_moments/{id}/verification")
	Call<Void> deleteMomentVerification(@Path("id") String id);

	@DELETE("/api/medication_administration_moments/{id}/preparation")
	Call<Void> deleteMomentPreparation(@Path("id") String id);

	@GET("/api/medication_status_history/{id}")
	Call<MedicationStatusHistory> getMedicationStatusHistory(@Path("id") String id);

	/**
	 * Takes a single patientId, whereas the moments query above takes a patientIds string.
	 */
	@GET("/api/medication_advices")
	Observable<ArrayList<MedicationAdvice>> getMedicationAdvices(@Query("patientId") String id, @Query("fromDate") String fromDate,
	                                                        @Query("toDate") String toDate, @Query("view") String view);


	/// ANTICOAGULATIE

	@GET("/api/anticoagulation_treatment_medications")
	Call<ArrayList<TreatmentMedication>> getTreatmentMedications();

	/**
	 * Lives under the v2 anticoagulation path, while the treatment medications list above sits
	 * directly under /api.
	 */
	@GET("/api/v2/anticoagulation/employee/treatment_plans/current")
	Call<TreatmentPlan> getTreatmentPlan(@Query("patientId") String patientId);

}
