/*
 * Turns the app's medication, anticoagulation notice, INR measurement and administration-history
 * values into localized display strings and colors, and styles the dose text and the risk and plus
 * icons of medication list items. getInstance creates one shared instance. Its field initializers
 * and constructor read every string, string array and color from the application resources once.
 * The constructor checks each lookup array against the length of the enum it is indexed by, so the
 * lookups can index directly by enum ordinal. Item styling is a two-step sequence: applyDoseStyle
 * sets the dose text and returns the dose it picked, which callers then pass to updateDoseIcons as
 * val.
 */
package com.taltenor.apps.carexs.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.AdministrationRecord;
import com.taltenor.apps.carexs.model.core.Annotation;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationAmount;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationEye;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationInUrine;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationJoint;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationMuscle;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationNose;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationSkin;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationVaginal;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.model.json.medication.moment.History;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Java runs the field initializers in declaration order before the constructor body. That is why
 * context, locale, the date formatters and the two note arrays already exist when the constructor
 * validates them and loads the rest.
 */
public class MedicationFormatter {

    /**
     * Text, arrays and colors come from the application object rather than from any view's
     * context. Only applyDoseStyle and setDoseText use the dose view's own context or resources.
     */
    private final Context context = MainApplication.getInstance();

    /**
     * The locale is read once, and the instance is cached. Date patterns and decimal separators
     * keep the locale that was active when the instance was first created.
     */
    protected final Locale locale = MainApplication.getInstance().getLocale();

    /**
     * Day of month, abbreviated month name in the given locale, four-digit year, then 24-hour
     * hours and minutes. formatDateTime and history entries use it.
     */
    private final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("dd MMM yyyy HH:mm").withLocale(locale);
    /**
     * The date-only form, used by formatDate and for both ends of formatInterval.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(locale);
    private final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm").withLocale(locale);

    /**
     * These are paired with the colors on the next line and indexed by Annotation.AnnotationType
     * ordinal. The constructor only checks that the two arrays have equal length. It does not
     * check their length against the enum.
     */
    private final String[] noteCategoryNames = context.getResources().getStringArray(R.array.note_categories);
    private final int[] noteCategoryColors = context.getResources().getIntArray(R.array.note_categories_colors);

    /**
     * rangeColor returns these, and the constructor resolves them through ContextCompat.
     */
    private final int colorOk, colorNotOk, colorNormalText;

    /**
     * These are the headings returned by noticeTypeLabel. Each one covers both the positive and
     * the negated variant of a notice type.
     */
    private final String complicationLabel, bleedingLabel, thrombosisLabel, medicalProcedureLabel,
            hospitalAdmissionLabel, medicationChangeLabel, deviationLabel, plannedVacationLabel,
            generalRemarkLabel;
    /**
     * These hold the per-subclass detail names for BleedingLocation. Each array must have exactly
     * one entry per value of its matching enum, in declaration order, because bleedingDetailName
     * indexes them by ordinal.
     */
    private final String[] bleedingAmountNames, bleedingUrineNames, bleedingJointNames,
            bleedingSkinNames, bleedingNoseNames, bleedingEyeNames, bleedingMuscleNames,
            bleedingVaginalNames;
    /**
     * These are indexed by ordinal in the same way. The getters below return the same arrays for
     * building pickers, so list positions and enum ordinals coincide.
     */
    private final String[] bleedingLocationNames, thrombosisLocationNames, performerNames,
            languageNames;

    /**
     * This is the text color on the filled dose backgrounds, where the dose sits on a solid shape.
     */
    protected final int whiteColor = Color.WHITE;
    protected final int blackColor = Color.BLACK;

    /**
     * groupLabel and groupLabelForFlags return these labels. The combined names cover entries that
     * belong to several groups at once.
     */
    protected final String groupGdsName;
    protected final String groupLooseName;
    protected final String groupIfNeededName;
    protected final String groupOtherName;
    protected final String gdsLooseName;
    protected final String gdsIfNeededName;
    protected final String looseIfNeededName;
    protected final String allGroupsName;
    protected final String familyCareRoleName;
    protected final String nurseRoleName;

    /**
     * getOperationLabel maps record actions to these. Both verification request and offline
     * verification share verificationHistoryLabel.
     */
    protected final String administrationHistoryLabel;
    protected final String preparationHistoryLabel;
    protected final String verificationHistoryLabel;
    protected final String deleteAdministrationLabel;
    protected final String deletePreparationLabel;
    protected final String deleteVerificationLabel;
    /**
     * historyEntryText appends this word after the operation label, before the actor name on the
     * next line.
     */
    protected final String byPreposition;

