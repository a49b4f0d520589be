/*
 * Common base for fragments that act for one logged-in user and one patient; both come from the
 * arguments bundle and are required in onCreate. It also turns network and data failures into a
 * log line and a toast. When the server answers 401, it logs the user out through the hosting
 * BaseAppActivity.
 */
package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public abstract class BaseFragment extends Fragment {

    /**
     * Keys are prefixed with this package name, e.g. com.taltenor.apps.carexs.base.APP_USER.
     */
    public static final String ARG_APP_USER_KEY = BaseFragment.class.getPackage().getName() + ".APP_USER";
    public static final String ARG_APP_PATIENT_KEY = BaseFragment.class.getPackage().getName() + ".APP_PATIENT";

    protected UserProfile user;
    protected Patient patient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must be created with both parcelables in their arguments; a missing one fails
        // here at once instead of surfacing as a null later.
        user = getArguments().getParcelable(ARG_APP_USER_KEY);

        if (user == null) {
            throw new RuntimeException("Failed to retrieve app user!");
        }

        patient = getArguments().getParcelable(ARG_APP_PATIENT_KEY);

        if (patient == null) {
            throw new RuntimeException("Failed to retrieve app patient!");
        }
    }

    /**
     * Checks in order. An HttpException maps its status code to a message resource. Otherwise only
     * the direct cause is checked for a MedicationException, which gives a data validation
     * message. Anything else is reported as no connection.
     */
    protected void handleError(String tag, Throwable t) {

        if (t instanceof HttpException) {

            HttpException e1 = (HttpException)t;

            Log.e(tag, "HTTP Error - Code: '" + e1.code() + "' Message: '" + e1.message() + "'");
            MainApplication.getInstance().showToast(MainApplication.errorMessageResId(e1.code()), true);

            // A 401 also logs out, which requires the host returned by getActivity() to be a
            // BaseAppActivity. It is skipped when getActivity() is null.
            if (e1.code() == 401 && getActivity() != null) {

                ((BaseAppActivity) getActivity()).logout();
            }
        } else if (t.getCause() != null && t.getCause() instanceof MedicationException) {

            MedicationException e2 = (MedicationException)t.getCause();

            Log.e(tag, "App Data Error: " + e2.getMessage());
            MainApplication.getInstance().showToast(R.string.error_data_validation_failed, true);
        } else {

            Log.e(tag, "General Error: " + t.getMessage() + " Cause: " + t.getCause());
            t.printStackTrace();
            MainApplication.getInstance().showToast(R.string.error_no_connection, true);
        }
    }

    /**
     * Display is handed to MainApplication.showError; the logout check guards against a null
     * response, which is still passed to showError.
     */
    protected void handleResponseError(String tag, Response response) {

        MainApplication.getInstance().showError(tag, response);

        if (response != null && response.code() == 401 && getActivity() != null) {

            ((BaseAppActivity) getActivity()).logout();
        }
    }

    /**
     * True while the fragment is added and its view exists, so a late callback may touch the views.
     */
    protected boolean isViewAttached() {
        return isAdded() && getView() != null;
    }
}
