package com.taltenor.apps.carexs.notice;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.drawer.NoticeDrawerActivity;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Complication;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.VacationsNotice;

/**
 * The form of the session's treatment notice (MainApplication.getModelStore()): one row per
 * notice type, ticked when the session holds that notice. A row opens the type's editor in the
 * host's drawer; the editors write back into the session. Done tells the listener that the
 * notice is complete.
 */
public class TreatmentCreateFragment extends BaseFragment {

    private static final String EMBEDDED_KEY = TreatmentCreateFragment.class.getPackage().getName() + ".EMBEDDED";

    private ActionListener listener;
    private TypesAdapter adapter;

    /**
     * @param embedded true inside the measurement wizard, whose question page the cancel button
     *                 returns to
     */
    public static TreatmentCreateFragment newInstance(UserProfile user, Patient patient, boolean embedded) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);
        args.putBoolean(EMBEDDED_KEY, embedded);

        TreatmentCreateFragment fragment = new TreatmentCreateFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the form again as the session holds it, e.g. after an editor has closed or the
     * session has been reset.
     */
    public void reset() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treatment_create, container, false);

        adapter = new TypesAdapter();
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.noticeTypesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        v.findViewById(R.id.tn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSyncChanged(true);
                }
            }
        });

        View cancelButton = v.findViewById(R.id.tn_cancel);
        if (getArguments().getBoolean(EMBEDDED_KEY)) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops the notice: the session is back to nine "no" notices, neither
                    // requested nor finished, and the wizard shows its question again.
                    MainApplication.getInstance().getModelStore().initDefaults();
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSyncChanged(false);
                    }
                }
            });
        } else {
            // On the notices screen, done sends the notice.
            cancelButton.setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.tn_save)).setText(R.string.send_button_text);
        }

        return v;
    }

    /**
     * Opens the editor for the notice in the given slot: a copy of the stored notice, or a new one
     * of the type when the slot holds its "no" notice. The editors change the notice they are
     * given as the user types, so the session changes only when one saves.
     */
    private void openNotice(NoticeV2 current) {
        NoticeV2 notice;
        boolean isNew = current.getType().isNegative();
        if (isNew) {
            notice = createNotice(current.getType().getComplement());
        } else {
            notice = copy(current);
        }
        ((NoticeDrawerActivity) getActivity()).showNotice(notice, isNew);
    }

    /**
     * A deep copy, made through a parcel as the notice's own Parcelable writes and reads it.
     */
    private static NoticeV2 copy(NoticeV2 notice) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(notice, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(NoticeV2.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A new notice of the positive type, in the form its editor takes.
     */
    private static NoticeV2 createNotice(NoticeV2.Type type) {
        switch (type) {
            case COMPLICATION:
                return new NoticeV2Complication();
            case BLEEDING:
                return new NoticeV2Bleeding();
            case THROMBOSIS:
                return new NoticeV2Thrombosis();
            case MEDICAL_PROCEDURE:
                return new NoticeV2MedicalProcedure();
            case HOSPITAL_ADMISSION:
                return new NoticeV2HospitalAdmission();
            case MEDICATION_CHANGE:
                return new MedicationChangesNotice();
            case DEVIATION_IN_MEDICATION_USE:
                return new NoticeV2DeviationInMedicationUse();
            case PLANNED_VACATION:
                return new VacationsNotice();
            case GENERAL_REMARK:
            default:
                return new NoticeV2GeneralRemark();
        }
    }

    private static class TypeViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        private TypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tn_title);
            iconView = (ImageView) itemView.findViewById(R.id.tn_icon);
        }
    }

    /**
     * One row per slot of the session's notice, read at bind time so edits show after reset().
     */
    private class TypesAdapter extends RecyclerView.Adapter<TypeViewHolder> {

        private NoticeV2[] getNotices() {
            return MainApplication.getInstance().getModelStore().getTreatmentNotice().getNotices();
        }

        @Override
        public int getItemCount() {
            return getNotices().length;
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_treatment_notice_type, parent, false);
            final TypeViewHolder holder = new TypeViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        openNotice(getNotices()[position]);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            NoticeV2 notice = getNotices()[position];
            holder.titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(notice.getType()));
            if (notice.getType().isNegative()) {
                holder.iconView.setImageDrawable(null);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_checkmark);
            }
        }
    }
}
