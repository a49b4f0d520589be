/*
 * Wraps the Retrofit medication endpoints. It turns server advice and administration-moment lists
 * into screen models, and it sends preparation, administration and verification records. The
 * overview, packs, list and changes reads return RxJava Observables. Each one formats its date
 * range with the inherited dateFormatter, fetches advice (and, for packs and list, moments), and
 * hands the raw lists to MedicationScheduler; conversion exceptions are logged and rethrown into
 * the stream. The save, delete and single-item methods enqueue Retrofit calls and answer through a
 * ResultCallback. The three save methods share one pattern: if the MedicationEntry already has a
 * moment ID they PUT that part onto the moment, otherwise they POST a new moment built from the
 * entry's advice and patient IDs.
 */
package com.taltenor.apps.carexs.services;

import android.util.Log;

import com.taltenor.apps.carexs.model.MedicationScheduler;
import com.taltenor.apps.carexs.model.TreatmentSummaries;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationRow;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.TimeRow;
import com.taltenor.apps.carexs.model.core.TimeSlot;
import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.json.anticoagulation.TreatmentPlan;
import com.taltenor.apps.carexs.model.json.common.IdValue;
import com.taltenor.apps.carexs.model.json.medication.MedicationStatusHistory;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdvice;
import com.taltenor.apps.carexs.model.json.medication.moment.Administration;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.Preparation;
import com.taltenor.apps.carexs.model.json.medication.moment.ReferenceAdministrationTime;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.functions.Func2;

public class MedicationService extends RetrofitApiService {

    /**
     * Tag for every Log call in this class, taken from the class's simple name.
     */
    private final static String TAG = MedicationService.class.getSimpleName();

    /**
     * Built from the inherited retrofit field. Instance initializers run after the superclass
     * constructor, so this sees whatever that constructor stored in retrofit.
     */
    private final AdditionalService additionalService = retrofit.create(AdditionalService.class);


    /**
     * Hands all three dependencies to RetrofitApiService; this class adds no setup of its own
     * beyond the field initializer above.
     */
    public MedicationService(Retrofit retrofit, SharedService sharedService, ThreadSchedulers threadSchedulers) {
        super(retrofit, sharedService, threadSchedulers);
    }

    /**
     * Every request below goes through this one proxy, so swapping the endpoint interface only
     * needs changing here.
     */
    private AdditionalService getAdditionalService() {
        return additionalService;
    }

    /**
     * Get overview of today's medication for the given patient.
     * @param patientId patient identifier
     */
    public Observable<ArrayList<TimeSlot>> getMedicationOverview(String patientId) {
        // LocalDate.now() uses the device's default time zone, and both range ends are the same
        // day, so the request covers exactly today.
        final LocalDate now = LocalDate.now();
        final String startDate = dateFormatter.print(now);
        final String endDate = dateFormatter.print(now);

        // The fourth argument is the query option slot: null here asks for plain advice, while
        // getMedicationChanges passes "CHANGES_SUMMARY" in the same position.
        return getAdditionalService()
                .getMedicationAdvices(patientId, startDate, endDate, null)
                .map(new Func1() {
                    // Only the message is logged here. The exception itself is rethrown through
                    // Exceptions.propagate.
                    public ArrayList<TimeSlot> convert(ArrayList<MedicationAdvice> types) {
                        try {
                            // groupByCategory turns the day's flat advice list into TimeSlot
                            // groups for the overview screen.
                            return MedicationScheduler.groupByCategory(types);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to build medication overview list: " + e.getMessage());
                            throw Exceptions.propagate(e);
                        }
                    }

                    @Override
                    public Object call(Object o) {
                        // The raw Func1 receives Object, so the emitted value is cast unchecked to
                        // ArrayList before convert runs, and the result goes back out as Object.
                        return convert((ArrayList) o);
                    }
                });
    }

