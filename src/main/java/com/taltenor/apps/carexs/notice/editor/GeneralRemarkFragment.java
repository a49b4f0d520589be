/*
 * Edits a general remark notice that has a single free-text field. onCreate takes the notice from
 * the arguments, and onCreateView fills the field from it. Save writes the text into the notice
 * and hands it to the model store, but only when the field is non-empty. Delete stores a
 * NoticeV2No of type NO_GENERAL_REMARK instead and closes the editor.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

public class GeneralRemarkFragment extends BaseNoticeFragment {

    /**
     * Retained so the remark field survives configuration changes while the view is rebuilt.
     */
    public static GeneralRemarkFragment newInstance(NoticeV2GeneralRemark notice, boolean isNew) {
        Bundle args = new Bundle();
        args.putParcelable(NOTICE_KEY, notice);
        args.putBoolean(IS_NEW_KEY, isNew);

        GeneralRemarkFragment fragment = new GeneralRemarkFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private NoticeV2GeneralRemark remark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_general_remark, container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(remark.getType()));

        final TextView remarkView = (TextView) view.findViewById(R.id.tn_remark);
        if (remark.getRemark() != null) {
            remarkView.setText(remark.getRemark());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets an inline required-field error and focus, and nothing is
                // saved. Text made only of spaces counts as non-empty.
                if (remarkView.getText().length() == 0) {
                    remarkView.setError(GeneralRemarkFragment.this.getString(R.string.error_field_required));
                    remarkView.requestFocus();
                } else {
                    remark.setRemark(remarkView.getText().toString());
                    MainApplication.getInstance().getModelStore().updateNotice(remark);
                    GeneralRemarkFragment.this.dismissNotice();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance()
                .getModelStore()
                .updateNotice(new NoticeV2No(NoticeV2.Type.NO_GENERAL_REMARK));
                GeneralRemarkFragment.this.dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so that the field is set before onCreateView uses it.
        remark = getArguments().getParcelable(NOTICE_KEY);
    }

}
