/*
 * A notice with no fields of its own beyond the type given to its constructor, so one class serves
 * several notice types. It inherits NoticeV2's writeToParcel, and its parcel constructor only
 * calls super.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

public class NoticeV2No extends NoticeV2 {

    public static final Creator<NoticeV2No> CREATOR = new Creator<NoticeV2No>() {
        @Override
        public NoticeV2No createFromParcel(Parcel in) {
            return new NoticeV2No(in);
        }

        @Override
        public NoticeV2No[] newArray(int size) {
            return new NoticeV2No[size];
        }
    };

    protected NoticeV2No(Parcel in) {
        super(in);
    }

    /**
     * Unlike the other notice classes, the caller supplies the type instead of the constructor
     * fixing it.
     */
    public NoticeV2No(final Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NoticeV2No {");
        sb.append("type='").append(getType()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
