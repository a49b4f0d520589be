/*
 * Ways an interval's two bounds are treated; Gson reads and writes each constant by the name in
 * its SerializedName annotation.
 */
package com.taltenor.apps.carexs.model.json;

import com.google.gson.annotations.SerializedName;

public enum IntervalType  {


    @SerializedName("ClosedToOpen")
    CLOSED_TO_OPEN("ClosedToOpen"),

    @SerializedName("ClosedToClosed")
    CLOSED_TO_CLOSED("ClosedToClosed"),

    @SerializedName("ClosedToOptOpen")
    CLOSED_TO_OPT_OPEN("ClosedToOptOpen"),

    @SerializedName("ClosedToOptClosed")
    CLOSED_TO_OPT_CLOSED("ClosedToOptClosed"),

    @SerializedName("OptClosedToOptClosed")
    OPT_CLOSED_TO_OPT_CLOSED("OptClosedToOptClosed");

    IntervalType(final String value) {
    }

}
