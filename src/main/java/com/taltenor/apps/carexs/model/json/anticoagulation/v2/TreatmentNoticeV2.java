/*
 * Top-level container for a patient's treatment notices: a type tag, a history array, the patient
 * id, and an array of NoticeV2 that may include compound notices. Gson maps it through its field
 * names and SerializedName keys, and it is parcelled in the order type, history, patient id,
 * notices. getFlattenedNotices expands compound notices into their parts for callers that need one
 * flat list.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.anticoagulation.History;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreatmentNoticeV2 implements Parcelable {

    /**
     * The default type tag that the no-argument constructor assigns.
     */
    public static final String TYPE = "PortavitaNoticesFormV7.1.9";

    public static final Creator<TreatmentNoticeV2> CREATOR = new Creator<TreatmentNoticeV2>() {
        @Override
        public TreatmentNoticeV2 createFromParcel(Parcel in) {
            return new TreatmentNoticeV2(in);
        }

        @Override
        public TreatmentNoticeV2[] newArray(int size) {
            return new TreatmentNoticeV2[size];
        }
    };

    /**
     * Gson reads and writes these fields under the underscore-prefixed JSON keys.
     */
    @SerializedName("_type")
    protected String type;

    @SerializedName("_history")
    protected History[] history;

    private String patientId;

    /**
     * Parcelled with writeParcelableArray, which records each element's class, so a mix of
     * NoticeV2 subclasses reads back as the same subclasses.
     */
    private NoticeV2[] notices;

    public TreatmentNoticeV2() {
        type = TYPE;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected TreatmentNoticeV2(Parcel in) {
        this.type = in.readString();
        this.history = in.createTypedArray(History.CREATOR);
        this.patientId = in.readString();
        // the parcel returns a Parcelable[], which cannot be cast to NoticeV2[] directly
        final Parcelable[] parcelables = in.readParcelableArray(NoticeV2.class.getClassLoader());
        // Arrays.copyOf with NoticeV2[].class builds a correctly typed array of the same length,
        // and it throws ArrayStoreException if any element is not a NoticeV2.
        this.notices = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, NoticeV2[].class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the order of notices and replaces each CompoundNotice with its parts in their own
     * order, so [A, C(B1, B2), D] becomes [A, B1, B2, D]. Only one level is expanded: a part that
     * is itself compound is added as it is.
     */
    public NoticeV2[] getFlattenedNotices() {
        final List<NoticeV2> array = new ArrayList<>();
        for (final NoticeV2 n : getNotices()) {
            if (n instanceof CompoundNotice) {
                array.addAll(Arrays.asList(((CompoundNotice) n).getCompoundNotices()));
            } else {
                array.add(n);
            }
        }

        return array.toArray(new NoticeV2[array.size()]);
    }

    public History[] getHistory() {
        return history;
    }

    public NoticeV2[] getNotices() {
        return notices;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getType() {
        return type;
    }

    public void setHistory(History[] history) {
        this.history = history;
    }

    public void setNotices(NoticeV2[] notices) {
        this.notices = notices;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves out patientId and the notices when they are null, and puts each notice on its own
     * line.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("type='").append(type).append('\'');
        if (patientId != null) {
            sb.append(", patientId='").append(patientId).append('\'');
        }

        if (notices != null) {
            sb.append(", notices=[");
            for (final NoticeV2 n : notices) {
                sb.append('\n').append(n);
            }
            sb.append("\n]");
        }

        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the parcel constructor.
        dest.writeString(this.type);
        dest.writeTypedArray(this.history, flags);
        dest.writeString(this.patientId);
        dest.writeParcelableArray(this.notices, flags);
    }
}
