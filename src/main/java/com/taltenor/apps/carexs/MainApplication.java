/*
 * Application object that holds app-wide state and helpers: a static instance, the locale, a
 * MeasurementSession, the access token and the API services built on Retrofit. On start it loads
 * default settings and the stored token, then builds the services for the base URL chosen from the
 * server index. Other code reaches it through getInstance to show error toasts, read or set the
 * token, or switch the test server, which rebuilds the services. A notify flag is turned off by
 * disableNotify and turned back on when the app's UI is hidden.
 */
package com.taltenor.apps.carexs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.TypeAdapters;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.services.AuthInterceptor;
import com.taltenor.apps.carexs.services.MedicationService;
import com.taltenor.apps.carexs.services.RetrofitApiService;
import com.taltenor.apps.carexs.services.SharedService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MainApplication instance;

    protected Locale locale;
    protected MeasurementSession modelStore;
    protected RetrofitApiService services;

    protected String accessToken;

    private Toast toast;

    private boolean notifyEnabled = true;
    /**
     * A negative value means the production URL; 0 or more picks an entry of the test server
     * array. It is set by loadServerIndex and setServerIndex.
     */
    protected int serverIndex;

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Initialize the singleton
        instance = this;

        // The locale comes from the language string resource, not from the device settings.
        locale = new Locale(getString(R.string.app_language));
        modelStore = new MeasurementSession();

        super.onCreate();

        // Loading default preferences
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // Reads the token saved by an earlier session; this is null if none was saved or it was
        // cleared.
        accessToken = AppPreferences.getAccessToken(this);

        // Builds the API services for the URL chosen by getBaseUrl; getServices returns null until
        // this has run.
        initServices();

        // Registers the callback that turns notifications back on when the app's UI is hidden.
        registerComponentCallbacks(new MemoryCallbacks());
    }

    /**
     * Builds a Retrofit client with three parts: a Gson converter that uses the app's own adapters
     * for Joda dates, timestamps and several model types, an OkHttp client that passes every
     * request through AuthInterceptor, and a call adapter that lets calls return RxJava
     * observables. Retrofit rejects a base URL it cannot parse.
     */
    public static Retrofit createRetrofit(String serviceUrl) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new TypeAdapters.DateTimeAdapter())
                .registerTypeAdapter(LocalDate.class, new TypeAdapters.LocalDateAdapter())
                .registerTypeAdapter(Timestamp.class, new TypeAdapters.TimestampAdapter())
                .registerTypeAdapter(NoticeV2.class, new TypeAdapters.NoticeV2Adapter())
                .registerTypeAdapter(MeasurementProcess.class, new TypeAdapters.MeasurementProcessAdapter())
                .registerTypeAdapter(BleedingLocation.class, new TypeAdapters.BleedingLocationAdapter())
                .create();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AuthInterceptor());

        return new Retrofit.Builder()
                .baseUrl(serviceUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();
    }

    public static SharedService createSharedService(Retrofit retrofit) {
        return retrofit.create(SharedService.class);
    }

    /**
     * Maps an HTTP status to an error string resource. 200 gives the data validation message, and
     * any unlisted code, for example 404 or 500, gives the generic operation-failed message.
     */
    public static int errorMessageResId(int status) {
        int id;
        switch (status) {
            case 200:
                id = R.string.error_data_validation_failed;
                break;
            case 401:
                id = R.string.error_message_401;
                break;
            case 403:
                id = R.string.error_message_403;
                break;
            case 502:
                id = R.string.error_message_502;
                break;
            default:
                id = R.string.error_operation_failed;
        }
        return id;
    }

    /**
     * A null response means no HTTP response arrived and gives the no-connection message.
     * Otherwise the status and error body are logged, and the status is mapped by
     * errorMessageResId. Reading the error body with string() consumes it, so it cannot be read
     * again from this response.
     */
    public int resolveErrorMessage(String tag, Response response) {
        int errorId;
        if (response == null) {
            errorId = R.string.error_no_connection;
        } else {
            int status = response.code();
            Log.e(tag, "RETROFIT - HTTP status code: " + status);
            try {

                if (response.errorBody() != null) {
                    Log.e(tag, "RETROFIT - Response error body: " + response.errorBody().string());
                } else {
                    Log.e(tag, "RETROFIT - No response error body");
                }
            } catch (IOException e) {
                // A failure to read the body only affects logging; the message is still chosen
                // from the status.
                e.printStackTrace();
            }
            errorId = errorMessageResId(status);
        }
        return errorId;
    }

    public void showError(String tag, Response response) {
        showToast(resolveErrorMessage(tag, response), true);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 600 milliseconds, and does nothing when no vibrator service is
            // returned.
            vibrator.vibrate(600);
        }
    }

    /**
     * Cancels any toast shown before by this method or showToastText, so the new message replaces
     * the old one instead of queuing behind it. persistent selects the long display time.
     */
    public void showToast(int stringResId, boolean persistent) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, stringResId, persistent ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public Animation loadShakeAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.text_shake);
    }

    public void openPatientSearch(Activity activity, UserProfile profile) {
        Intent intent = new Intent(activity, PatientSearchActivity.class);
        intent.putExtra(PatientSearchActivity.APP_USER_EXTRA, profile);
        activity.startActivity(intent);
    }

    public void showToastText(String message, boolean persistent) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, persistent ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void disableNotify() {
        notifyEnabled = false;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean hasServerIndex() {
        // Reflects the last loadServerIndex call, which getBaseUrl makes each time the services
        // are built. This is true only in a test build, and only when the stored index is not
        // negative.
        return serverIndex >= 0;
    }

    /**
     * Release builds always get -1, so the production URL is used. Test builds read the stored
     * index, which is 0 if none was saved.
     */
    public int loadServerIndex() {
        if (isTestBuild()) {
            serverIndex = AppPreferences.getServerIndex(this);
        } else {
            serverIndex = -1;
        }
        return serverIndex;
    }

    /**
     * True only when the manifest meta-data holds an app identifier string longer than one
     * character. Missing meta-data or a failed package lookup is logged and gives false.
     */
    public boolean hasHockeyAppId() {
        boolean result;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String appId = info.metaData.getString("net.hockeyapp.android.appIdentifier");
                result = (appId != null && appId.length() > 1);
            } else {
                result = false;
                Log.e(TAG, "Failed to load application meta-data");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            result = false;
        }
        return result;
    }

    private class MemoryCallbacks implements ComponentCallbacks2 {

        @Override
        public void onTrimMemory(int level) {
            // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer shown, so notifications
            // turned off by disableNotify are turned back on.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                notifyEnabled = true;
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // not implemented
        }

        @Override
        public void onLowMemory() {
            // not implemented
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A non-null token is stored as the access token, and any stored refresh token is removed
     * because saveTokens gets a null refresh token. A null token clears both stored tokens.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        if (accessToken != null) {
            AppPreferences.saveTokens(this, accessToken, null);
        } else {
            AppPreferences.clearTokens(this);
        }
    }

    public Class<? extends Activity> getLoginActivity() {
        return CareLoginActivity.class;
    }

    public Locale getLocale() {
        return locale;
    }

    public MeasurementSession getModelStore() {
        return modelStore;
    }


    public RetrofitApiService getServices() {
        return services;
    }

    public MedicationService getCareServices() {
        // initServices in this class assigns a MedicationService, so this cast matches the object
        // it builds.
        return (MedicationService) services;
    }

    /**
     * Builds a new Retrofit, shared service and scheduler provider on each call and replaces the
     * previous services object. Callers still holding the old object keep using the old base URL.
     */
    protected void initServices() {
        Retrofit retrofit = createRetrofit(getBaseUrl());
        SharedService shared = createSharedService(retrofit);
        AppSchedulerProvider schedulerProvider = new AppSchedulerProvider();
        services = new MedicationService(retrofit, shared, schedulerProvider);
    }

    public boolean isTestBuild() {
        // Boolean.valueOf gives true only for "true" in any letter case; any other resource text
        // means a release build.
        return Boolean.valueOf(getString(R.string.isTestBuild));
    }

    protected String getBaseUrl() {
        // Refreshes serverIndex first, so the choice follows the build type and the stored
        // setting. For example, with three test servers a stored index of 1 picks the second one,
        // while 5 is out of range and falls back to the first.
        loadServerIndex();
        String url;
        if (serverIndex >= 0) {
            String[] testServers = getResources().getStringArray(R.array.app_test_servers);
            if (serverIndex < testServers.length) {
                url = testServers[serverIndex];
            } else {
                url = testServers[0];
            }
        } else {
            url = getString(R.string.api_base_url);
        }
        return url;
    }


    /**
     * Keeps the index in memory, stores it, then rebuilds the services. initServices reloads the
     * index: apply() makes the stored value visible at once, but a release build turns it back to
     * -1, so the production URL is still used.
     */
    public void setServerIndex(int index) {
        this.serverIndex = index;
        AppPreferences.setServerIndex(this, index);
        initServices();
    }
}