    /**
     * This is the dose text color on empty (outline) backgrounds, where white text would not be
     * readable.
     */
    protected final int primaryColor;

    /**
     * The instance is created lazily by getInstance and reused afterwards.
     */
    private static MedicationFormatter instance;

    /**
     * The instance is built on the first call and then kept. Field initializers call
     * MainApplication.getInstance() and read resources through it, so the first call needs the
     * running application to be available.
     */
    public static MedicationFormatter getInstance() {
        if (instance == null)
            instance = new MedicationFormatter();
        return instance;
    }

    /**
     * This throws a RuntimeException as soon as any resource array does not match its expected
     * length. A bad resource set therefore fails when the formatter is created, not later at
     * lookup time.
     */
    protected MedicationFormatter() {
        // noteCategoryName and noteCategoryColor index both arrays with the same ordinal, so they
        // must line up entry for entry.
        if (noteCategoryNames.length != noteCategoryColors.length)
            throw new RuntimeException("Invalid resource arrays for notes (names & colors)");

        // ContextCompat resolves these color resources to ARGB ints.
        colorOk = android.support.v4.content.ContextCompat.getColor(context, R.color.colorOK);
        colorNotOk = android.support.v4.content.ContextCompat.getColor(context, R.color.colorNotOK);
        colorNormalText = android.support.v4.content.ContextCompat.getColor(context, R.color.colorNormalText);

        complicationLabel = context.getString(R.string.tn_v2_complication);
        bleedingLabel = context.getString(R.string.tn_v2_bleeding);
        thrombosisLabel = context.getString(R.string.tn_v2_thrombosis);
        medicalProcedureLabel = context.getString(R.string.tn_v2_medical_procedure);
        hospitalAdmissionLabel = context.getString(R.string.tn_v2_hospital_admission);
        medicationChangeLabel = context.getString(R.string.tn_v2_medication_change);
        deviationLabel = context.getString(R.string.tn_v2_deviation_in_medication_use);
        plannedVacationLabel = context.getString(R.string.tn_v2_planned_vacation);
        generalRemarkLabel = context.getString(R.string.tn_v2_general_remark);

        // Each length check below protects the ordinal indexing in bleedingDetailName. A length
        // check cannot detect reordered entries, so the array order must still follow the enum
        // declaration order.
        bleedingAmountNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_amount_values);
        if (bleedingAmountNames.length != BleedingLocationAmount.Amount.values().length)
            throw new RuntimeException("Invalid bleeding amount values string array");

        bleedingUrineNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_in_urine_characteristics);
        if (bleedingUrineNames.length != BleedingLocationInUrine.Characteristics.values().length)
            throw new RuntimeException("Invalid bleeding in urine characteristics string array");

        bleedingJointNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_joint_locations);
        if (bleedingJointNames.length != BleedingLocationJoint.Location.values().length)
            throw new RuntimeException("Invalid bleeding joint locations string array");

        bleedingSkinNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_skin_sizes);
        if (bleedingSkinNames.length != BleedingLocationSkin.Size.values().length)
            throw new RuntimeException("Invalid bleeding skin sizes string array");

        bleedingNoseNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_nose_characteristics);
        if (bleedingNoseNames.length != BleedingLocationNose.Characteristics.values().length)
            throw new RuntimeException("Invalid bleeding nose characteristics string array");

        bleedingEyeNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_eye_characteristics);
        if (bleedingEyeNames.length != BleedingLocationEye.Characteristics.values().length)
            throw new RuntimeException("Invalid bleeding eye characteristics string array");

        bleedingMuscleNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_muscle_sizes);
        if (bleedingMuscleNames.length != BleedingLocationMuscle.Size.values().length)
            throw new RuntimeException("Invalid bleeding muscle sizes string array");

        bleedingVaginalNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_vaginal_amount_values);
        if (bleedingVaginalNames.length != BleedingLocationVaginal.Amount.values().length)
            throw new RuntimeException("Invalid bleeding vaginal amount sizes string array");

        // bleedingLocationName indexes this array by BleedingLocation.Type ordinal.
        bleedingLocationNames = context.getResources().getStringArray(R.array.tn_v2_bleeding_locations);
        if (bleedingLocationNames.length != BleedingLocation.Type.values().length)
            throw new RuntimeException("Invalid bleeding locations string array");

        // thrombosisLocationName indexes this array by LocationType ordinal.
        thrombosisLocationNames = context.getResources().getStringArray(R.array.tn_v2_thrombosis_locations);
        if (thrombosisLocationNames.length != NoticeV2Thrombosis.LocationType.values().length)
            throw new RuntimeException("Invalid thrombosis locations string array");

        // performerName indexes this array by Performer ordinal.
        performerNames = context.getResources().getStringArray(R.array.tn_v2_medical_procedure_performers);
        if (performerNames.length != NoticeV2MedicalProcedure.Performer.values().length)
            throw new RuntimeException("Invalid medical procedure performers string array");

        // languageName indexes this array by LanguageCode ordinal.
        languageNames = context.getResources().getStringArray(R.array.tn_v2_planned_vacation_languages);
        if (languageNames.length != NoticeV2PlannedVacation.LanguageCode.values().length)
            throw new RuntimeException("Invalid planned vacation language codes string array");

        // This local shadows the field with the same application object, so the lookups below
        // resolve identically.
        final Context context = MainApplication.getInstance();
        groupGdsName = context.getResources().getString(R.string.medication_group_gds);
        groupLooseName = context.getResources().getString(R.string.medication_group_loose);
        groupIfNeededName = context.getResources().getString(R.string.medication_group_if_needed);
        groupOtherName = context.getResources().getString(R.string.medication_group_other);
        gdsLooseName = context.getResources().getString(R.string.medication_groups_gds_loose);
        gdsIfNeededName = context.getResources().getString(R.string.medication_groups_gds_if_needed);
        looseIfNeededName = context.getResources().getString(R.string.medication_groups_loose_if_needed);
        allGroupsName = context.getResources().getString(R.string.medication_groups_all);

        familyCareRoleName = context.getResources().getString(R.string.role_familyCare);
        nurseRoleName = context.getResources().getString(R.string.role_nurse);

        administrationHistoryLabel = context.getResources().getString(R.string.medication_history_administration);
        preparationHistoryLabel = context.getResources().getString(R.string.medication_history_preparation);
        verificationHistoryLabel = context.getResources().getString(R.string.medication_history_verification);

        deleteAdministrationLabel = context.getResources().getString(R.string.medication_history_delete_administration);
        deletePreparationLabel = context.getResources().getString(R.string.medication_history_delete_preparation);
        deleteVerificationLabel = context.getResources().getString(R.string.medication_history_delete_verification);

        byPreposition = context.getResources().getString(R.string.preposition_by);
        // applyDoseStyle uses this color for dose text on empty backgrounds.
        primaryColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorMedicationPrimary);
    }

    /**
     * This picks a name from all eight flag combinations. For example, GDS and if-needed without
     * loose gives gdsIfNeededName, and all three flags give allGroupsName. No flags falls through
     * to groupOtherName.
     */
    public String groupLabelForFlags(boolean isGds, boolean isLoose, boolean isIfNeeded) {
        return isGds ? (isLoose ? (isIfNeeded ? allGroupsName : gdsLooseName) : (isIfNeeded ? gdsIfNeededName : groupGdsName)) :
                (isLoose ? (isIfNeeded ? looseIfNeededName : groupLooseName) : (isIfNeeded ? groupIfNeededName : groupOtherName));
    }

    /**
     * A null type and any group other than the three listed both give groupOtherName.
     */
    public String groupLabel(MedicationEntry.MedicationGroupType type) {
        if (type == null) return groupOtherName;
        switch (type) {
            case MEDICATION_GDS:
                return groupGdsName;
            case MEDICATION_LOOSE:
                return groupLooseName;
            case MEDICATION_IF_NEEDED:
                return groupIfNeededName;
            default:
                return groupOtherName;
        }
    }

    /**
     * This uppercases the first character and lowercases the rest. For example, "hELLO" becomes
     * "Hello". Null, empty and one-character strings come back unchanged, so "a" stays "a". Both
     * case changes use the default locale.
     */
    public static String capitalize(String s) {
        return (s == null || s.length() <= 1) ? s : (s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase());
    }

    /**
     * A null type throws a NullPointerException, because Java switches on an enum by calling
     * ordinal(). The method returns null when the type matches none of the cases.
     */
    public String measurementTypeName(MeasurementProcess.Type type) {
        final Context context = MainApplication.getInstance();
        switch (type) {
            case COAGUCHEKPRO2:
                return context.getString(R.string.inr_overview_measurement_process_type_roche_pro);
            case RATIOCARE:
                return context.getString(R.string.inr_overview_measurement_process_type_ratiocare);
            case COAGUCHEKINRANGE:
                return context.getString(R.string.inr_overview_measurement_process_type_roche_personal);
            case MANUAL:
                return context.getString(R.string.inr_overview_measurement_process_type_manual);
            case VENOUSE:
                return context.getString(R.string.inr_overview_measurement_process_type_veneus);
        }
        return null;
    }

    /**
     * This differs from measurementTypeName only for MANUAL, which uses a shorter string. Null
     * handling and the null return are the same.
     */
    public String measurementTypeShortName(MeasurementProcess.Type type) {
        final Context context = MainApplication.getInstance();
        switch (type) {
            case COAGUCHEKPRO2:
                return context.getString(R.string.inr_overview_measurement_process_type_roche_pro);
            case RATIOCARE:
                return context.getString(R.string.inr_overview_measurement_process_type_ratiocare);
            case COAGUCHEKINRANGE:
                return context.getString(R.string.inr_overview_measurement_process_type_roche_personal);
            case MANUAL:
                return context.getString(R.string.inr_overview_measurement_process_type_manual_short);
            case VENOUSE:
                return context.getString(R.string.inr_overview_measurement_process_type_veneus);
        }
        return null;
    }

    /**
     * The care status is evaluated for today's date in the default time zone, so the label can
     * change from one day to the next for the same patient. A null status throws, and a status not
     * covered by the cases gives null.
     */
    public String careStatusLabel(Patient patient) {
        final Patient.CareStatus cs = patient.getCareStatus(LocalDate.now());
        switch (cs) {
            case DECEASED:
                return context.getString(R.string.treatment_information_status_deceased);
            case IN_CARE:
                return context.getString(R.string.treatment_information_status_in_care);
            case OUT_OF_CARE:
                return context.getString(R.string.treatment_information_status_out_care);
            case TEMPORARY_OUT_CARE:
                return context.getString(R.string.treatment_information_status_temporary_out_care);
        }
        return null;
    }


    /**
     * Both verification request and offline verification share the verification label.
     * REJECT_VERIFICATION and VERIFY_VERIFICATION return their constant names as plain text rather
     * than a resource. UNKNOWN and any unlisted action give "?", and a null action throws.
     */
    private String getOperationLabel(AdministrationRecord.RecordAction action) {
        switch (action) {
            case ADMINISTRATE:
                return administrationHistoryLabel;
            case PREPARE:
                return preparationHistoryLabel;
            case VERIFY_OFFLINE:
                return verificationHistoryLabel;
            case REQUEST_VERIFICATION:
                return verificationHistoryLabel;
            case REJECT_VERIFICATION:
                return "REJECT_VERIFICATION";
            case VERIFY_VERIFICATION:
                return "VERIFY_VERIFICATION";
            case DELETE_ADMINISTRATION_REGISTRATION:
                return deleteAdministrationLabel;
            case DELETE_PREPARE:
                return deletePreparationLabel;
            case DELETE_VERIFICATION:
                return deleteVerificationLabel;
            case UNKNOWN:
                break;
        }
        return "?";
    }

    /**
     * This builds up to three lines: the operation label followed by the "by" word, then the actor
     * name, then the registration time. When more details are present they follow the actor after
     * " & ". If the actor is null, they follow the first line instead. Each optional part is
     * simply skipped when null.
     */
    public String historyEntryText(final AdministrationRecord record) {
        String s = getOperationLabel(record.getAction()) + " " + byPreposition;
        // Unlike capitalize, this keeps the case of everything after the first character. For
        // example, "prepared by" becomes "Prepared by". A label made of only a space and an empty
        // preposition would still have a first character here.
        s = s.substring(0, 1).toUpperCase() + s.substring(1); // Uppercase first
        if (record.getActorName() != null) s += "\n" + record.getActorName();
        if (record.getMoreDetails() != null) s += " & " + record.getMoreDetails();
        if (record.getRegisteredTime() != null) s += "\n" + formatDateTime(record.getRegisteredTime());
        return s;
    }

    /**
     * This prints as few decimals as the value needs. For example, 2.0 gives "2". 0.5 gives
     * 10×0.5=5, a whole number, so it prints "0.5". 0.25 gives 2.5, not whole, so it prints
     * "0.25". Negative doses, including the -1 from applyDoseStyle, give "?". The locale decides
     * the decimal separator, so some locales print "0,5".
     */
    public String formatDoseCompact(float dose) {
        if (dose < 0)
            return "?";
        else if (dose == (long) dose)
            return String.format(locale, "%d", (long) dose);
        else if (10 * dose == (long) (10 * dose))
            return String.format(locale, "%.1f", dose);
        else
            return String.format(locale, "%.2f", dose);
    }

    /**
     * This is the same as formatDoseCompact except that values above 10 that need more than one
     * decimal are cut to one. For example, 12.34 prints with one decimal here but with two in the
     * compact form.
     */
    public String formatDose(float dose) {
        if (dose < 0)
            return "?";
        else if (dose == (long) dose)
            return String.format(locale, "%d", (long) dose);
        else if (10 * dose == (long) (10 * dose))
            return String.format(locale, "%.1f", dose);
        else if (dose > 10)
            return String.format(locale, "%.1f", dose);
        else
            return String.format(locale, "%.2f", dose);
    }

    /**
     * Both range bounds are inclusive. With a low of 2.5 and a high of 3.5, the value 2.5 and the
     * value 3.5 both give colorOk, while 3.6 gives colorNotOk. Without a range, the normal text
     * color is returned.
     */
    public int rangeColor(float val, TherapeuticRange range) {
        if (range == null)
            return colorNormalText;

        if (val < range.getLow())
            return colorNotOk;
        if (val > range.getHigh())
            return colorNotOk;
        return colorOk;
    }

    /**
     * The operation type is matched after lowercasing, so "Administrate" and "administrate" both
     * match. Any unknown type keeps "?". The three pieces are passed in the order action, actor,
     * timestamp into the medication_latest_update_default format string. A null history throws.
     */
    public String latestUpdateText(History history) {
        String actionName = "?";
        // Both the operation and its type must be present. Otherwise the action stays "?" rather
        // than the switch throwing on a null string.
        if (history.getOperation() != null && history.getOperation().getType() != null)
            switch (history.getOperation().getType().toLowerCase()) {
                case "administrate":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.ADMINISTRATE);
                    break;
                case "deleteadministrationregistration":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.DELETE_ADMINISTRATION_REGISTRATION);
                    break;
                case "prepare":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.PREPARE);
                    break;
                case "deleteprepare":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.DELETE_PREPARE);
                    break;
                case "requestverification":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.REQUEST_VERIFICATION);
                    break;
                case "rejectverification":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.REJECT_VERIFICATION);
                    break;
                case "verifyverification":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.VERIFY_VERIFICATION);
                    break;
                case "verifyoffline":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.VERIFY_OFFLINE);
                    break;
                case "deleteverification":
                    actionName = getOperationLabel(AdministrationRecord.RecordAction.DELETE_VERIFICATION);
                    break;
            }

        final String actorName = history.getActor() == null ? "?" : history.getActor().getDisplayName();
        // A timestamp that wraps a null DateTime still prints "?", because formatDateTime handles
        // null.
        final String timestamp = history.getTimestamp() == null ? "?" : formatDateTime(history.getTimestamp().getDateTime());

        return MainApplication.getInstance().getString(R.string.medication_latest_update_default, actionName, actorName, timestamp);
    }

    /**
     * Null prints "?", matching the placeholder used throughout this class.
     */
    public String formatDateTime(final DateTime dt) {
        return dt == null ? "?" : dateTimeFormat.print(dt);
    }

    public String formatDate(final LocalDate d) {
        return d == null ? "?" : dateFormat.print(d);
    }

    public String formatTime(final LocalTime t) {
        return t == null ? "?" : timeFormat.print(t);
    }

    /**
     * A null type throws. The lookup relies on the note_categories resource listing the categories
     * in AnnotationType declaration order.
     */
    public String noteCategoryName(Annotation.AnnotationType type) {
        return noteCategoryNames[type.ordinal()];
    }

    /**
     * This uses the same ordinal as noteCategoryName, so a name and its color come from the same
     * position.
     */
    public int noteCategoryColor(Annotation.AnnotationType type) {
        return noteCategoryColors[type.ordinal()];
    }

    /**
     * A missing start prints "?" and a missing end is left off. For example, an interval with only
     * an end prints "? - " followed by the end date, and one with only a start prints just the
     * start date. A null interval prints "?".
     */
    public String formatInterval(DateInterval dateInterval) {
        if (dateInterval == null) return "?";
        String s = null;
        if (dateInterval.getFrom() == null)
            s = "?";
        else
            s = dateFormat.print(dateInterval.getFrom());
        if (dateInterval.getTo() != null)
            s += " - " + dateFormat.print(dateInterval.getTo());
        return s;
    }

    /**
     * Each positive notice type and its NO_ variant share one heading. A null type throws, and a
     * type matching none of the cases gives null.
     */
    public String noticeTypeLabel(final NoticeV2.Type type) {
        switch (type) {
            case DEVIATION_IN_MEDICATION_USE:
            case NO_DEVIATION_IN_MEDICATION_USE:
                return deviationLabel;
            case BLEEDING:
            case NO_BLEEDING:
                return bleedingLabel;
            case COMPLICATION:
            case NO_COMPLICATION:
                return complicationLabel;
            case MEDICAL_PROCEDURE:
            case NO_MEDICAL_PROCEDURE:
                return medicalProcedureLabel;
            case MEDICATION_CHANGE:
            case NO_MEDICATION_CHANGE:
                return medicationChangeLabel;
            case PLANNED_VACATION:
            case NO_PLANNED_VACATION:
                return plannedVacationLabel;
            case THROMBOSIS:
            case NO_THROMBOSIS:
                return thrombosisLabel;
            case HOSPITAL_ADMISSION:
            case NO_HOSPITAL_ADMISSION:
                return hospitalAdmissionLabel;
            case NO_GENERAL_REMARK:
            case GENERAL_REMARK:
                return generalRemarkLabel;
        }
        return null;
    }

    /**
     * A null location prints "?". Other values index the array by ordinal.
     */
    public String thrombosisLocationName(NoticeV2Thrombosis.LocationType t) {
        return t == null ? "?" : thrombosisLocationNames[t.ordinal()];
    }

    public String bleedingLocationName(BleedingLocation.Type t) {
        return t == null ? "?" : bleedingLocationNames[t.ordinal()];
    }

    /**
     * This dispatches on the runtime subclass and reads the one enum that subclass carries. A null
     * location, an unlisted subclass, or a null detail value all give "?". instanceof is false for
     * null, so a null b reaches the final else.
     */
    public String bleedingDetailName(BleedingLocation b) {
        if (b instanceof BleedingLocationAmount) {
            BleedingLocationAmount.Amount a = (((BleedingLocationAmount) b).getAmount());
            return a == null ? "?" : bleedingAmountNames[a.ordinal()];
        } else if (b instanceof BleedingLocationInUrine) {
            BleedingLocationInUrine.Characteristics c = (((BleedingLocationInUrine) b).getCharacteristics());
            return c == null ? "?" : bleedingUrineNames[c.ordinal()];
        } else if (b instanceof BleedingLocationJoint) {
            BleedingLocationJoint.Location l = (((BleedingLocationJoint) b).getLocation());
            return l == null ? "?" : bleedingJointNames[l.ordinal()];
        } else if (b instanceof BleedingLocationSkin) {
            BleedingLocationSkin.Size s = (((BleedingLocationSkin) b).getSize());
            return s == null ? "?" : bleedingSkinNames[s.ordinal()];
        } else if (b instanceof BleedingLocationNose) {
            BleedingLocationNose.Characteristics c = (((BleedingLocationNose) b).getCharacteristics());
            return c == null ? "?" : bleedingNoseNames[c.ordinal()];
        } else if (b instanceof BleedingLocationEye) {
            BleedingLocationEye.Characteristics c = (((BleedingLocationEye) b).getCharacteristics());
            return c == null ? "?" : bleedingEyeNames[c.ordinal()];
        } else if (b instanceof BleedingLocationMuscle) {
            BleedingLocationMuscle.Size s = (((BleedingLocationMuscle) b).getSize());
            return s == null ? "?" : bleedingMuscleNames[s.ordinal()];
        } else if (b instanceof BleedingLocationVaginal) {
            BleedingLocationVaginal.Amount a = (((BleedingLocationVaginal) b).getAmount());
            return a == null ? "?" : bleedingVaginalNames[a.ordinal()];
        } else
            return "?";
    }

    /**
     * A null performer prints "?". Other values index the array by ordinal.
     */
    public String performerName(NoticeV2MedicalProcedure.Performer performer) {
        return performer == null ? "?" : performerNames[performer.ordinal()];
    }

    /**
     * A null code prints "?". Other values index the array by ordinal.
     */
    public String languageName(NoticeV2PlannedVacation.LanguageCode code) {
        return code == null ? "?" : languageNames[code.ordinal()];
    }

    /**
     * This returns the shared array itself, not a copy. Writing into it changes the names every
     * later lookup returns.
     */
    public String[] getNoteCategoryNames() {
        return noteCategoryNames;
    }

    /**
     * This uses the same subclass dispatch as bleedingDetailName, so a picker built from this
     * array lists entries at the positions of their enum ordinals. A null or unlisted location
     * gives an empty array.
     */
    public String[] getBleedingDetailNames(BleedingLocation b) {
        if (b instanceof BleedingLocationAmount)
            return bleedingAmountNames;
        else if (b instanceof BleedingLocationInUrine)
            return bleedingUrineNames;
        else if (b instanceof BleedingLocationJoint)
            return bleedingJointNames;
        else if (b instanceof BleedingLocationSkin)
            return bleedingSkinNames;
        else if (b instanceof BleedingLocationNose)
            return bleedingNoseNames;
        else if (b instanceof BleedingLocationEye)
            return bleedingEyeNames;
        else if (b instanceof BleedingLocationMuscle)
            return bleedingMuscleNames;
        else if (b instanceof BleedingLocationVaginal)
            return bleedingVaginalNames;
        else
            return new String[0];
    }

    public String[] getBleedingLocationNames() {
        return bleedingLocationNames;
    }

    public String[] getThrombosisLocationNames() {
        return thrombosisLocationNames;
    }

    public String[] getPerformerNames() {
        return performerNames;
    }

    public String[] getLanguageNames() {
        return languageNames;
    }

    // --- Medication icon area

    public float applyDoseStyle(final MedicationEntry entry, final MedicationView view, final TextView doseView) {
        // -1 remains only for an administration-view entry that is neither administered, verified,
        // prepared nor advised. It is shown as "?", and updateDoseIcons treats it as no dose. The
        // returned value is meant to be passed on to updateDoseIcons as val.
        float val = -1;
        // The administration view takes the dose from the most advanced step recorded on the
        // entry.
        if (view == MedicationView.ADMINISTRATION) {
            // The checks are ordered: an administration wins over a verification, and a
            // verification wins over the prepared and advised flags.
            if (entry.isAdministered()) {
                val = entry.getAdministeredDose();
                // Drawables are loaded through the dose view's own context, so they resolve
                // against that view's theme.
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_administration_filled));
                doseView.setTextColor(whiteColor);
            } else if (entry.getVerification() != null) {
                // A verified dose takes priority over the prepared dose. The background still
                // shows whether the entry is prepared.
                val = entry.getVerification().getDose();
                if (entry.isPrepared()) {
                    doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_preparation_filled));
                    doseView.setTextColor(whiteColor);
                } else {
                    // Verified but not prepared looks the same as an advised dose: an empty
                    // administration shape with primary-color text.
                    doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_administration_empty));
                    doseView.setTextColor(primaryColor);
                }
            } else if (entry.isPrepared()) {
                val = entry.getPreparedDose();
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_preparation_filled));
                doseView.setTextColor(whiteColor);
            } else if (entry.isAdvisedMedication()) {
                val = entry.getAdvisedDose();
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_administration_empty));
                doseView.setTextColor(primaryColor);
            } else {
                // val stays -1 here, so setDoseText shows "?" and updateDoseIcons treats the dose
                // as not positive.
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_administration_empty));
                doseView.setTextColor(primaryColor);
            }
        } else {
            // Outside administration, verification is ignored: prepared entries show the prepared
            // dose and all others show getAdvisedDose().
            if (entry.isPrepared()) {
                val = entry.getPreparedDose();
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_preparation_filled));
                doseView.setTextColor(whiteColor);
            } else {
                val = entry.getAdvisedDose();
                // Unprepared entries get the empty preparation shape, unlike the administration
                // view, which uses the empty administration shape.
                doseView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(doseView.getContext(), R.drawable.medication_preparation_empty));
                doseView.setTextColor(primaryColor);
            }
        }
        // The text is set after the background and color, so all three describe the same dose.
        setDoseText(val, doseView);
        return val;
    }

    /**
     * The text size shrinks with string length. "?" or "2.5" (up to 3 characters) keeps the normal
     * size, "0.25" (4) uses the small size, and "12.25" (5) uses the very small size. getDimension
     * already returns pixels, so COMPLEX_UNIT_PX avoids scaling them a second time.
     */
    public void setDoseText(final float val, final TextView doseView) {
        final String s = formatDoseCompact(val);
        doseView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                s.length() > 4 ?
                        doseView.getResources().getDimension(R.dimen.view_item_dose_very_small_text_size) :
                        s.length() > 3 ?
                                doseView.getResources().getDimension(R.dimen.view_item_dose_small_text_size) :
                                doseView.getResources().getDimension(R.dimen.view_item_dose_normal_text_size));
        doseView.setText(s);
    }

    public void updateDoseIcons(MedicationEntry entry, float val, MedicationView view, ImageView plusView, View riskView) {
        // Risk styling applies only when the entry is flagged as risk and its group is not
        // MEDICATION_GDS.
        if (entry.isRisk() && entry.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS) {
            // In the administration view the plus image is always shown and acts as the status
            // icon for risk entries.
            if (view == MedicationView.ADMINISTRATION) {
                plusView.setVisibility(View.VISIBLE);
                // An administered risk entry shows a double check when it was verified and a
                // crossed check when it was not. The separate risk marker is hidden.
                if (entry.isAdministered()) {
                    riskView.setVisibility(View.GONE);
                    if (entry.getVerification() != null)
                        plusView.setImageResource(R.drawable.medication_risk_checkmark_double_big);
                    else
                        plusView.setImageResource(R.drawable.medication_risk_checkmark_x_big);
                } else if (entry.getVerification() != null) {
                    // val is the dose from applyDoseStyle, normally the verified dose. A positive
                    // dose still to give shows the plus with the risk marker. A zero or -1 dose
                    // shows a plain check instead.
                    if (val > 0) {
                        plusView.setImageResource(R.drawable.medication_plus);
                        riskView.setVisibility(View.VISIBLE);
                    } else {
                        plusView.setImageResource(R.drawable.medication_risk_checkmark_big);
                        riskView.setVisibility(View.GONE);
                    }
                } else {
                    // A risk entry that is neither administered nor verified shows a warning image
                    // in place of the plus.
                    plusView.setImageResource(R.drawable.medication_risk_exclamation_big);
                    riskView.setVisibility(View.GONE);
                }
            } else {
                // Outside administration, prepared entries and non-positive doses hide the plus.
                // INVISIBLE keeps its space in the layout, while the risk marker is removed from
                // the layout with GONE.
                if (entry.isPrepared() || val <= 0) {
                    plusView.setVisibility(View.INVISIBLE);
                    riskView.setVisibility(View.GONE);
                } else {
                    // The risk marker appears next to the plus only when a verification exists.
                    plusView.setVisibility(View.VISIBLE);
                    plusView.setImageResource(R.drawable.medication_plus);
                    if (entry.getVerification() != null)
                        riskView.setVisibility(View.VISIBLE);
                    else
                        riskView.setVisibility(View.GONE);
                }
            }
        } else {
            // No naked exclamation; naked plus
            riskView.setVisibility(View.GONE);
            // Without risk, the plus appears only for a positive dose: in administration for
            // entries not yet administered, and elsewhere for entries not yet prepared.
            if (view == MedicationView.ADMINISTRATION)
                if (!entry.isAdministered() && !(val <= 0)) {
                    plusView.setVisibility(View.VISIBLE);
                    plusView.setImageResource(R.drawable.medication_plus);
                } else
                    plusView.setVisibility(View.INVISIBLE);
            else if (!entry.isPrepared() && !(val <= 0)) {
                plusView.setVisibility(View.VISIBLE);
                plusView.setImageResource(R.drawable.medication_plus);
            } else
                plusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This uses smaller versions of the images shown by updateDoseIcons. Unlike that method, it
     * hides the icon with INVISIBLE, so the icon keeps its space in the layout.
     */
    public void updateRiskIcon(final MedicationEntry entry, final MedicationView view, final ImageView riskView) {
        if (entry.isRisk() && entry.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS) {
            riskView.setVisibility(View.VISIBLE);
            // In the administration view the image follows the administration and verification
            // state. Outside it, every risk entry shows the exclamation image.
            if (view == MedicationView.ADMINISTRATION)
                if (entry.isAdministered()) {
                    if (entry.getVerification() != null)
                        riskView.setImageResource(R.drawable.medication_risk_checkmark_double);
                    else
                        riskView.setImageResource(R.drawable.medication_risk_checkmark_x);
                } else if (entry.getVerification() != null) {
                    // Unlike updateDoseIcons, a verified but unadministered entry always gets the
                    // single check here, whatever its dose.
                    riskView.setImageResource(R.drawable.medication_risk_checkmark);
                } else {
                    riskView.setImageResource(R.drawable.medication_risk_exclamation);
                }
            else
                riskView.setImageResource(R.drawable.medication_risk_exclamation);
        } else
            riskView.setVisibility(View.INVISIBLE);
    }

}
