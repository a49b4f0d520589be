// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.common.api;

import com.google.android.gms.b.av;

import java.util.Map;

/**
 * Stand-in for Play Services' AvailabilityException: some of the APIs whose results are given
 * were not available.
 */
public class i extends Exception {

    public i(Map<av<?>, com.google.android.gms.common.a_2> results) {
        super(failed(results) + " of " + results.size() + " APIs are not available");
    }

    private static int failed(Map<av<?>, com.google.android.gms.common.a_2> results) {
        int count = 0;
        for (com.google.android.gms.common.a_2 result : results.values()) {
            if (!result.b()) {
                count++;
            }
        }
        return count;
    }
}
