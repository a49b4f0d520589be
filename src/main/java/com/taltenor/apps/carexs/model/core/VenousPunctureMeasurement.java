/*
 * A reading of a venous puncture that holds only the given time and the "VenousPuncture" source
 * tag.
 */
package com.taltenor.apps.carexs.model.core;

import org.joda.time.DateTime;

public class VenousPunctureMeasurement extends Reading
{
    public VenousPunctureMeasurement(DateTime dateTime)
    {
        super();
        this.dateTime = dateTime;
        source = "VenousPuncture";
    }
}
