/*
 * Checks under Robolectric that five Parcelable types read back, through their CREATOR, the values
 * their writeToParcel wrote. Each object goes through roundTrip. roundTrip adds a marker int after
 * the object, so a creator that reads too few or too many bytes leaves the marker out of place and
 * the test fails.
 */
package com.google.android.gms.b;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CreatorsTest {

    /** Writes the object, then a marker, and reads both back through the creator. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // If the creator consumes fewer or more bytes than were written, the readInt below returns
        // something other than 4242.
        parcel.writeInt(4242);
        // Rewinds to the start for reading; without this the creator would begin reading after the
        // marker.
        parcel.setDataPosition(0);
        T read = (T) creator.createFromParcel(parcel);
        assertEquals(4242, parcel.readInt());
        parcel.recycle();
        return read;
    }

    @Test
    public void eachCreatorReadsBackWhatItsObjectWrote() {
        ab scopes = roundTrip(new ab(2, true, Arrays.asList(new Scope("email"), new Scope("profile"))), ab.CREATOR);
        assertEquals(2, scopes.a);
        assertEquals(true, scopes.b);
        assertEquals(Arrays.asList(new Scope("email"), new Scope("profile")), scopes.c);

        Account account = new Account("nurse@example.org", "com.example");
        af sign = roundTrip(new af(1, account, new Scope[]{new Scope("openid")}, null), af.CREATOR);
        assertEquals(account, sign.a());
        assertArrayEquals(new Scope[]{new Scope("openid")}, sign.b());
        assertNull(sign.c());

        am options = roundTrip(new am(1, 256), am.CREATOR);
        assertEquals(1, options.a);
        assertEquals(256, options.b);

        // Only the first value is compared for this object, but the marker check in roundTrip
        // still catches a read of the wrong length.
        ai internal = roundTrip(new ai(3, new com.google.android.gms.common.internal.d(5)), ai.CREATOR);
        assertEquals(3, internal.a);

        ak result = roundTrip(new ak(1, new com.google.android.gms.common.a_2(0), null), ak.CREATOR);
        assertEquals(true, result.a().b());
        assertNull(result.b());
    }
}