    /**
     * Get medication packs for the given patient, view and period.
     */
    public Observable<ArrayList<TimeRow>> getMedicationPacks(String patientId, final MedicationView view,
                                                         final LocalDate startDate, final LocalDate endDate) {
        final String start = dateFormatter.print(startDate);
        final String end = dateFormatter.print(endDate);

        // zip waits until both requests have emitted, then pairs their first items. If either
        // request errors, the combined stream errors and the Func2 below is never called.
        return Observable.zip(getAdditionalService().getMedicationAdvices(patientId, start, end, null),
                getAdditionalService().getMedicationAdministrationMoments(patientId, start, end, null),
                new Func2<ArrayList<MedicationAdvice>, ArrayList<MedicationAdministrationMoment>, ArrayList<TimeRow>>() {
                    @Override
                    public ArrayList<TimeRow> call(ArrayList<MedicationAdvice> adviceList,
                                                                   ArrayList<MedicationAdministrationMoment> administrationList) {
                        try {
                            Log.d(TAG, "getMedicationAdvices count:" + adviceList.size());
                            Log.d(TAG, "getMedicationAdministrationMoments count:" + administrationList.size());

                            // endDate only bounds the two requests; the scheduler gets startDate
                            // and the view, and builds packs from those before groupEntries groups
                            // them into TimeRow items.
                            return MedicationScheduler.groupEntries(MedicationScheduler.buildMedicationPacks(
                                    adviceList, administrationList, view, startDate));
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to build medication packs: " + e.getMessage());
                            // Exceptions.propagate rethrows a RuntimeException as is and wraps a
                            // checked one. The zip operator then delivers it to the subscriber's
                            // onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }

    /**
     * Get list of medication for the given patient and period.
     */
    public Observable<ArrayList<MedicationRow>> getMedicationList(String patientId,
                                                              final LocalDate startDate, final LocalDate endDate) {
        final String start = dateFormatter.print(startDate);
        final String end = dateFormatter.print(endDate);

        return Observable.zip(
                getAdditionalService().getMedicationAdvices(patientId, start, end, null),
                getAdditionalService().getMedicationAdministrationMoments(patientId, start, end, null),
                new Func2<ArrayList<MedicationAdvice>, ArrayList<MedicationAdministrationMoment>, ArrayList<MedicationRow>>() {
                    @Override
                    public ArrayList<MedicationRow> call(ArrayList<MedicationAdvice> adviceList,
                                                                 ArrayList<MedicationAdministrationMoment> administrationList) {
                        try {
                            Log.d(TAG, "getMedicationAdvices count:" + adviceList.size());
                            Log.d(TAG, "getMedicationAdministrationMoments count:" + administrationList.size());

                            // Inclusive day count, for example start on the 1st and end on the
                            // 3rd: daysBetween gives 2, plus 1 gives 3 days. Equal dates give 1.
                            int days = Days.daysBetween(startDate, endDate).getDays() + 1;
                                // Unlike the packs call, the summaries builder gets the day count
                                // rather than the view, and returns MedicationRow items directly
                                // without a grouping pass.
                                return MedicationScheduler.buildMedicationSummaries(adviceList, administrationList, startDate, days);

                        } catch (Exception e) {
                            Log.e(TAG, "Failed to build medication list: " + e.getMessage());
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }

    /**
     * Save verification for provided medication.
     * @param secondPerson second person of the verification
     */
    public void saveVerification(MedicationEntry medication, float dose, DateTime time,
                                 Verification.SecondPerson secondPerson, ResultCallback<MedicationAdministrationMoment> callback) {
        // The verification carries the dose and the entry's advice version. time is used only when a new
        // moment is created, and the update path ignores it.
        Verification verification = new Verification(dose, medication.getAdviceVersion());
        // The second person is attached before the branch, so both the PUT and the POST carry it.
        verification.setSecondPerson(secondPerson);

        Call<MedicationAdministrationMoment> apiCall;

        // Update the existing moment, otherwise create a new one.
        if (medication.getMomentId() != null) {
            // Only the verification part is sent, addressed by the moment ID; the rest of the
            // moment on the server is left to the endpoint.
            apiCall = getAdditionalService().putMomentVerification(medication.getMomentId(), verification);
        } else {
            MedicationAdministrationMoment moment = new MedicationAdministrationMoment();
            // A new moment is linked to its advice and patient by ID only, wrapped in the small
            // ID-holder types the JSON model expects.
            moment.setMedicationAdviceInMoment(new MedicationAdministrationMoment.MedicationAdviceInMoment(medication.getAdviceId()));
            moment.setPatient(new IdValue(medication.getPatientId()));
            moment.setVerification(verification);
            // The reference time is typed "Administration" even for a verification, and it is the
            // only place the time argument reaches the server in this method.
            moment.setReferenceAdministrationTime(new ReferenceAdministrationTime("Administration", time));

            // The created moment returned by the server becomes the callback's result, so the
            // caller can learn the new moment's ID from it.
            apiCall = getAdditionalService().postMedicationAdministrationMoment(moment);
        }
        // A transport failure calls onErrorResponse(null); HTTP errors and empty bodies call it
        // with the response.
        apiCall.enqueue(new Callback<MedicationAdministrationMoment>() {
            @Override
            public void onFailure(Call<MedicationAdministrationMoment> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (POST/PUT MedicationAdministrationMoment Verification): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<MedicationAdministrationMoment> call, Response<MedicationAdministrationMoment> response) {
                // A 2xx reply with an empty body goes to onErrorResponse, so onResult here never
                // receives null.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Save administration for provided medication.
     */
    public void saveAdministration(MedicationEntry medication, float dose, DateTime time,
                                   ResultCallback<MedicationAdministrationMoment> callback) {
        // The time is part of the Administration itself, so unlike verification and preparation it
        // is sent on both the PUT and the POST path.
        Administration administration = new Administration(dose, time, medication.getAdviceVersion());

        Call<MedicationAdministrationMoment> apiCall;

        // Update the existing moment, otherwise create a new one.
        if (medication.getMomentId() != null) {
            apiCall = getAdditionalService().putMomentAdministration(medication.getMomentId(), administration);
        } else {
            MedicationAdministrationMoment moment = new MedicationAdministrationMoment();
            moment.setMedicationAdviceInMoment(new MedicationAdministrationMoment.MedicationAdviceInMoment(medication.getAdviceId()));
            moment.setPatient(new IdValue(medication.getPatientId()));
            moment.setAdministration(administration);
            // Unlike the preparation path, a new moment also carries the entry's current
            // verification from getVerification, so both parts reach the server in one POST.
            moment.setVerification(medication.getVerification());
            moment.setReferenceAdministrationTime(new ReferenceAdministrationTime("Administration", time));

            // The POST and PUT both resolve to one MedicationAdministrationMoment, so the callback
            // below handles both paths alike.
            apiCall = getAdditionalService().postMedicationAdministrationMoment(moment);
        }
        apiCall.enqueue(new Callback<MedicationAdministrationMoment>() {
            @Override
            public void onFailure(Call<MedicationAdministrationMoment> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (POST/PUT MedicationAdministrationMoment Administration): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<MedicationAdministrationMoment> call, Response<MedicationAdministrationMoment> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Overrides the superclass entry point. It fetches the treatment plan and converts it to
     * TreatmentSettings through TreatmentSummaries before reporting.
     */
    @Override
    public void getTreatmentSettings(String patientId, final ResultCallback<TreatmentSettings> callback) {
        getAdditionalService().getTreatmentPlan(patientId).enqueue(new Callback<TreatmentPlan>() {
            @Override
            public void onFailure(Call<TreatmentPlan> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (treatment plans): " + t.getMessage());
                // A transport failure is reported as onErrorResponse(null), just as in the
                // medication calls.
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<TreatmentPlan> call, Response<TreatmentPlan> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() == null) {
                        callback.onResult(null);
                    } else {
                        // buildSummary turns the raw plan into the settings model the caller
                        // receives.
                        TreatmentSettings treatmentSettings = TreatmentSummaries.buildSummary(response.body());
                        if (treatmentSettings != null) {
                            callback.onResult(treatmentSettings);
                        } else {
                            // A plan that cannot be summarized is reported as an error with the
                            // otherwise successful response, so a caller may see a 2xx response in
                            // onErrorResponse.
                            callback.onErrorResponse(response);
                        }
                    }
                } else {
                    // HTTP errors and empty bodies pass the response through for the caller to
                    // inspect.
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Lists medication changes over the given range, returning an Observable like the other reads.
     */
    public Observable<ArrayList<MedicationChange>> getMedicationChanges(String patientId,
                                                                    LocalDate startDate, LocalDate endDate) {
        final String start = dateFormatter.print(startDate);
        final String end = dateFormatter.print(endDate);

        // "CHANGES_SUMMARY" selects a changes view of the advice, which getMedicationChanges then
        // turns into MedicationChange items.
        return getAdditionalService()
                .getMedicationAdvices(patientId, start, end, "CHANGES_SUMMARY")
                .map(new Func1() {
                    public ArrayList<MedicationChange> convert(ArrayList<MedicationAdvice> adviceList) {
                        try {
                            Log.d(TAG, "getMedicationAdvices [CHANGES_SUMMARY] count:" + adviceList.size());
                            return MedicationScheduler.getMedicationChanges(adviceList);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to build medication changes list: " + e.getMessage());
                            throw Exceptions.propagate(e);
                        }
                    }

                    @Override
                    public Object call(Object o) {
                        // Same unchecked cast as in the overview: the raw Func1 forwards the
                        // emitted list to the typed convert method.
                        return convert((ArrayList) o);
                    }
                });
    }

    /** Save preparation for provided medication. */
    public void savePreparation(MedicationEntry medication, float medicines, DateTime time,
                                ResultCallback<MedicationAdministrationMoment> callback) {
        // The count of medicines is a float and goes with the entry's advice version. time is only used when
        // a new moment is posted.
        Preparation preparation = new Preparation(medicines, medication.getAdviceVersion());

        Call<MedicationAdministrationMoment> apiCall;

        // Update the existing moment, otherwise create a new one.
        if (medication.getMomentId() != null) {
            // PUT replaces only the preparation part of the existing moment.
            apiCall = getAdditionalService().putMomentPreparation(medication.getMomentId(), preparation);
        } else {
            MedicationAdministrationMoment moment = new MedicationAdministrationMoment();
            moment.setMedicationAdviceInMoment(new MedicationAdministrationMoment.MedicationAdviceInMoment(medication.getAdviceId()));
            moment.setPatient(new IdValue(medication.getPatientId()));
            // A new preparation moment carries neither administration nor verification; those are
            // added later through their own PUT calls once the moment ID is known.
            moment.setPreparation(preparation);
            // Preparation moments also use the "Administration" reference type, the same as the
            // other two save methods.
            moment.setReferenceAdministrationTime(new ReferenceAdministrationTime("Administration", time));

            // The POST result is passed to the callback, giving the caller the newly created
            // moment.
            apiCall = getAdditionalService().postMedicationAdministrationMoment(moment);
        }
        apiCall.enqueue(new Callback<MedicationAdministrationMoment>() {
            @Override
            public void onFailure(Call<MedicationAdministrationMoment> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (POST/PUT MedicationAdministrationMoment Preparation): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<MedicationAdministrationMoment> call, Response<MedicationAdministrationMoment> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Get moment details.
     */
    public void getMedicationAdministrationMoment(String momentId,
                                                   final ResultCallback<MedicationAdministrationMoment> callback) {

        // Fetches one moment by its ID, so the caller can refresh a single entry without reloading
        // a whole date range.
        Call<MedicationAdministrationMoment> apiCall = getAdditionalService().getMedicationAdministrationMoment(momentId);
        apiCall.enqueue(new Callback<MedicationAdministrationMoment>() {
            @Override
            public void onFailure(Call<MedicationAdministrationMoment> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (GET MedicationAdministrationMoment): " + t.getMessage());
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<MedicationAdministrationMoment> call, Response<MedicationAdministrationMoment> response) {
                // Here too a successful reply without a body is turned into an error instead of a
                // null result.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Get latest updated moments.
     */
    public Observable<ArrayList<MedicationAdministrationMoment>> getLatestMoments(String patientId,
                                                                              LocalDate startDate, LocalDate endDate) {
        // The dates are formatted the same way as in the other range queries, so all requests
        // share one date format.
        final String start = dateFormatter.print(startDate);
        final String end = dateFormatter.print(endDate);

        // The Retrofit Observable is returned as is, with no mapping, logging or error wrapping,
        // so the subscriber receives the raw moments and any network error directly.
        return getAdditionalService().getMedicationAdministrationMoments(patientId, start, end, "LATEST_UPDATED");
    }

    /** Delete administration using moment ID*/
    public void deleteAdministration(String momentId, final ResultCallback<Void> callback) {
        // Removes only the administration part of the moment with this ID.
        Call<Void> apiCall = getAdditionalService().deleteMomentAdministration(momentId);
        apiCall.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (DELETE MedicationAdministrationMoment Administration): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success calls onResult(null); a transport failure calls onErrorResponse(null), so
                // a ResultCallback<Void> caller can tell the two apart.
                if (response.isSuccessful()) {
                    // With a Void body, any 2xx status counts as success, including replies that
                    // have no content.
                    Log.d(TAG, "Response code " + response.code());
                    callback.onResult(null);
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /** Delete preparation using moment ID*/
    public void deletePreparation(String momentId, final ResultCallback<Void> callback) {
        // Removes only the preparation part of the moment with this ID.
        Call<Void> apiCall = getAdditionalService().deleteMomentPreparation(momentId);
        apiCall.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (DELETE MedicationAdministrationMoment Preparation): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // As with the other deletes, success ends in onResult(null) and a transport
                // failure in onErrorResponse(null).
                if (response.isSuccessful()) {
                    Log.d(TAG, "Response code " + response.code());
                    callback.onResult(null);
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /** Delete verification using moment ID. */
    public void deleteVerification(String momentId, final ResultCallback<Void> callback) {
        // Removes only the verification part of the moment with this ID.
        Call<Void> apiCall = getAdditionalService().deleteMomentVerification(momentId);
        apiCall.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (DELETE MedicationAdministrationMoment Verification): " + t.getMessage());
                t.printStackTrace();
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // As with the other deletes, success ends in onResult(null) and a transport
                // failure in onErrorResponse(null).
                if (response.isSuccessful()) {
                    Log.d(TAG, "Response code " + response.code());
                    callback.onResult(null);
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

    /**
     * Get history of medication statuses for given patient.
     */
    public void getMedicationStatusHistory(String patientId, final ResultCallback<MedicationStatusHistory> callback) {
        // Fetches the patient's medication status history in one request; unlike the range queries
        // it takes no dates.
        Call<MedicationStatusHistory> apiCall = getAdditionalService().getMedicationStatusHistory(patientId);
        apiCall.enqueue(new Callback<MedicationStatusHistory>() {
            @Override
            public void onFailure(Call<MedicationStatusHistory> call, Throwable t) {
                Log.e(TAG, "RETROFIT - Failed to get response (GET MedicationStatusHistory): " + t.getMessage());
                callback.onErrorResponse(null);
            }

            @Override
            public void onResponse(Call<MedicationStatusHistory> call, Response<MedicationStatusHistory> response) {
                // As with the other reads, an empty successful body is reported through
                // onErrorResponse.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onErrorResponse(response);
                }
            }
        });
    }

}
