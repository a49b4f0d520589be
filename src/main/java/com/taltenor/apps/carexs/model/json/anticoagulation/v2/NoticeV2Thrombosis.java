/*
 * Models a thrombosis notice with a date interval, a location and remarks, parcelled after the
 * base fields in the order interval, location, remarks. The nested Location holds a LocationType,
 * which Gson reads under the key "_type" and which is parcelled by ordinal with -1 for null, plus
 * free text for another location. The copy constructor deep-copies the interval and the location
 * when they are present, so edits to the copy don't reach the source notice.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DateInterval;
import com.google.gson.annotations.SerializedName;

public class NoticeV2Thrombosis extends NoticeV2 {
    public static final Creator<NoticeV2Thrombosis> CREATOR = new Creator<NoticeV2Thrombosis>() {
        @Override
        public NoticeV2Thrombosis createFromParcel(Parcel in) {
            return new NoticeV2Thrombosis(in);
        }

        @Override
        public NoticeV2Thrombosis[] newArray(int size) {
            return new NoticeV2Thrombosis[size];
        }
    };

    private DateInterval interval;

    private Location location;

    private String remarks;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2Thrombosis() {
        type = Type.THROMBOSIS;
    }

    protected NoticeV2Thrombosis(Parcel in) {
        super(in);
        interval = in.readParcelable(DateInterval.class.getClassLoader());
        // Reads the location right after the interval, the order writeToParcel writes them.
        this.location = in.readParcelable(Location.class.getClassLoader());
        remarks = in.readString();
    }

    /**
     * Gives the copy new DateInterval and Location instances. Remarks is an immutable string and
     * is shared.
     */
    public NoticeV2Thrombosis(NoticeV2Thrombosis from) {
        type = from.type;
        if (from.interval != null) {
            interval = new DateInterval(from.interval);
        }
        if (from.location != null) {
            location = new Location(from.location);
        }
        remarks = from.remarks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateInterval getInterval() {
        return interval;
    }

    public Location getLocation() {
        return location;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setInterval(DateInterval interval) {
        this.interval = interval;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(interval, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeString(remarks);
    }

    /**
     * A place of thrombosis given as a LocationType and an optional free-text otherLocation.
     * Either value may be null.
     */
    public static class Location implements Parcelable {
        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        /**
         * Gson maps this field to the JSON key "_type" rather than "type".
         */
        @SerializedName("_type")
        private LocationType type;

        private String otherLocation;

        public Location() {
            super();
        }

        /**
         * Reads the type's ordinal first, where -1 means null, and then the free text, the order
         * writeToParcel writes them.
         */
        protected Location(Parcel in) {
            final int pIndex = in.readInt();
            type = pIndex == -1 ? null : LocationType.values()[pIndex];
            otherLocation = in.readString();
        }

        public Location(Location from) {
            this.type = from.type;
            this.otherLocation = from.otherLocation;
        }

        /**
         * Leaves otherLocation null, for when the type alone is enough.
         */
        public Location(LocationType type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getOtherLocation() {
            return otherLocation;
        }

        public LocationType getType() {
            return type;
        }

        public void setOtherLocation(String otherLocation) {
            this.otherLocation = otherLocation;
        }

        public void setType(LocationType type) {
            this.type = type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type == null ? -1 : type.ordinal());
            dest.writeString(otherLocation);
        }
    }

    /**
     * SerializedName sets the JSON text, for example DEEP_VENOUS is "DeepVenous". Location parcels
     * the ordinals, so the order of the constants must not change between writer and reader.
     */
    public enum LocationType {
        @SerializedName("Arm") ARM,
        @SerializedName("Leg") LEG,
        @SerializedName("Heart") HEART,
        @SerializedName("Cerebral") CEREBRAL,
        @SerializedName("TIA") TIA,
        @SerializedName("Lung") LUNG,
        @SerializedName("DeepVenous") DEEP_VENOUS,
        @SerializedName("Embolism") EMBOLISM
    }
}
