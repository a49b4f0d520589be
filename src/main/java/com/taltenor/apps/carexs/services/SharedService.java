/*
 * Retrofit endpoint declarations for notes, anticoagulation notices and INR values, patient search
 * and lookup, patient sharing, app versions, self-registration, users and sessions. Methods
 * returning Call need execute or enqueue; methods returning Observable need an RxJava call adapter
 * and start on subscription. Retrofit leaves null @Query arguments out of the URL, which is how
 * the boxed Integer paging parameters become optional.
 */
package com.taltenor.apps.carexs.services;

import com.taltenor.apps.carexs.model.json.UserJSON;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.note.Note;
import com.taltenor.apps.carexs.model.json.patient.CarePartyJSON;
import com.taltenor.apps.carexs.model.json.patient.PatientJSON;
import com.taltenor.apps.carexs.model.json.patient.PatientSharingRelationshipJSON;
import com.taltenor.apps.carexs.model.json.rest.BsnAndDateOfBirth;
import com.taltenor.apps.carexs.model.json.rest.LoginResponse;
import com.taltenor.apps.carexs.model.json.rest.RegistrationPatientshipResponse;
import com.taltenor.apps.carexs.model.json.rest.SendUsernameRequestBody;
import com.taltenor.apps.carexs.model.json.rest.UserRegistration;
import com.taltenor.apps.carexs.model.json.rest.VersionValue;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

// TODO: check wether all @Query-arguments should be nullable
public interface SharedService {

	/**
	 * Hits the same endpoint as `getNotesForMedicationAdministration`, but sends only patientId.
	 */
	@GET("/api/notes")
	Call<ArrayList<Note>> getNotesForPatient(@Query("patientId") String patientId);

	@GET("/api/notes")
	Call<ArrayList<Note>> getNotesForMedicationAdministration(@Query("patientId") String patientId, @Query("medicationAdministrationId") String medicationAdministrationId);

	@POST("/api/notes")
	Call<Note> postNote(@Body Note note);

	/**
	 * Returns only the parsed body; `getTreatmentNoticesResponse` sends the same request and also
	 * exposes the status code and headers.
	 */
	@GET("/api/v2/anticoagulation/employee/treatment_notices")
	Observable<ArrayList<TreatmentNoticeV2>> getTreatmentNotices(@Query("patientId") String patientId, @Query("after") String startDate, @Query("before") String endDate,
	                                                        @Query("page") Integer page, @Query("perPage") Integer perPage);

	@GET("/api/v2/anticoagulation/employee/treatment_notices")
	Observable<Response<ArrayList<TreatmentNoticeV2>>> getTreatmentNoticesResponse(@Query("patientId") String patientId, @Query("after") String startDate, @Query("before") String endDate,
	                                                                          @Query("page") Integer page, @Query("perPage") Integer perPage);

	@POST("/api/v2/anticoagulation/employee/treatment_notices")
	Call<Void> postTreatmentNotice(@Body TreatmentNoticeV2 notice);

	@GET("/api/v2/anticoagulation/inr_values")
	Observable<ArrayList<INRLabValue>> getInrLabValues(@Query("patientId") String patientId, @Query("after") String startDate, @Query("before") String endDate,
	                                              @Query("page") Integer page, @Query("perPage") Integer perPage);

	@POST("/api/v2/anticoagulation/inr_values")
	Call<INRLabValue> postInrLabValue(@Body INRLabValue value);

	/**
	 * The fixed platform=Android query stays in the path and Retrofit appends appType after it;
	 * for example appType x gives ?platform=Android&appType=x.
	 */
	@GET("/api/available_apps?platform=Android")
	Call<ArrayList<VersionValue>> getAvailableAppVersions(@Query("appType") String appType);

	/**
	 * Paged text search; careStatus, page and perPage may be null to leave them out of the URL.
	 */
	@GET("/api/v3/patients")
	Call<ArrayList<PatientJSON>> searchPatients(@Query("text") String query, @Query("careStatus") String careStatus, @Query("page") Integer page, @Query("perPage") Integer perPage);

	@GET("/api/v3/patients/{patientId}")
	Call<PatientJSON> getPatient(@Path("patientId") String patientId);

	@GET("/api/v2/patient_registry/employee/patient_sharing_relationships")
	Observable<List<PatientSharingRelationshipJSON>> getPatientSharingRelationships(@Query("patientId") String patientId);

	@GET("/api/care_parties/{carePartyId}")
	Observable<CarePartyJSON> getCarePartyObservable(@Path("carePartyId") String carePartyId);

	@GET("/api/v2/anticoagulation/employee/patient_search")
	Call<ArrayList<PatientJSON>> searchPatientsByPatientNumber(@Query("patientNumber") String patientNumber);

	/**
	 * Void result, so only the response status shows whether the request was accepted.
	 */
	@POST("/api/v2/pv-patient-app/selfregistration_request")
	Call<Void> postSelfRegistration(@Body BsnAndDateOfBirth bsnAndDateOfBirth);

	/**
	 * The invitation token is sent as a path segment, and the response carries the patientships
	 * found for it.
	 */
	@GET("/api/v2/pv-patient-app/registration_invitations/{token}")
	Call<RegistrationPatientshipResponse> getPatientships(@Path("token") String token);

	/**
	 * The body is normally filled through UserRegistration, whose `setPassword` builds the
	 * credentials list.
	 */
	@POST("/api/v2/pv-patient-app/user")
	Call<Void> postUserRegistration(@Body UserRegistration userRegistration);

	/**
	 * The Authorization value is supplied per call here, separate from the Bearer header that
	 * AuthInterceptor adds when a token is stored.
	 */
	@POST("/api/sessions")
	Call<LoginResponse> login(@Header("Authorization") String value);

	@GET("/api/users/current")
	Call<UserJSON> getUser();

	/**
	 * Void result, so success is read only from the response status.
	 */
	@DELETE("/api/sessions/current")
	Call<Void> logout();

	/**
	 * The username goes into the path, which Retrofit URL-encodes by default.
	 */
	@POST("/api/users/{username}/password_reset_request")
	Call<Void> passwordReset (@Path("username") String username);

	@POST("/api/send_username")
	Call<Void> sendUsername (@Body SendUsernameRequestBody body);
}
