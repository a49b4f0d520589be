/*
 * Runs the treatment-notice page, which crossfades between a yes/no choice and a container holding
 * a TreatmentCreateFragment. Yes marks the store submitted, shows the form and calls
 * onSyncChanged(false) on the listener. No shows the disabled icon and calls onSyncChanged(true).
 * onCreateView restores the icons and the visible layout from the store's finished and submitted
 * flags. The parent calls setListener right after newInstance, before the fragment is added, so
 * the listener is already set when onCreate hands it to the child form.
 */
package com.taltenor.apps.carexs.measurements;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.notice.TreatmentCreateFragment;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;

public class TreatmentNoticeFragment extends BaseFragment {
    private View yesNoLayout;
    private View treatmentNoticeCreateLayout;
    private ImageView mainIcon;
    private ImageView cornerIcon;
    /**
     * A single handler is shared by the Yes click and showCreateLayout, so each can cancel the
     * other's pending delayed action before posting its own.
     */
    private Handler handler;
    private TreatmentCreateFragment createFragment;
    private ActionListener listener;
    private Button noButton;

    public static TreatmentNoticeFragment newInstance(UserProfile user, Patient patient) {

        Bundle b = new Bundle();
        b.putParcelable(ARG_APP_USER_KEY, user);
        b.putParcelable(ARG_APP_PATIENT_KEY, patient);

        TreatmentNoticeFragment fragment = new TreatmentNoticeFragment();
        fragment.setArguments(b);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_measurements_notice, container, false);

        yesNoLayout = v.findViewById(R.id.yesNoLayout);
        mainIcon = (ImageView) yesNoLayout.findViewById(R.id.mainIcon);
        cornerIcon = (ImageView) yesNoLayout.findViewById(R.id.cornerIcon);

        noButton = (Button) yesNoLayout.findViewById(R.id.noButton);
        // No switches to the disabled icon, hides itself and reports synced. The parent then marks
        // the store finished and moves the pager.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainIcon.setImageResource(R.drawable.icon_measurements_notice_disabled);
                cornerIcon.setImageDrawable(null);
                noButton.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onSyncChanged(true);
                }
            }
        });
        Button yesButton = (Button) yesNoLayout.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the 500 ms fade to the form has ended, the delayed action restores the plus
                // icon and the No button on the now hidden yes/no layout, ready for when it is
                // shown again.
                KeyboardUtils.crossfade(yesNoLayout, treatmentNoticeCreateLayout, 500);
                // delete the previous delayed actions, since they are no longer relevant
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
                        cornerIcon.setImageResource(R.drawable.icon_plus);
                        noButton.setVisibility(View.VISIBLE);
                    }
                }, 500);

                // Set before notifying the listener. MeasurementsFragment.onSyncChanged(false)
                // reads isSubmitted and calls showCreateLayout only while it is false.
                MainApplication.getInstance().getModelStore().setSubmitted(true);
                // The form is reset only when a listener is set, together with the sync
                // notification.
                if (listener != null) {
                    listener.onSyncChanged(false);
                    createFragment.reset();
                }
            }
        });

        // In this case the parent has already set finished to true and submitted to false, so the
        // block below shows the disabled icon and hides No, leaving no active choice.
        if (!user.isAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice) ||
                !patient.isActionAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice)) {
            yesButton.setEnabled(false);
        }

        // There are three starting states: finished and submitted shows the notice icon with a
        // checkmark, finished alone shows the disabled icon without No, and not finished shows the
        // notice icon with a plus.
        if (MainApplication.getInstance().getModelStore().isFinished()) {
            if (MainApplication.getInstance().getModelStore().isSubmitted()) {
                mainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
                cornerIcon.setImageResource(R.drawable.icon_checkmark);
            } else {
                mainIcon.setImageResource(R.drawable.icon_measurements_notice_disabled);
                cornerIcon.setImageDrawable(null);
                noButton.setVisibility(View.GONE);
            }
        } else {
            mainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
            cornerIcon.setImageResource(R.drawable.icon_plus);
        }

        // The Yes click handler above reads this view only when clicked, which is after this
        // assignment.
        treatmentNoticeCreateLayout = v.findViewById(R.id.treatmentNoticeCreateLayout);
        // A page rebuilt after Yes opens directly on the form.
        if (MainApplication.getInstance().getModelStore().isSubmitted()) {
            yesNoLayout.setVisibility(View.GONE);
            treatmentNoticeCreateLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the form is attached to the container before the
        // layout holding that container is inflated.
        android.support.v4.app.FragmentManager childFragmentManager = getChildFragmentManager();
        // Looking up the child by container id lets a restored child manager reuse the existing
        // form instead of adding a second one.
        createFragment = (TreatmentCreateFragment) childFragmentManager.findFragmentById(R.id.treatmentNoticeCreateLayout);
        if (createFragment == null) {
            createFragment = TreatmentCreateFragment.newInstance(user, patient, true);
            childFragmentManager
                    .beginTransaction()
                    .add(R.id.treatmentNoticeCreateLayout, createFragment)
                    .commit();
        }
        // This passes on whatever setListener stored earlier, which is null if it has not been
        // called yet.
        createFragment.setListener(listener);
        handler = new Handler();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reverses the Yes transition: it fades from the form back to yes/no, cancels any pending Yes
     * action, then after 500 ms shows No and resets the form. It uses view fields, so onCreateView
     * must have run first.
     */
    public void showCreateLayout() {
        mainIcon.setImageResource(R.drawable.icon_measurements_notice_cut);
        cornerIcon.setImageResource(R.drawable.icon_plus);
        KeyboardUtils.crossfade(treatmentNoticeCreateLayout, yesNoLayout, 500);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noButton.setVisibility(View.VISIBLE);
                createFragment.reset();
            }
        }, 500);
    }

    /**
     * Clears the form without switching layouts or touching the store.
     */
    public void dismissCreateFragment() {
        createFragment.reset();
    }
}
