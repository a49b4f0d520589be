package com.taltenor.apps.carexs.measurements;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.services.RetrofitApiService;

import retrofit2.Response;

/**
 * Uploads the session's INR measurement and, when a treatment notice is finished and submitted,
 * sends that notice right after the INR value. A notice is only sent on its own as a retry, once
 * the INR value has been uploaded and the measurement cleared.
 */
public class MeasurementSendFragment extends BaseFragment {
    private static final String TAG = MeasurementSendFragment.class.getSimpleName();

    private final MeasurementSession session;
    private final RetrofitApiService uploader;

    private ImageView cornerIcon;
    private ImageView mainIcon;

    private TextView noticesText;
    private ImageView noticesCornerIcon;
    private ImageView noticesMainIcon;

    private ProgressBar progressBar;
    private Button sendButton;
    private ActionListener listener;

    /**
     * Set when the INR value was uploaded but the notice was not. It keeps the send button usable
     * in setNoticeState after the measurement has been cleared, so the notice alone can be resent.
     */
    private boolean noticeFailed = false;

    /**
     * Session and service come from the application singleton, so every instance of this fragment
     * works on the same measurement session.
     */
    public MeasurementSendFragment() {
        session = MainApplication.getInstance().getModelStore();
        uploader = MainApplication.getInstance().getServices();
    }

