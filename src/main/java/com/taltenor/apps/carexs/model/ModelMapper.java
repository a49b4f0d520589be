/*
 * Converts between the app's core model objects and its JSON model types, and handles two related
 * chores: PNG images kept in per-user private directories, and comparing the app version with a
 * published one. The INR converters each wrap a single reading as a lab value whose trusted
 * measurement index is 0. groupHistory builds newest-first per-day records from treatment notices
 * and lab values. sortHistory can then flatten one such record into a single newest-first list of
 * mixed entries. All methods are static and share no state, and their input checks throw
 * MedicationException with a message naming what is missing.
 */
package com.taltenor.apps.carexs.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltenor.apps.carexs.model.core.Annotation;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.VenousPunctureMeasurement;
import com.taltenor.apps.carexs.model.core.VersionInfo;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.common.IdValue;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.inr.INRMeasuredValues;
import com.taltenor.apps.carexs.model.json.inr.INRMeasurement;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekPro2;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessManual;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessVenous;
import com.taltenor.apps.carexs.model.json.note.Note;
import com.taltenor.apps.carexs.model.json.rest.VersionValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ModelMapper {

    /**
     * Compresses the bitmap as PNG into the app-private directory named after the user,
     * overwriting any file of the same name. Any exception while opening or compressing is
     * rethrown as MedicationException, with the file and user names in the message.
     */
    public static void saveImage(Context context, String userName, String fileName, Bitmap bmp) throws MedicationException {
        // getDir creates the user's directory on first use, so each user name gets its own folder
        // of images.
        File dir = context.getDir(userName,Context.MODE_PRIVATE);
        File f = new File(dir, fileName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new MedicationException("Failed to save image " + fileName + " in " + userName + " error: " + e.getMessage());
        }
        finally {
            if (os != null) {
                try {
                    // A failure to close is swallowed, so it cannot replace the outcome of the
                    // write or the exception already thrown.
                    os.close();
                } catch (IOException e) { ; }
            }
        }
    }

    /**
     * Reads back an image written by saveImage from the same per-user directory. It returns null
     * when the file does not exist, and BitmapFactory also yields null for data it cannot decode,
     * so callers must handle null either way.
     */
    public static Bitmap loadImage(Context context, String userName, String fileName) throws MedicationException {
        Bitmap result = null;
        File dir = context.getDir(userName,Context.MODE_PRIVATE);
        File f = new File(dir, fileName);
        if (f.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                result = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                throw new MedicationException("Failed to load image " + fileName + " from " + userName + " error: " + e.getMessage());
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) { ; }
                }
            }
        }
        return result;
    }

    /**
     * Classifies how the app version relates to the available version, returning both in dash
     * form. A null argument, or a string with no x.y.z part, throws MedicationException.
     */
    public static VersionInfo compareVersions(String appVersion, VersionValue versionValue) throws MedicationException {
        if (appVersion == null) {
            throw new MedicationException("No value for appVersion");
        }
        if (versionValue == null || versionValue.getVersion() == null) {
            throw new MedicationException("No value for availableVersion");
        }

        // find() is used rather than matches(), so the first x.y.z run inside a longer string is
        // taken: "v2.10.3-beta" yields 2, 10 and 3. A digit run too long for an int makes parseInt
        // throw NumberFormatException rather than MedicationException.
        final String VERSION_PATTERN = "(\\d+)\\.(\\d+)\\.(\\d+)";
        Pattern pattern = Pattern.compile(VERSION_PATTERN);
        Matcher availableVersionMatcher = pattern.matcher(versionValue.getVersion());
        Matcher appVersionMatcher = pattern.matcher(appVersion);
        if (!availableVersionMatcher.find() || !appVersionMatcher.find()) {
            throw new MedicationException("Invalid appVersion or availableVersion");
        }

        int availableVeryMajor = Integer.parseInt(availableVersionMatcher.group(1));
        int availableMajor = Integer.parseInt(availableVersionMatcher.group(2));
        int availableMinor = Integer.parseInt(availableVersionMatcher.group(3));

        int appVeryMajor = Integer.parseInt(appVersionMatcher.group(1));
        int appMajor = Integer.parseInt(appVersionMatcher.group(2));
        int appMinor = Integer.parseInt(appVersionMatcher.group(3));

        // Rebuilt from the parsed numbers, so leading zeros drop out: "02.1.0" becomes "2-1-0".
        String availableVersionStr = "" +availableVeryMajor + "-" + availableMajor + "-" + availableMinor;
        String appVersionStr = "" + appVeryMajor + "-" + appMajor + "-" + appMinor;

        // Worked cases: app 1.9.9 against 2.0.0 gives NEW_MAJOR, app 2.3.1 against 2.3.4 gives
        // NEW_PATCH, and 2.3.4 against 2.3.4 gives THE_SAME.
        VersionInfo result = null;
        if (appVeryMajor < availableVeryMajor) {
            result = new VersionInfo(VersionInfo.UpdateStatus.NEW_MAJOR, availableVersionStr, appVersionStr);
        }
        else if (appVeryMajor > availableVeryMajor) {
            result = new VersionInfo(VersionInfo.UpdateStatus.ALPHA, availableVersionStr, appVersionStr);
        }
        else if (appMajor < availableMajor) {
            result = new VersionInfo(VersionInfo.UpdateStatus.NEW_MINOR, availableVersionStr, appVersionStr);
        }
        else if (appMajor == availableMajor) {
            if (appMinor < availableMinor) {
                result = new VersionInfo(VersionInfo.UpdateStatus.NEW_PATCH, availableVersionStr, appVersionStr);
            }
            else if (appMinor == availableMinor) {
                result = new VersionInfo(VersionInfo.UpdateStatus.THE_SAME, availableVersionStr, appVersionStr);
            }
        }

        // result is still null when the app is ahead only in the second or third part, for example
        // app 2.5.0 against 2.4.9, or 2.4.7 against 2.4.3. Such cases are reported as ALPHA, the
        // same as an app that is ahead in the first part.
        return result == null ? new VersionInfo(VersionInfo.UpdateStatus.ALPHA, availableVersionStr, appVersionStr) : result;
    }

    /**
     * Wraps one device reading as a lab value holding exactly one measurement marked "Valid". The
     * device metadata is copied into a CoaguChek process object.
     */
    public static INRLabValue toInrLabValue(String patientId, RocheCoaguChekMeasurement item) {

        INRMeasuredValues mvalues = new INRMeasuredValues();
        mvalues.setInr(item.getValue());

        INRMeasurement measurement = new INRMeasurement();
        measurement.setMeasuredValues(mvalues);
        measurement.setMeasuredAt(item.getDateTime());

        MeasurementProcessCoaguChekPro2 mprocess = new MeasurementProcessCoaguChekPro2();
        mprocess.setOperatorId(item.getOperator());
        mprocess.setPatientId(item.getPatient());
        mprocess.setMeasurementParameterId(item.getParCode());
        mprocess.setMeasurementsInQuickFormat(item.getQuickValue());
        mprocess.setMeasurementsInSecFormat(item.getSecValue());
        mprocess.setSampleType(item.getSample());
        mprocess.setStripLotNumber(item.getCode());
        mprocess.setStripExpirationDate(item.getExpiry());
        // Missing flag or comment arrays are replaced with empty arrays, so these fields are never
        // set to null here.
        if (item.getChecks() != null) mprocess.setMeasurementOutOfRangeFlags(item.getChecks()); else mprocess.setMeasurementOutOfRangeFlags(new String[0]);
        if (item.getComments() != null) mprocess.setComments(item.getComments()); else mprocess.setComments(new String[0]);
        mprocess.setSerialNumber(item.getSerialNumber());

        measurement.setMeasurementProcess(mprocess);
        measurement.set_type("Valid");

        INRLabValue result = new INRLabValue();
        // With a single-element array, trusted index 0 points at this measurement, which
        // groupHistory later reads through getTrustedINRMeasurement.
        result.setInrMeasurements(new INRMeasurement[] {  measurement } );
        result.setTrustedMeasurementIndex(0);
        // The patient reference is left unset when no id is given; the same holds in the other two
        // converters.
        if (patientId != null) result.setPatient(new IdValue(patientId));

        return result;
    }

    /**
     * Sets only the timestamp and a venous process. Unlike the other two converters, no INR value
     * is stored.
     */
    public static INRLabValue venousToLabValue(String patientId, VenousPunctureMeasurement item) {

        INRMeasurement measurement = new INRMeasurement();
        measurement.setMeasuredAt(item.getDateTime());

        measurement.setMeasurementProcess(new MeasurementProcessVenous());
        measurement.set_type("Valid");

        INRLabValue result = new INRLabValue();
        result.setInrMeasurements(new INRMeasurement[] {measurement});
        result.setTrustedMeasurementIndex(0);
        if (patientId != null) result.setPatient(new IdValue(patientId));
        return result;
    }

    public static INRLabValue manualToLabValue(String patientId, ManualReading item) {

        INRMeasuredValues mvalues = new INRMeasuredValues();
        mvalues.setInr(item.getValue());

        INRMeasurement measurement = new INRMeasurement();
        measurement.setMeasuredValues(mvalues);
        measurement.setMeasuredAt(item.getDateTime());

        // The manual process carries no fields; only the INR value and timestamp come from the
        // reading.
        MeasurementProcessManual mprocess = new MeasurementProcessManual();

        measurement.setMeasurementProcess(mprocess);
        measurement.set_type("Valid");

        INRLabValue result = new INRLabValue();
        result.setInrMeasurements(new INRMeasurement[] {  measurement } );
        result.setTrustedMeasurementIndex(0);
        if (patientId != null) result.setPatient(new IdValue(patientId));

        return result;
    }

    /**
     * Merges a day's lab values and treatment notices into one raw list ordered newest first. Any
     * element of another type makes the comparator throw RuntimeException.
     */
    public static ArrayList sortHistory(DailyInrRecord item) {
        ArrayList result = new ArrayList<>();
        result.addAll(item.getInrLabValues());
        result.addAll(item.getTreatmentNotices());
        Collections.sort(result, new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                DateTime dt1 = null;
                if (obj1 instanceof INRLabValue) {
                    INRLabValue infoInrLabValue = (INRLabValue)obj1;
                    // Each entry is dated by the timestamp of its first history entry;
                    // groupHistory rejects notices and lab values that lack it.
                    dt1 = infoInrLabValue.getHistory()[0].getTimestamp().getDateTime();
                }
                else
                if (obj1 instanceof TreatmentNoticeV2) {
                    TreatmentNoticeV2 tn = (TreatmentNoticeV2)obj1;
                    dt1 = tn.getHistory()[0].getTimestamp().getDateTime();
                }
                else throw new RuntimeException("Invalid type");
                DateTime dt2 = null;
                if (obj2 instanceof INRLabValue) {
                    INRLabValue infoInrLabValue = (INRLabValue)obj2;
                    dt2 = infoInrLabValue.getHistory()[0].getTimestamp().getDateTime();
                }
                else
                if (obj2 instanceof TreatmentNoticeV2) {
                    TreatmentNoticeV2 tn = (TreatmentNoticeV2)obj2;
                    dt2 = tn.getHistory()[0].getTimestamp().getDateTime();
                }
                else throw new RuntimeException("Invalid type");
                // The arguments are reversed so that later timestamps sort first.
                return dt2.compareTo(dt1);
            }
        } );
        return result;
    }

    /**
     * First turns the treatment notices into day records, in the order the notices arrive. It then
     * sorts the lab values newest first and merges each one into the record for its day, inserting
     * new records where needed. The merge assumes the notice records are already ordered newest
     * first.
     */
    public static  ArrayList<DailyInrRecord> groupHistory(ArrayList<INRLabValue> infoList, ArrayList<TreatmentNoticeV2> treatmentNotices) throws MedicationException {
        int recIndex = 0;
        ArrayList<DailyInrRecord> result = new ArrayList<>();
        if (treatmentNotices != null && treatmentNotices.size() > 0) {
            TreatmentNoticeV2 prevNotice = null;
            DailyInrRecord lastRecord = null;
            for (TreatmentNoticeV2 tnotice : treatmentNotices) {
                // Throws before any record is built from a notice that has no first history
                // timestamp.
                if (tnotice.getHistory() == null || tnotice.getHistory().length < 1 || tnotice.getHistory()[0].getTimestamp() == null) {
                    throw new MedicationException("Treatment Notice is missing (history) timestamp");
                }
                // consider only if there is at least one notice which is not negative, where there are no notices then leave as negative
                boolean allAreNegative = true;
                if (tnotice.getNotices() != null) {
                    for (NoticeV2 notice : tnotice.getNotices()) {
                        if (notice == null) {
                            throw new MedicationException("Invalid notice in treatment notice");
                        }
                        // If any notice is not negative, the treatment notice is kept. An empty
                        // notices array leaves allAreNegative true, so the treatment notice is
                        // dropped; a null array skips this test, so the treatment notice is kept.
                        allAreNegative &= notice.getType().isNegative();
                    }
                    if (allAreNegative) continue;
                }
                // Only consecutive kept notices are merged. If two notices share a day but are not
                // next to each other in the input, they produce separate records.
                if (prevNotice != null && prevNotice.getHistory()[0].getTimestamp().getDateTime().toLocalDate().equals(tnotice.getHistory()[0].getTimestamp().getDateTime().toLocalDate())) {
                    // the same day
                    lastRecord.getTreatmentNotices().add(tnotice);
                }
                else {
                    // A record is stored only when a notice starts a new day; the last open record
                    // is stored after the loop.
                    if (lastRecord != null) result.add(lastRecord);
                    lastRecord = new DailyInrRecord(tnotice);
                }
                prevNotice = tnotice;
            }
            if (lastRecord != null) result.add(lastRecord);
        }
        if (infoList == null) return result;
        // lastRecord and recIndex act as a cursor that walks the newest-first records in step with
        // the newest-first lab values.
        DailyInrRecord lastRecord = (result.size() > 0) ? result.get(0) : null;
        // Every lab value is checked before the sort and the merge, so a bad entry throws before
        // infoList or result is changed.
        for (INRLabValue information : infoList) {
            if (information.getInrMeasurements() == null || information.getInrMeasurements().length <= information.getTrustedMeasurementIndex()) {
                throw new MedicationException("Invalid INR lab value (no measurement)");
            }
            INRMeasurement measurement = information.getTrustedINRMeasurement();
            if (measurement ==  null || measurement.getMeasurementProcess() == null || measurement.getMeasurementProcess().getType() == null) {
                throw new MedicationException("Invalid INR lab value measurement");
            }
            if (measurement.getMeasuredAt() == null) {
                throw new MedicationException("Invalid INR lab value (missing measured at timestamp)");
            }
            if (information.getHistory() == null || information.getHistory().length == 0) {
                throw new MedicationException("Invalid INR lab value (no history)");
            }
            if (information.getHistory()[0].getTimestamp() == null) {
                throw new MedicationException("Invalid INR lab value (missing timestamp)");
            }
        }
        // newest measurement first
        Collections.sort(infoList, new Comparator<INRLabValue>() {
            @Override
            public int compare(INRLabValue info1, INRLabValue info2) {
                return info2.getTrustedINRMeasuredAt().compareTo(info1.getTrustedINRMeasuredAt());
            }
        });
        for (INRLabValue information : infoList) {
            DateTime dt = information.getTrustedINRMeasuredAt();
            if (dt == null) continue;
            LocalDate day = dt.toLocalDate();
            if (lastRecord != null) {
                // advance to the first record that is not after this day
                if (lastRecord.getDay().isAfter(day)) {
                    // Trace: with records for the 10th and 7th and labs on the 12th, 7th and 5th,
                    // the 12th is inserted at index 0, and the 7th advances the cursor to index 2
                    // and joins that record. For the 5th the cursor runs to 3 (equal to the size)
                    // and breaks, so lastRecord is still the 7th.
                    while (lastRecord.getDay().isAfter(day)) {
                        recIndex++;
                        if (recIndex < result.size()) {
                            lastRecord = result.get(recIndex);
                            continue;
                        }
                        break;
                    }
                }
                if (lastRecord.getDay().equals(day)) { // same day
                    lastRecord.getInrLabValues().add(information);
                    continue;
                }
                // Inserting at recIndex puts the new day just before the older record the cursor
                // stopped on, or appends it when the cursor ran past the end. The cursor then
                // points at the new record.
                lastRecord = new DailyInrRecord(day, null, information);
                result.add(recIndex, lastRecord);
            }
            else {
                // Reached only when there were no notice records or everything so far was
                // appended; recIndex tracks the new last index.
                lastRecord = new DailyInrRecord(day, null, information);
                result.add(lastRecord);
                recIndex = result.size() - 1;
            }
        }
        return result;
    }

    /**
     * Maps each note to an Annotation. A note missing its text or its timestamp throws
     * MedicationException naming the note id.
     */
    public static ArrayList<Annotation> convertNotes(ArrayList<Note> notes) throws MedicationException {
        ArrayList<Annotation> result = new ArrayList<>();
        for (Note n : notes) {
            Annotation item;
            if (n.getText() == null) {
                throw new MedicationException("Invalid note " + n.getId() + " - missing text");
            }
            if (n.getTimestamp() == null) {
                throw new MedicationException("Invalid note " + n.getId() + " - missing timestamp");
            }
            item = new Annotation(n.getText(), n.getTimestamp().getDateTime());
            // A type is assigned only when there is exactly one non-null tag. With no tags or
            // several, setType is not called.
            if (n.getTags() != null && n.getTags().length == 1) {
                String tag = n.getTags()[0];
                if (tag != null) {
                    Annotation.AnnotationType type;
                    // Matching ignores case by upper-casing the tag first. An unrecognised single
                    // tag sets the type to null explicitly.
                    switch(tag.toUpperCase()) {
                        case "GENERAL":
                            type = Annotation.AnnotationType.GENERAL;
                            break;
                        case "EVALUATIONMEDICINEUSE":
                            type = Annotation.AnnotationType.EVALUATION_MEDICINE_USE;
                            break;
                        case "WORKAGREEMENT":
                            type = Annotation.AnnotationType.WORK_AGREEMENT;
                            break;
                        case "SIDEEFFECTS":
                            type = Annotation.AnnotationType.SIDE_EFFECTS;
                            break;
                        case "MEDICATIONANDDOSAGE":
                            type = Annotation.AnnotationType.MEDICATION_AND_DOSAGE;
                            break;
                        case "DEVIATIONSFROMMEDICATIONADMINISTRATION":
                            type = Annotation.AnnotationType.DEVIATIONS_FROM_MEDICATION_ADMINISTRATION;
                            break;
                        default:
                            type = null;
                            break;
                    }
                    item.setType(type);
                }
            }
            if (n.getAuthor() != null) item.setText(n.getAuthor().getDisplayName());
            result.add(item);
        }
        return result;
    }
}
