/*
 * A notice that adds a free-text remark to what NoticeV2 carries. The no-argument constructor
 * marks it GENERAL_REMARK; parcelling writes the superclass's fields first and the remark after
 * them, and the parcel constructor reads them back in that order.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

public class NoticeV2GeneralRemark extends NoticeV2 {
    public static final Creator<NoticeV2GeneralRemark> CREATOR = new Creator<NoticeV2GeneralRemark>() {
        @Override
        public NoticeV2GeneralRemark createFromParcel(Parcel in) {
            return new NoticeV2GeneralRemark(in);
        }

        @Override
        public NoticeV2GeneralRemark[] newArray(int size) {
            return new NoticeV2GeneralRemark[size];
        }
    };

    private String remark;

    public NoticeV2GeneralRemark() {
        // type is inherited from NoticeV2 and set here, so a notice built this way reports its own
        // type.
        type = Type.GENERAL_REMARK;
    }

    /**
     * Private, so it is reached only through CREATOR. The read order matches writeToParcel.
     */
    private NoticeV2GeneralRemark(Parcel in) {
        // The parent's fields come first in the parcel, so super(in) has to run before the remark
        // is read.
        super(in);
        remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields first, remark last; the parcel constructor relies on this order.
        super.writeToParcel(dest, flags);
        dest.writeString(remark);
    }
}
