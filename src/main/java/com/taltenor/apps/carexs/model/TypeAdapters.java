/*
 * Converts Joda date values and the Timestamp wrapper to and from fixed-pattern JSON strings, and
 * maps three polymorphic model hierarchies to and from JSON for Gson. Each date adapter formats
 * with one pattern and parses with the same pattern. Any IllegalArgumentException from parsing is
 * rethrown as JsonParseException, so Gson reports a malformed value as a parse error. Each
 * polymorphic adapter reads the string in the "_type" member to pick a concrete class, then hands
 * the same JSON back to the Gson context with that class. On writing, it matches the exact runtime
 * class and delegates the same way, so Gson does not look up the abstract type a second time.
 */
package com.taltenor.apps.carexs.model;

import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationAmount;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationEye;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationInUrine;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationIntracranial;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationJoint;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationMuscle;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationNose;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationOther;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationSkin;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationVaginal;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Complication;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekINRange;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekPro2;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessManual;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessRatioCare;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessVenous;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Groups the adapters as static nested classes, so each one can be created with no outer instance.
 */
public class TypeAdapters {

    /**
     * Writes and reads DateTime values as local date-time text at minute precision.
     */
    public static class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        /**
         * The pattern has no seconds, milliseconds or zone. Printing and then parsing keeps only
         * the wall-clock minute, and the result is read back in the formatter's default zone.
         */
        private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm");

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Reads the element as a string and parses it. Text that does not match the
                // pattern, such as a value with seconds added, throws IllegalArgumentException.
                return dateTimeFormatter.parseDateTime(json.getAsString());
            } catch (IllegalArgumentException e) {
                // Wraps the failure so Gson sees a JSON error type and keeps the original
                // exception as its cause.
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Printing uses the formatter's default zone, so a DateTime held in another zone is
            // written as the default zone's wall-clock minute.
            return new JsonPrimitive(dateTimeFormatter.print(src));
        }
    }

    /**
     * Writes and reads LocalDate values as plain year-month-day text, with no time part.
     */
    public static class LocalDateAdapter implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

        /**
         * Unlike the other formatters, this one is an instance field. Joda formatters are
         * immutable, so sharing one across threads is still sound.
         */
        private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

        @Override
        public JsonElement serialize(LocalDate src, Type typeOfT, JsonSerializationContext context) {
            // Turns the date into the millisecond instant of its start of day in the default zone.
            // The formatter then prints that instant in the same default zone, so the day written
            // is the same day the LocalDate held.
            return new JsonPrimitive(dateFormatter.print(src.toDate().getTime()));
        }

        @Override
        public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Parses straight to a LocalDate, so no zone takes part in reading.
                return dateFormatter.parseLocalDate(json.getAsString());
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Reads and writes the Timestamp wrapper as full date-time text with milliseconds and a zone
     * offset.
     */
    public static class TimestampAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

        /**
         * ZZ writes the offset with a colon, such as +01:00. Unlike the minute-precision DateTime
         * pattern, this one keeps milliseconds and the offset, so the instant survives a round
         * trip.
         */
        private static final DateTimeFormatter timestampFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // The offset in the text fixes the instant. The parsed DateTime is wrapped in a
                // new Timestamp.
                return new Timestamp(timestampFormatter.parseDateTime(json.getAsString()));
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
            // Prints the wrapped DateTime in its own zone, so the offset written is the one that
            // DateTime carries.
            return new JsonPrimitive(timestampFormatter.print(src.getDateTime()));
        }
    }

    /**
     * Picks the concrete subclass from the "_type" field when deserializing.
     */
    public static class MeasurementProcessAdapter implements JsonDeserializer<MeasurementProcess>, JsonSerializer<MeasurementProcess> {

        /**
         * Expects a JSON object with a string "_type". Some wire names differ from the class
         * names: "RatioCareV2" selects MeasurementProcessRatioCare, and "RocheCoaguChekProII"
         * selects MeasurementProcessCoaguChekPro2.
         */
        @Override
        public MeasurementProcess deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            switch (json.getAsJsonObject().get("_type").getAsString()) {
                case "RatioCareV2": {
                    // Asking the context for the concrete class, rather than MeasurementProcess,
                    // makes Gson deserialize through that class's own handling instead of calling
                    // this method again.
                    return context.deserialize(json, MeasurementProcessRatioCare.class);
                }
                case "CoaguChekINRange": {
                    return context.deserialize(json, MeasurementProcessCoaguChekINRange.class);
                }
                case "RocheCoaguChekProII": {
                    return context.deserialize(json, MeasurementProcessCoaguChekPro2.class);
                }
                case "ManualEntry": {
                    return context.deserialize(json, MeasurementProcessManual.class);
                }
                case "VenousPuncture": {
                    return context.deserialize(json, MeasurementProcessVenous.class);
                }
                default: {
                    // An unrecognised "_type" gives null instead of an exception, so the enclosing
                    // field or list entry ends up null.
                    return null;
                }
            }
        }

        @Override
        public JsonElement serialize(MeasurementProcess src, Type typeOfSrc, JsonSerializationContext context) {
            // The check is on the exact class (==), not instanceof. A subclass of one of these
            // five classes matches none of the branches.
            if (src.getClass() == MeasurementProcessRatioCare.class) {
                return context.serialize(src, MeasurementProcessRatioCare.class);
            } else if (src.getClass() == MeasurementProcessCoaguChekINRange.class) {
                return context.serialize(src, MeasurementProcessCoaguChekINRange.class);
            } else if (src.getClass() == MeasurementProcessCoaguChekPro2.class) {
                return context.serialize(src, MeasurementProcessCoaguChekPro2.class);
            } else if (src.getClass() == MeasurementProcessManual.class) {
                return context.serialize(src, MeasurementProcessManual.class);
            } else if (src.getClass() == MeasurementProcessVenous.class) {
                return context.serialize(src, MeasurementProcessVenous.class);
            }
            // Reached only when the runtime class is none of the five listed. Gson then receives
            // null from the serializer.
            return null;
        }
    }

    /**
     * Chooses among the bleeding-location classes by "_type". Several wire values can share one
     * class.
     */
    public static class BleedingLocationAdapter implements JsonDeserializer<BleedingLocation>, JsonSerializer<BleedingLocation> {

        @Override
        public BleedingLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Like the other dispatchers, this assumes the element is an object and has a string
            // "_type" member.
            switch (json.getAsJsonObject().get("_type").getAsString()) {
                case "Intracranial": {
                    return context.deserialize(json, BleedingLocationIntracranial.class);
                }
                // Blood in stool, in a cough or in vomit all map to BleedingLocationAmount. The
                // class alone therefore does not tell these three apart.
                case "BloodInStool":
                case "BloodInCough":
                case "BloodInVomit": {
                    return context.deserialize(json, BleedingLocationAmount.class);
                }
                case "BloodInUrine": {
                    return context.deserialize(json, BleedingLocationInUrine.class);
                }
                case "Joint": {
                    return context.deserialize(json, BleedingLocationJoint.class);
                }
                case "Skin": {
                    return context.deserialize(json, BleedingLocationSkin.class);
                }
                case "Nose": {
                    return context.deserialize(json, BleedingLocationNose.class);
                }
                case "Eye": {
                    return context.deserialize(json, BleedingLocationEye.class);
                }
                case "Muscle": {
                    return context.deserialize(json, BleedingLocationMuscle.class);
                }
                case "Vaginal": {
                    return context.deserialize(json, BleedingLocationVaginal.class);
                }
                case "Other": {
                    return context.deserialize(json, BleedingLocationOther.class);
                }
                default: {
                    // An unknown location name gives null rather than an error.
                    return null;
                }
            }
        }

        @Override
        public JsonElement serialize(BleedingLocation src, Type typeOfSrc, JsonSerializationContext context) {
            // The branches mirror the deserialize cases class by class. BleedingLocationAmount
            // appears once even though three wire values produce it.
            if (src.getClass() == BleedingLocationIntracranial.class) {
                return context.serialize(src, BleedingLocationIntracranial.class);
            }
            else if(src.getClass() == BleedingLocationAmount.class) {
                return context.serialize(src, BleedingLocationAmount.class);
            }
            else if(src.getClass() == BleedingLocationInUrine.class) {
                return context.serialize(src, BleedingLocationInUrine.class);
            }
            else if(src.getClass() == BleedingLocationJoint.class) {
                return context.serialize(src, BleedingLocationJoint.class);
            }
            else if(src.getClass() == BleedingLocationSkin.class) {
                return context.serialize(src, BleedingLocationSkin.class);
            }
            else if(src.getClass() == BleedingLocationNose.class) {
                return context.serialize(src, BleedingLocationNose.class);
            }
            else if(src.getClass() == BleedingLocationEye.class) {
                return context.serialize(src, BleedingLocationEye.class);
            }
            else if(src.getClass() == BleedingLocationMuscle.class) {
                return context.serialize(src, BleedingLocationMuscle.class);
            }
            else if(src.getClass() == BleedingLocationVaginal.class) {
                return context.serialize(src, BleedingLocationVaginal.class);
            }
            else if(src.getClass() == BleedingLocationOther.class) {
                return context.serialize(src, BleedingLocationOther.class);
            }
            // Any BleedingLocation class not listed, including subclasses of the listed ones,
            // serializes through this null.
            return null;
        }
    }

    /**
     * Maps notice JSON to one class per notice kind, plus one shared class for all the "nothing to
     * report" answers.
     */
    public static class NoticeV2Adapter implements JsonDeserializer<NoticeV2>, JsonSerializer<NoticeV2> {

        @Override
        public NoticeV2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The switch covers nine positive kinds and nine matching negative kinds, eighteen
            // "_type" values in all.
            switch (json.getAsJsonObject().get("_type").getAsString()) {
                case "Complication": {
                    return context.deserialize(json, NoticeV2Complication.class);
                }
                case "Bleeding": {
                    return context.deserialize(json, NoticeV2Bleeding.class);
                }
                case "Thrombosis": {
                    return context.deserialize(json, NoticeV2Thrombosis.class);
                }
                case "MedicalProcedure": {
                    return context.deserialize(json, NoticeV2MedicalProcedure.class);
                }
                case "HospitalAdmission": {
                    return context.deserialize(json, NoticeV2HospitalAdmission.class);
                }
                case "MedicationChange": {
                    return context.deserialize(json, NoticeV2MedicationChange.class);
                }
                case "DeviationInMedicationUse": {
                    return context.deserialize(json, NoticeV2DeviationInMedicationUse.class);
                }
                case "PlannedVacation": {
                    return context.deserialize(json, NoticeV2PlannedVacation.class);
                }
                case "GeneralRemark": {
                    return context.deserialize(json, NoticeV2GeneralRemark.class);
                }
                // Each negative answer, for example "NoBleeding" or "NoPlannedVacation", becomes a
                // NoticeV2No. The negative entries share one class, so which kind was answered is
                // not recorded by the class.
                case "NoComplication":
                case "NoBleeding":
                case "NoThrombosis":
                case "NoProcedure":
                case "NoHospitalAdmission":
                case "NoMedicationChange":
                case "NoDeviationInMedicationUse":
                case "NoPlannedVacation":
                case "NoGeneralRemark": {
                    return context.deserialize(json, NoticeV2No.class);
                }
                default: {
                    // An unrecognised notice type yields null, so a list of notices can hold null
                    // entries after parsing.
                    return null;
                }
            }
        }

        @Override
        public JsonElement serialize(NoticeV2 src, Type typeOfSrc, JsonSerializationContext context) {
            // Tests run in the same order as the deserialize cases. Because each test is an exact
            // class match, the order does not change the result.
            if (src.getClass() == NoticeV2Complication.class) {
                return context.serialize(src, NoticeV2Complication.class);
            }
            else if(src.getClass() == NoticeV2Bleeding.class) {
                return context.serialize(src, NoticeV2Bleeding.class);
            }
            else if(src.getClass() == NoticeV2Thrombosis.class) {
                return context.serialize(src, NoticeV2Thrombosis.class);
            }
            else if(src.getClass() == NoticeV2MedicalProcedure.class) {
                return context.serialize(src, NoticeV2MedicalProcedure.class);
            }
            else if(src.getClass() == NoticeV2HospitalAdmission.class) {
                return context.serialize(src, NoticeV2HospitalAdmission.class);
            }
            else if(src.getClass() == NoticeV2MedicationChange.class) {
                return context.serialize(src, NoticeV2MedicationChange.class);
            }
            else if(src.getClass() == NoticeV2DeviationInMedicationUse.class) {
                return context.serialize(src, NoticeV2DeviationInMedicationUse.class);
            }
            else if(src.getClass() == NoticeV2PlannedVacation.class) {
                return context.serialize(src, NoticeV2PlannedVacation.class);
            }
            else if(src.getClass() == NoticeV2GeneralRemark.class) {
                return context.serialize(src, NoticeV2GeneralRemark.class);
            }
            else if(src.getClass() == NoticeV2No.class) {
                // All negative notices serialize through the single NoticeV2No class, matching the
                // nine wire values that deserialize into it.
                return context.serialize(src, NoticeV2No.class);
            }
            // A NoticeV2 whose runtime class is not one of the ten listed comes out as null.
            return null;
        }
    }
}