    public static MeasurementSendFragment newInstance(UserProfile user, Patient patient) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);

        MeasurementSendFragment fragment = new MeasurementSendFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * Handle result of uploading patient data.
     *
     * @param result of uploading measurement and/or treatment notice
     */
    private void handleUploadResult(final ActionListener.UploadResult result, final int messageId) {
        // The UI update runs 1500 ms after the result, so the progress bar stays visible at least
        // that long. The Handler binds to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                progressBar.setVisibility(View.GONE);
                // This recomputes the button from the session. After a notice failure the switch
                // below enables it again so the notice can be retried.
                setSendingState(false);

                switch (result) {
                    case INR_VALUE_UPLOADED:
                        break;
                    case INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED:
                        sendButton.setEnabled(true);
                        noticeFailed = true;
                        break;
                    case INR_VALUE_AND_TREATMENT_NOTICE_UPLOADED:
                        setNoticeState(false);
                        noticeFailed = false;
                        break;
                }

                // inform listener
                if (listener != null)
                    listener.onUploadResult(result, messageId);
            }
        }, 1500);
    }

    /**
     * Send only INR value
     */
    private void sendInrValue() {
        // A venous measurement takes precedence over manual and device measurements. The same
        // check picks the success message.
        final boolean isVenousPuncture = session.getVenousMeasurement() != null;
        final int resId = isVenousPuncture
            ? R.string.measurements_redirect_venous_puncture_sent
            : R.string.measurements_redirect_inr_sent;

        // show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // determine callback based on measurement type
        ResultCallback<INRLabValue> callback = new ResultCallback<INRLabValue>() {
            @Override public void onResult(INRLabValue result) {
                // With a finished, submitted notice the session is kept and a second upload for
                // the notice is chained. Otherwise the session is reset now and the flow ends
                // here.
                if (session.isFinished() && session.isSubmitted()) {
                    sendInrAndNotice();
                } else {
                    session.resetSession();
                    handleUploadResult(ActionListener.UploadResult.INR_VALUE_UPLOADED, resId);
                }
            }

            // The session is left untouched, so the same measurement can be sent again. The button
            // is enabled at once, but the spinner hides only after 1000 ms.
            @Override public void onErrorResponse(Response response) {
                handleResponseError(TAG, response);
                sendButton.setEnabled(true);

                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        };

        // upload INR
        if (isVenousPuncture) {
            uploader.postInrLabValue(patient.getId(), session.getVenousMeasurement(), callback);
        } else {
            // Manual is checked before device measurements. If none of the three is set, no
            // request is made and no callback fires.
            if (session.getManualMeasurement() != null) {
                uploader.postInrLabValue(patient.getId(), session.getManualMeasurement(), callback);
            } else if (session.getCoaguChekMeasurement() != null) {
                uploader.postInrLabValue(patient.getId(), session.getCoaguChekMeasurement(), callback);
            }
        }
    }

    /**
     * Sends the treatment notice;
     * if successful, the session is reset
     */
    private void sendInrAndNotice() {
        // Same precedence as in sendInrValue: a venous measurement selects the venous message.
        final boolean isVenousPuncture = session.getVenousMeasurement() != null;
        final int resId = isVenousPuncture
            ? R.string.measurements_redirect_venous_puncture_and_treatment_notice_sent
            : R.string.measurements_redirect_inr_and_treatment_notice_sent;

        // show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // upload treatment notice
        uploader.postTreatmentNotice(patient.getId(), session.getTreatmentNotice(), new ResultCallback<Void>() {
            @Override public void onResult(Void result) {
                // Both uploads succeeded, so the whole session is cleared.
                session.resetSession();
                handleUploadResult(ActionListener.UploadResult.INR_VALUE_AND_TREATMENT_NOTICE_UPLOADED, resId);
            }

            // partial success
            @Override public void onErrorResponse(Response response) {
                // The INR value is already on the server, so only the measurement is cleared to
                // keep it from being uploaded twice. The notice stays in the session for a retry.
                // 0 is passed instead of a message resource id.
                handleResponseError(TAG, response);
                session.clearMeasurement();
                handleUploadResult(ActionListener.UploadResult.INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED, 0);
            }
        });
    }

    /**
     * Create View
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_measurements_send, container, false);

        // get all handles (unsafe casts)
        View measurementsLayout = view.findViewById(R.id.measurementsLayout);
        cornerIcon = (ImageView) measurementsLayout.findViewById(R.id.cornerIcon);
        mainIcon = (ImageView) measurementsLayout.findViewById(R.id.mainIcon);
        View noticesLayout = view.findViewById(R.id.noticesLayout);
        noticesCornerIcon = (ImageView) noticesLayout.findViewById(R.id.cornerIcon);
        noticesMainIcon = (ImageView) noticesLayout.findViewById(R.id.mainIcon);
        noticesText = (TextView) view.findViewById(R.id.noticesTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.sendingProgressBar);
        sendButton = (Button) view.findViewById(R.id.sendButton);

        // bind send button
        sendButton.setOnClickListener(new Button.OnClickListener() {
            @Override public void onClick(View v) {
                // disable send button asap to prevent multiple clicks
                sendButton.setEnabled(false);

                // A measurement still in the session must go first. Without one, a finished and
                // submitted notice is sent alone, which is the retry after a partial success. If
                // neither holds, nothing is sent and the button stays disabled.
                if (session.hasMeasurement()) {
                    sendInrValue();
                } else if (session.isFinished() && session.isSubmitted()) {
                    sendInrAndNotice();
                }
            }
        });

        // disable data when none are available
        setSendingState(session.hasMeasurement());
        // Runs after setSendingState, so its rule, which also considers noticeFailed, decides the
        // final button state.
        setNoticeState(session.isFinished());

        return view;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the icons on the visual state of whether the measurements have to be send or not to the server.
     * Updates the visual state of the send button,
     * reflecting whether the number model stores has all the attributes needed
     *
     * @param isEnabled if set to true, the measurements will be marked as available
     *                  and the send button can be pressed,
     *                  else both will be disabled
     */
    public void setSendingState(boolean isEnabled) {
        // isEnabled only picks the icons. The button state is recomputed from the session either
        // way.
        if (isEnabled) {
            cornerIcon.setImageResource(R.drawable.icon_checkmark);
            mainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
        } else {
            mainIcon.setImageResource(R.drawable.icon_measurements_notice_disabled);
            cornerIcon.setImageDrawable(null);
        }

        // can only send if measurements are available and notices are correctly canceled or not needed at all
        if (session.hasMeasurement() && session.isFinished()){
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Sets the icons based on whether the notices have to be send or not to the server via the visual state.
     * Updates the visual state of the send button,
     * reflecting whether the number model stores has all the attributes needed
     *
     * @param isEnabled sets the state of the availability of notices send
     */
    public void setNoticeState(boolean isEnabled) {
        // A finished but unsubmitted notice shows the "no notice" text. isEnabled false shows the
        // notice text with the disabled icon, as after the notice was uploaded.
        if (isEnabled) {
            if (session.isSubmitted()) {
                noticesMainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
                noticesCornerIcon.setImageResource(R.drawable.icon_checkmark);
                noticesText.setText(R.string.measurements_notice);
            } else {
                noticesMainIcon.setImageResource(R.drawable.icon_measurements_notice_disabled);
                noticesCornerIcon.setImageDrawable(null);
                noticesText.setText(R.string.measurements_no_notice);
            }
        } else {
            noticesMainIcon.setImageResource(R.drawable.icon_measurements_notice_disabled);
            noticesCornerIcon.setImageDrawable(null);
            noticesText.setText(R.string.measurements_notice);
        }

        // measurement always has to be there and the notices have to be send successfully or not needed at all
        if ((session.hasMeasurement() || noticeFailed) && session.isFinished()){
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }
}
