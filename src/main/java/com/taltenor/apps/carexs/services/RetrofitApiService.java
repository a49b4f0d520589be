/*
 * Wraps a SharedService REST client so the app gets domain objects back instead of JSON transfer
 * objects. Callback methods enqueue a Retrofit Call and answer through a ResultCallback: onResult
 * on success, or onErrorResponse with the Response when the HTTP status or the mapping fails, and
 * with null when the request never got a response. Observable methods compose RxJava streams, and
 * only fetchRecords picks its own schedulers. Date bounds are printed as UTC timestamps before
 * they go into requests. toPaginatedList turns the X-PAGINATION response headers into a
 * PagedResult for the search and treatment-notice calls.
 */
package com.taltenor.apps.carexs.services;

import android.util.Base64;
import android.util.Log;

import com.taltenor.apps.carexs.model.ModelMapper;
import com.taltenor.apps.carexs.model.careparty.CarePartyEntity;
import com.taltenor.apps.carexs.model.careparty.CarePartyMapper;
import com.taltenor.apps.carexs.model.core.Annotation;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.MedicationPeriod;
import com.taltenor.apps.carexs.model.core.PagedResult;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.core.VenousPunctureMeasurement;
import com.taltenor.apps.carexs.model.core.VersionInfo;
import com.taltenor.apps.carexs.model.json.UserJSON;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.note.Note;
import com.taltenor.apps.carexs.model.json.note.NoteContext;
import com.taltenor.apps.carexs.model.json.note.Notification;
import com.taltenor.apps.carexs.model.json.patient.CarePartyJSON;
import com.taltenor.apps.carexs.model.json.patient.PatientJSON;
import com.taltenor.apps.carexs.model.json.patient.PatientSharingRelationshipJSON;
import com.taltenor.apps.carexs.model.json.rest.LoginResponse;
import com.taltenor.apps.carexs.model.json.rest.SendUsernameRequestBody;
import com.taltenor.apps.carexs.model.json.rest.VersionValue;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

public class RetrofitApiService implements RecordListService {

    /**
     * Date-only pattern in UTC; protected, so subclasses can format day values the same way as
     * this class.
     */
    protected static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();
    /**
     * Full timestamp with milliseconds and offset, forced to UTC, so a DateTime from any device
     * zone is printed as the same instant in UTC before it is sent as a query bound.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withZoneUTC();

    private static final String TAG = RetrofitApiService.class.getSimpleName();

    /**
     * Within this class, only getBaseUrl reads it; every request goes through sharedService
     * instead.
     */
    protected final Retrofit retrofit;
    /**
     * Source of every request made here, always reached through getService().
     */
    private final SharedService sharedService;
    /**
     * Read only by fetchRecords, which is the one method that sets its own subscribe and observe
     * schedulers.
     */
    private ThreadSchedulers schedulerProvider;


