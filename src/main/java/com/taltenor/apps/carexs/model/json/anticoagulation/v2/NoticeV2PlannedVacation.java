/*
 * Models a planned vacation notice with a date interval, a country held as a display name and a
 * language held as a code, each parcelled as a nested Parcelable after the base fields. The copy
 * constructor deep-copies each part that is not null. The interval checks let callers report
 * exactly what is missing. A null interval fails all of them, while a missing end date only counts
 * when the interval type is CLOSED_TO_CLOSED. LanguageCode constants map to lowercase JSON codes
 * through Gson, and their ordinals are what Code writes to a parcel.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.google.gson.annotations.SerializedName;

public class NoticeV2PlannedVacation extends NoticeV2 {
    public static final Creator<NoticeV2PlannedVacation> CREATOR = new Creator<NoticeV2PlannedVacation>() {
        @Override
        public NoticeV2PlannedVacation createFromParcel(Parcel in) {
            return new NoticeV2PlannedVacation(in);
        }

        @Override
        public NoticeV2PlannedVacation[] newArray(int size) {
            return new NoticeV2PlannedVacation[size];
        }
    };

    private DateInterval interval;

    private DisplayName country;

    private Code language;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2PlannedVacation() {
        type = Type.PLANNED_VACATION;
    }

    /**
     * Reads the interval, the country and then the language, the order writeToParcel uses, each
     * with its own class's loader so the matching CREATOR is found.
     */
    private NoticeV2PlannedVacation(Parcel in) {
        super(in);
        interval = in.readParcelable(DateInterval.class.getClassLoader());
        country = in.readParcelable(DisplayName.class.getClassLoader());
        language = in.readParcelable(Code.class.getClassLoader());
    }

    /**
     * Each nested object is copied so the two notices share no mutable part. A null part stays
     * null.
     */
    public NoticeV2PlannedVacation(NoticeV2PlannedVacation other) {
        type = other.type;

        if (other.interval != null) {
            interval = new DateInterval(other.interval);
        }

        if (other.country != null) {
            country = new DisplayName(other.country);
        }

        if (other.language != null) {
            language = new Code(other.language);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DisplayName getCountry() {
        return country;
    }

    public DateInterval getInterval() {
        return interval;
    }

    public Code getLanguage() {
        return language;
    }

    /**
     * True for a missing interval, or for one whose start comes after its end. An end that is not
     * set never makes this true.
     */
    public boolean isIntervalInvalid() {
        return interval == null || (interval.getFrom() != null && interval.getTo() != null && interval.getFrom().isAfter(interval.getTo()));
    }

    /**
     * For a CLOSED_TO_CLOSED interval, this is true only when both ends are null. An interval of
     * any other type returns false here even with both ends null, although
     * isMissingStartingInterval would still report true for it.
     */
    public boolean isMissingBothIntervals() {
        return interval == null || (interval.get_type() == IntervalType.CLOSED_TO_CLOSED && interval.getFrom() == null && interval.getTo() == null);
    }

    /**
     * A null end counts as missing only for CLOSED_TO_CLOSED. An interval of another type with to
     * set to null returns false.
     */
    public boolean isMissingEndingInterval() {
        return interval == null || (interval.get_type() == IntervalType.CLOSED_TO_CLOSED && interval.getTo() == null);
    }

    /**
     * The start is required whatever the interval type is.
     */
    public boolean isMissingStartingInterval() {
        return interval == null || interval.getFrom() == null;
    }

    public void setCountry(DisplayName country) {
        this.country = country;
    }

    public void setInterval(DateInterval interval) {
        this.interval = interval;
    }

    public void setLanguage(Code language) {
        this.language = language;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(interval, flags);
        dest.writeParcelable(country, flags);
        dest.writeParcelable(language, flags);
    }

    /**
     * Wraps one LanguageCode and parcels it as the constant's ordinal, with -1 standing for null.
     */
    public static class Code implements Parcelable {
        public static final Creator<Code> CREATOR = new Creator<Code>() {
            @Override
            public Code createFromParcel(Parcel in) {
                return new Code(in);
            }

            @Override
            public Code[] newArray(int size) {
                return new Code[size];
            }
        };

        private LanguageCode code;

        Code(Parcel in) {
            final int cIndex = in.readInt();
            // For example, 1 gives EN and -1 gives null. This must stay in step with writeToParcel
            // below.
            code = cIndex == -1 ? null : LanguageCode.values()[cIndex];
        }

        Code(Code other) {
            code = other.code;
        }

        public Code(LanguageCode code) {
            this.code = code;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public LanguageCode getCode() {
            return code;
        }

        public void setCode(LanguageCode code) {
            this.code = code;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code == null ? -1 : code.ordinal());
        }
    }

    /**
     * Wraps one country display name and parcels it as a single string.
     */
    public static class DisplayName implements Parcelable {
        public static final Creator<DisplayName> CREATOR = new Creator<DisplayName>() {
            @Override
            public DisplayName createFromParcel(Parcel in) {
                return new DisplayName(in);
            }

            @Override
            public DisplayName[] newArray(int size) {
                return new DisplayName[size];
            }
        };

        private String displayName;

        DisplayName(Parcel in) {
            displayName = in.readString();
        }

        DisplayName(DisplayName other) {
            this.displayName = other.displayName;
        }

        public DisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
        }
    }

    /**
     * SerializedName sets the JSON value, for example "de" for DE. Code parcels the ordinals, so
     * the order of the constants must stay the same on both sides.
     */
    public enum LanguageCode {
        @SerializedName("nl") NL,
        @SerializedName("en") EN,
        @SerializedName("de") DE,
        @SerializedName("fr") FR,
        @SerializedName("it") IT,
        @SerializedName("es") ES,
        @SerializedName("pt") PT,
        @SerializedName("tr") TR
    }
}
