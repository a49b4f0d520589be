/*
 * Lets drawer screens open a notice in the right-hand panel with the editor fragment that matches
 * the notice's concrete type. showNotice picks the editor, stores it in secondaryFragment and
 * opens the panel. isNew is passed unchanged to the editor.
 */
package com.taltenor.apps.carexs.activities.drawer;

import com.taltenor.apps.carexs.notice.editor.BleedingNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.ComplicationNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.DeviationNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.GeneralRemarkFragment;
import com.taltenor.apps.carexs.notice.editor.HospitalAdmissionFragment;
import com.taltenor.apps.carexs.notice.editor.MedicationChangesNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.ProcedureNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.ThrombosisNoticeFragment;
import com.taltenor.apps.carexs.notice.editor.VacationsNoticeFragment;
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

abstract public class NoticeDrawerActivity extends DrawerBaseActivity {

    /**
     * The type checks run top to bottom, and the first match wins. A notice of an unlisted type,
     * or null, since instanceof fails for null, returns without changing secondaryFragment or
     * opening the panel.
     */
    public void showNotice(NoticeV2 notice, boolean isNew) {
        if (notice instanceof NoticeV2Complication) {
            secondaryFragment = ComplicationNoticeFragment.newInstance((NoticeV2Complication) notice, isNew);
        } else if (notice instanceof NoticeV2Bleeding) {
            secondaryFragment = BleedingNoticeFragment.newInstance((NoticeV2Bleeding) notice, isNew);
        } else if (notice instanceof NoticeV2Thrombosis) {
            secondaryFragment = ThrombosisNoticeFragment.newInstance((NoticeV2Thrombosis) notice, isNew);
        } else if (notice instanceof NoticeV2MedicalProcedure) {
            secondaryFragment = ProcedureNoticeFragment.newInstance((NoticeV2MedicalProcedure) notice, isNew);
        } else if (notice instanceof NoticeV2HospitalAdmission) {
            secondaryFragment = HospitalAdmissionFragment.newInstance((NoticeV2HospitalAdmission) notice, isNew);
        } else if (notice instanceof MedicationChangesNotice) {
            secondaryFragment = MedicationChangesNoticeFragment.newInstance((MedicationChangesNotice) notice, isNew);
        } else if (notice instanceof NoticeV2DeviationInMedicationUse) {
            secondaryFragment = DeviationNoticeFragment.newInstance((NoticeV2DeviationInMedicationUse) notice, isNew);
        } else if (notice instanceof VacationsNotice) {
            secondaryFragment = VacationsNoticeFragment.newInstance((VacationsNotice) notice, isNew);
        } else if (notice instanceof NoticeV2GeneralRemark) {
            secondaryFragment = GeneralRemarkFragment.newInstance((NoticeV2GeneralRemark) notice, isNew);
        } else {
            return;
        }

        showSecondaryFragment();
    }
}