    public RetrofitApiService(Retrofit retrofit, SharedService sharedService, ThreadSchedulers schedulerProvider) {
        this.retrofit = retrofit;
        this.sharedService = sharedService;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Re-fetches a care party by the id of the given entity and maps the returned JSON to a new
     * entity. This way an entity carrying little more than an id comes back fully populated.
     */
    private Observable<CarePartyEntity> getCareParty(CarePartyEntity record) {
        return getService()
                .getCarePartyObservable(record.getId())
                .map(new Func1<CarePartyJSON, CarePartyEntity>() {
                    @Override
                    public CarePartyEntity call(CarePartyJSON dto) {
                        return CarePartyMapper.toEntity(dto);
                    }
                });
    }

    /**
     * Builds a PagedResult from the body list plus four pagination headers. Each header must be
     * present and numeric. Page, pages and per-page must be at least 1, and total must be at least
     * 0. Any breach throws MedicationException. For example, headers 2, 45, 3 and 20 give page 2
     * of 3, with 45 items in total and 20 per page. The four values are not checked against each
     * other or against the size of the data list.
     */
    private <T> PagedResult<T> toPaginatedList(ArrayList<T> data, Response resp) throws MedicationException {
        if (resp == null || resp.headers() == null) {
            throw new MedicationException("No response pagination headers");
        }
        // Every parse sits inside this try, so a header such as a non-numeric page turns into a
        // MedicationException. Callers only catch that type, so a raw NumberFormatException must
        // not escape.
        try {
            String str = resp.headers().get("X-PAGINATION-PAGE");
            if (str == null) {
                throw new MedicationException("No PAGINATION_PAGE " +
                        "response header");
            }
            int page = Integer.parseInt(str);
            if (page <= 0) {
                throw new MedicationException("Invalid PAGINATION_PAGE " +
                        "response header");
            }

            str = resp.headers().get("X-PAGINATION-TOTAL");
            if (str == null) {
                throw new MedicationException("No PAGINATION_TOTAL " +
                        "response header");
            }
            int total = Integer.parseInt(str);
            // Unlike the other three headers, zero is allowed here, because an empty result set
            // still has a valid total.
            if (total < 0) {
                throw new MedicationException("Invalid PAGINATION_TOTAL " +
                        "response header");
            }

            str = resp.headers().get("X-PAGINATION-PAGES");
            if (str == null) {
                throw new MedicationException("No PAGINATION_PAGES " +
                        "response header");
            }
            int pages = Integer.parseInt(str);
            if (pages <= 0) {
                throw new MedicationException("Invalid PAGINATION_PAGES " +
                        "response header");
            }

            str = resp.headers().get("X-PAGINATION-PER-PAGE");
            if (str == null) {
                throw new MedicationException("No PAGINATION_PER_PAGE " +
                        "response header");
            }
            int perPage = Integer.parseInt(str);
            if (perPage <= 0) {
                throw new MedicationException("Invalid PAGINATION_PER_PAGE " +
                        "response header");
            }
            return new PagedResult<>(data, page, total, pages, perPage);
        } catch (NumberFormatException e) {
            throw new MedicationException("Invalid response pagination header: " + e.getMessage());
        }
    }
    
    /**
     * Single accessor for the REST interface, so every request below goes through one point.
     */
    private SharedService getService() {
        return sharedService;
    }


    /**
     * Shared completion handler for the three postInrLabValue overloads. A 2xx response with a
     * body delivers the server's copy of the lab value. A 2xx response without a body, or any
     * non-2xx status, reports the Response. A transport failure reports null.
     */
    private void enqueueInrPost(Call<INRLabValue> call, final ResultCallback<INRLabValue>
            callback) {
        call.enqueue(new Callback<INRLabValue>() {
            @Override
            public void onResponse(Call<INRLabValue> call, Response<INRLabValue> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "postINRLabValue: " + response.body());
                        callback.onResult(response.body());
                        return;
                    } else {
                        Log.e(TAG, "RETROFIT - Invalid response (no data)");
                    }
                }
                // Reached both for a non-2xx status and for a 2xx with an empty body, so callers
                // must inspect the Response to tell the two apart.
                callback.onErrorResponse(response);
            }

            @Override
            public void onFailure(Call<INRLabValue> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (post INR Value): " + t
                        .getMessage());
                // Null marks a request that produced no HTTP response at all, such as a network
                // error, unlike the non-null Response passed for server-side failures.
                callback.onErrorResponse(null);
            }
        });
    }

    /**
     * Keeps only relationships that are flagged primary and actually carry a care party, mapping
     * each to an entity. Server order is kept, and non-primary or empty relationships are dropped
     * silently.
     */
    private Observable<List<CarePartyEntity>> getPrimaryCareParties(Patient patient) {
        return getService()
                .getPatientSharingRelationships(patient.getId())
                .map(new Func1<List<PatientSharingRelationshipJSON>, List<CarePartyEntity>>() {
                    @Override
                    public List<CarePartyEntity> call(List<PatientSharingRelationshipJSON> dtos) {
                        ArrayList<CarePartyEntity> list = new ArrayList<>();
                        for (PatientSharingRelationshipJSON dto : dtos) {
                            if (dto.careParty != null && dto.isPrimary) {
                                list.add(CarePartyMapper.toEntity(dto.careParty));
                            }
                        }
                        return list;
                    }
                });
    }



    /**
     * Re-fetches the patient's own care party first, then each primary one, and zips them into one
     * list in that order. Duplicates are not removed, so a party that is both the patient's own
     * and primary appears twice. If any single fetch fails, the whole stream errors.
     */
    @Override
    public Observable<List<CarePartyEntity>> fetchRecords(final Patient patient) {
        // the patient's own care party (if present) plus all primary care parties
        return getPrimaryCareParties(patient)
                .flatMap(new Func1<List<CarePartyEntity>, Observable<List<CarePartyEntity>>>() {
                    @Override
                    public Observable<List<CarePartyEntity>> call(List<CarePartyEntity> records) {
                        List<Observable<CarePartyEntity>> observables = new ArrayList<>();
                        if (patient.getCareParty() != null) {
                            observables.add(getCareParty(patient.getCareParty()));
                        }
                        for (CarePartyEntity record : records) {
                            observables.add(getCareParty(record));
                        }
                        // zip over no sources would complete without a value, so an empty list
                        // is given instead.
                        if (observables.isEmpty()) {
                            return Observable.just((List<CarePartyEntity>) new ArrayList<CarePartyEntity>());
                        }
                        // The zip emits once every source has emitted. Its args come in the same
                        // order the observables were added, so the patient's own party, when
                        // present, is always first.
                        return Observable.zip(observables, new FuncN<List<CarePartyEntity>>() {
                            @Override
                            public List<CarePartyEntity> call(Object... args) {
                                List<CarePartyEntity> list = new ArrayList<>();
                                for (Object arg : args) {
                                    list.add((CarePartyEntity) arg);
                                }
                                return list;
                            }
                        });
                    }
                })
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler());
    }

    /**
     * Fetches INR lab values and treatment notices for the same range in parallel, then merges
     * them into per-day records through ModelMapper.groupHistory. Only page 1 with a page size of
     * 1000 is requested for each list. A null bound is passed as null. No schedulers are set, so
     * the caller chooses threads.
     */
    public Observable<ArrayList<DailyInrRecord>> getTreatmentDayPacks(
            String patientId, DateTime dateFrom, DateTime dateTo) {
        String startDate = dateFrom != null ? dateTimeFormatter.print(dateFrom) : null;
        String endDate = dateTo != null ? dateTimeFormatter.print(dateTo) : null;
        return Observable.zip(
                getService().getInrLabValues(patientId, startDate, endDate, 1, 1000),
                getService().getTreatmentNotices(patientId, startDate, endDate, 1, 1000), new Func2<ArrayList<INRLabValue>, ArrayList<TreatmentNoticeV2>, ArrayList<DailyInrRecord>>() {
                    @Override
                    public ArrayList<DailyInrRecord> call(ArrayList<INRLabValue> values, ArrayList<TreatmentNoticeV2> notices) {
                        try {
                            return ModelMapper.groupHistory(values, notices);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to build list of treatment day packs: " + e.getMessage());
                            // The merge can throw checked exceptions that Func2 cannot declare.
                            // Exceptions.propagate wraps them so the zipped stream ends in onError
                            // instead of failing outside Rx.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }


    /**
     * Non-positive paging values are sent as null rather than as numbers. For example, page 0 with
     * pageSize 50 sends null and 50, leaving the page choice to the server.
     */
    public Observable<ArrayList<INRLabValue>> getInrLabValues(String patientId, DateTime dateFrom, DateTime dateTo, int page, int pageSize) {
        final String startDate = dateFrom != null ? dateTimeFormatter.print(dateFrom) : null;
        final String endDate = dateTo != null ? dateTimeFormatter.print(dateTo) : null;
        return getService().getInrLabValues(patientId, startDate, endDate, page > 0 ? page : null, pageSize > 0 ? pageSize : null);
    }

    /**
     * Only the id of the passed patient is used. A fresh Patient is built from the response, and
     * the inner variable shadows the parameter. Success needs both a non-null body and a non-null
     * conversion. Anything else reports the Response.
     */
    public void getPatient(final Patient patient, final ResultCallback<Patient> callback) {
        getService()
                .getPatient(patient.getId())
                .enqueue(new Callback<PatientJSON>() {
                    @Override
                    public void onResponse(Call<PatientJSON> call, Response<PatientJSON> response) {
                        if (response.isSuccessful() && response.body() != null) {
                                Patient patient = Patient.fromJson(response.body());
                                if (patient != null) {
                                    callback.onResult(patient);
                                    return;
                                }
                            }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<PatientJSON> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (patient): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Picks the endpoint by context type. The medicationId is used only for the
     * medication-administration context. For any other context type, no request is made and the
     * callback is never invoked.
     */
    public void getNotes(NoteContext.Type type, final String medicationId, String patientId, final ResultCallback<ArrayList<Annotation>> callback) {
        final Call<ArrayList<Note>> responseCall;
        if (type == NoteContext.Type.PATIENT_CONTEXT) {
            responseCall = getService().getNotesForPatient(patientId);
        } else if (type == NoteContext.Type.MEDICATION_ADMINISTRATION_CONTEXT){
            responseCall = getService().getNotesForMedicationAdministration(patientId, medicationId);
        } else {
            return;
        }
        responseCall.enqueue(new Callback<ArrayList<Note>>() {
            @Override
            public void onResponse(Call<ArrayList<Note>> call, Response<ArrayList<Note>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        ArrayList<Annotation> annotations;
                        try {
                            // The conversion can reject the notes with MedicationException. In
                            // that case the code logs and falls through, so a 2xx Response is
                            // reported as an error.
                            annotations = ModelMapper.convertNotes(response.body());
                            callback.onResult(annotations);
                            return;
                        } catch (MedicationException e) {
                            Log.e(TAG, "Failed to build notes list:" + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "RETROFIT - Invalid response (no data)");
                    }
                }
                callback.onErrorResponse(response);
            }

            @Override
            public void onFailure(Call<ArrayList<Note>> call, Throwable t) {
                callback.onErrorResponse(null);
            }
        });
    }

    /**
     * Resolves the signed-in user's profile. A successful status whose body
     * UserProfile.fromUserJSON cannot turn into a profile is logged and reported through
     * onErrorResponse with the Response.
     */
    public void getCurrentUser(final ResultCallback<UserProfile> callback) {
        getService()
                .getUser()
                .enqueue(new Callback<UserJSON>() {
                    @Override
                    public void onResponse(Call<UserJSON> call, final Response<UserJSON> response) {
                        if (response.isSuccessful()) {
                                UserProfile user = UserProfile.fromUserJSON(response.body());
                                if (user != null) {
                                    callback.onResult(user);
                                    return;
                                } else {
                                    Log.e(TAG, "Failed to create app user from server response: " + response.body());
                                }
                        } else {
                            Log.e(TAG, "RETROFIT - get current user HTTP error code: " + response.code());
                        }
                        callback.onErrorResponse(response);
                    }
        
                    @Override
                    public void onFailure(Call<UserJSON> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (current user): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * The three overloads differ only in which ModelMapper conversion turns the reading into an
     * INRLabValue. Posting and result handling are all shared through enqueueInrPost.
     */
    public void postInrLabValue(String patientId, RocheCoaguChekMeasurement measurement, final ResultCallback<INRLabValue> callback) {
        INRLabValue labValue = ModelMapper.toInrLabValue(patientId, measurement);
        enqueueInrPost(getService().postInrLabValue(labValue), callback);
    }

    public void postInrLabValue(String patientId, VenousPunctureMeasurement measurement, final ResultCallback<INRLabValue> callback) {
        INRLabValue labValue = ModelMapper.venousToLabValue(patientId, measurement);
        enqueueInrPost(getService().postInrLabValue(labValue), callback);
    }

    public void postInrLabValue(String patientId, ManualReading reading, final ResultCallback<INRLabValue> callback) {
        INRLabValue labValue = ModelMapper.manualToLabValue(patientId, reading);
        enqueueInrPost(getService().postInrLabValue(labValue), callback);
    }


    /**
     * Posts a new TreatmentNoticeV2 rather than the argument itself. It carries the argument's
     * flattened notices and the given patientId, so the patientId parameter is what gets sent. Any
     * 2xx status counts as success and delivers null.
     */
    public void postTreatmentNotice(String patientId, TreatmentNoticeV2 treatmentNotice, final ResultCallback<Void> callback) {
        TreatmentNoticeV2 json = new TreatmentNoticeV2();
        json.setNotices(treatmentNotice.getFlattenedNotices());
        json.setPatientId(patientId);
        getService()
                .postTreatmentNotice(json)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            callback.onResult(null);
                        } else {
                            callback.onErrorResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (post Treatment Notice): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Medication-advice contexts return at once, without a request or a callback. The note is
     * built from the message and a context of contextType and id.
     */
    public void postNote(String type, NoteContext.Type contextType, String id, String message, ArrayList<String> notifications, final ResultCallback<Note> callback) {
        if (contextType == NoteContext.Type.MEDICATION_ADVICE_CONTEXT) {
            return;
        }
        Note json = new Note(message, new NoteContext(contextType, id, -1));
        if (type != null) {
            // The type is sent as the note's single tag.
            json.setTags(new String[]{type});
        }
        // A null list leaves notifications unset, while an empty list sends an empty array.
        // Otherwise each string becomes one Notification in the same order, so two strings give
        // two entries.
        if (notifications != null) {
            Notification[] notices = new Notification[notifications.size()];
            for (int i = 0; i < notifications.size(); i++) {
                notices[i] = new Notification(notifications.get(i));
            }
            json.setNotifications(notices);
        }
        getService()
                .postNote(json)
                .enqueue(new Callback<Note>() {
                    @Override
                    public void onResponse(Call<Note> call, Response<Note> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                callback.onResult(response.body());
                                return;
                            } else {
                                Log.e(TAG, "RETROFIT - Invalid response (no data)");
                            }
                        }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<Note> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (post note): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    public void getTreatmentSettings(String patientId, ResultCallback<TreatmentSettings> callback) {
        throw new RuntimeException("NO IMPLEMENTATION");
    }

    /**
     * Sends the credentials as an HTTP Basic Authorization value: username and password joined by
     * a colon, Base64-encoded without line breaks. The result is the access token from the
     * response body. A 2xx with no body or no token is reported as an error with the Response.
     */
    public void login(String username, String password, final ResultCallback<String> callback) {
        String plainCreds = username + ":" + password;
        String encoded = "Basic " + Base64.encodeToString(plainCreds.getBytes(), Base64.NO_WRAP);
        getService()
                .login(encoded)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "RETROFIT - login successful");
                            LoginResponse body = response.body();
                            if (body != null) {
                                if (body.getAccessToken() != null) {
                                    callback.onResult(body.getAccessToken());
                                    return;
                                }
                            }
                        }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (login): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Passing in_care true adds the IN_CARE filter, and false sends no filter. A page or count of
     * zero or less is sent as null. If any returned patient cannot be converted, the whole search
     * fails with the Response, and no partial list is delivered.
     */
    public void searchPatients(String query, boolean in_care, int page, int count, final ResultCallback<PagedResult<Patient>> callback) {
        getService()
                .searchPatients(query,  in_care ? "IN_CARE" : null, page > 0 ? page : null, count > 0 ? count : null)
                .enqueue(new Callback<ArrayList<PatientJSON>>() {
                    @Override
                    public void onResponse(Call<ArrayList<PatientJSON>> call, Response<ArrayList<PatientJSON>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                ArrayList<Patient> patients = new ArrayList<>();
                                for (PatientJSON dto : response.body()) {
                                    Patient patient = Patient.fromJson(dto);
                                    if (patient != null) {
                                        patients.add(patient);
                                    } else {
                                        callback.onErrorResponse(response);
                                        return;
                                    }
                                }
                                try {
                                    PagedResult<Patient> result = toPaginatedList(patients, response);
                                    callback.onResult(result);
                                    return;
                                } catch (MedicationException e) {
                                    // no usable pagination headers: the whole body is one page
                                    if (!patients.isEmpty()) {
                                        // Fallback page: per-page and total both equal the list
                                        // size, so the values stay consistent with one page
                                        // holding everything. An empty body without headers skips
                                        // this and is reported as an error.
                                        PagedResult<Patient> result = new PagedResult<>(patients, 1, patients.size(), 1, patients.size());
                                        callback.onResult(result);
                                        return;
                                    }
                                }
                            } else {
                                Log.e(TAG, "RETROFIT - Invalid response");
                            }
                        }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<PatientJSON>> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (patients): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Unlike searchPatients, this has no single-page fallback. Missing or invalid pagination
     * headers end the stream in onError. A non-2xx status becomes an HttpException carrying the
     * Response, and a 2xx without a body becomes a MedicationException.
     */
    public Observable<PagedResult<TreatmentNoticeV2>> getTreatmentNotices(String patientId, DateTime dateFrom, DateTime dateTo, int page, int pageSize) {
        String startDate = dateFrom != null ? dateTimeFormatter.print(dateFrom) : null;
        String endDate = dateTo != null ? dateTimeFormatter.print(dateTo) : null;
        return getService()
                .getTreatmentNoticesResponse(patientId, startDate, endDate, page > 0 ? page : null, pageSize > 0 ? pageSize : null)
                .flatMap(new Func1<Response<ArrayList<TreatmentNoticeV2>>, Observable<PagedResult<TreatmentNoticeV2>>>() {
                    @Override
                    public Observable<PagedResult<TreatmentNoticeV2>> call(Response<ArrayList<TreatmentNoticeV2>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    PagedResult<TreatmentNoticeV2> result = toPaginatedList(response.body(), response);
                                    return Observable.just(result);
                                } catch (MedicationException e) {
                                    Log.e(TAG, "Results page - " + e.getMessage());
                                    return Observable.error(e);
                                }
                            } else {
                                String msg = "Invalid response (no data)";
                                Log.e(TAG, "RETROFIT - " + msg);
                                return Observable.error(new MedicationException(msg));
                            }
                        }
                        Log.e(TAG, "HTTP Error - Code: '" + response.code() + "' Message: '" + response.message() + "'");
                        return Observable.error(new HttpException(response));
                    }
                });
    }


    /**
     * Returns an empty string when no Retrofit instance was supplied, so callers get a string
     * rather than a null pointer.
     */
    public String getBaseUrl() {
        return retrofit != null ? retrofit.baseUrl().toString() : "";
    }

    /**
     * Fetches the available versions for osVersion and compares appVersion against the first entry
     * to build a VersionInfo. An empty list, a missing body, or a comparison that throws is
     * reported as an error with the Response.
     */
    public void getAppVersionStatus(String osVersion, String appVersion, final ResultCallback<VersionInfo> callback) {
        getService()
                .getAvailableAppVersions(osVersion)
                .enqueue(new Callback<ArrayList<VersionValue>>() {
                    @Override
                    public void onResponse(Call<ArrayList<VersionValue>> call, Response<ArrayList<VersionValue>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Log.d(TAG, "getAvailableAppVersions: " + response.body().size());
                                // only the first returned version value is compared
                                if (response.body().size() >= 1) {
                                    try {
                                        VersionInfo versionInfo = ModelMapper.compareVersions(appVersion, response.body().get(0));
                                        callback.onResult(versionInfo);
                                        return;
                                    } catch (MedicationException e) {
                                        Log.e(TAG, "Failed to obtain app version status: " + e.getMessage());
                                    }
                                } else {
                                    Log.e(TAG, "Invalid response - no version values");
                                }
                            } else {
                                Log.e(TAG, "RETROFIT - Invalid response (no data)");
                            }
                        }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<VersionValue>> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (get Version Values): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    public Observable<MedicationPeriod> getPatientSummary(String patientId, LocalDate dateFrom, LocalDate dateTo) {
        throw new RuntimeException("No implementation yet");
    }

    /**
     * Sends the username to the password-reset endpoint. Any 2xx status delivers a null result,
     * since the body is Void.
     */
    public void resetPassword(String username, final ResultCallback<Void> callback) {
        getService()
                .passwordReset(username)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "RETROFIT - password reset successful");
                            callback.onResult(null);
                        } else {
                            callback.onErrorResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (password reset): " + t
                                        .getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Wraps the email in a request body and posts it. Any 2xx status counts as success and
     * delivers null.
     */
    public void sendUsername(String email, final ResultCallback<Void> callback) {
        SendUsernameRequestBody body = new SendUsernameRequestBody(email);
        getService()
                .sendUsername(body)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "RETROFIT - send username successful");
                            callback.onResult(null);
                        } else {
                            callback.onErrorResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (send username): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }

    /**
     * Looks patients up by patient number without sending any paging parameters. It converts and
     * pages the result exactly as searchPatients does.
     */
    public void searchPatientsByNumber(String number, final ResultCallback<PagedResult<Patient>> callback) {
        getService()
                .searchPatientsByPatientNumber(number)
                .enqueue(new Callback<ArrayList<PatientJSON>>() {
                    @Override
                    public void onResponse(Call<ArrayList<PatientJSON>> call, Response<ArrayList<PatientJSON>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                ArrayList<Patient> patients = new ArrayList<>();
                                for (PatientJSON dto : response.body()) {
                                    Patient patient = Patient.fromJson(dto);
                                    if (patient != null) {
                                        patients.add(patient);
                                    } else {
                                        // As in searchPatients, one unconvertible patient fails
                                        // the whole lookup.
                                        callback.onErrorResponse(response);
                                        return;
                                    }
                                }
                                try {
                                    PagedResult<Patient> result = toPaginatedList(patients, response);
                                    callback.onResult(result);
                                    // Same page fallback as searchPatients. For example, 3
                                    // matches with no headers give page 1 of 1, total 3, 3 per
                                    // page, and an empty body without headers is reported as an
                                    // error.
                                    return;
                                } catch (MedicationException e) {
                                    // no usable pagination headers: the whole body is one page
                                    if (!patients.isEmpty()) {
                                        PagedResult<Patient> result = new PagedResult<>(patients, 1, patients.size(), 1, patients.size());
                                        callback.onResult(result);
                                        return;
                                    }
                                }
                            } else {
                                Log.e(TAG, "RETROFIT - Invalid response");
                            }
                        }
                        callback.onErrorResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<PatientJSON>> call, Throwable t) {
                        Log.e(TAG, "RETROFIT - Failed to get response (patients): " + t.getMessage());
                        callback.onErrorResponse(null);
                    }
                });
    }
}
