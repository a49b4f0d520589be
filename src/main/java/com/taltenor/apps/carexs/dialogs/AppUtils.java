/*
 * Static helpers for activity and package facts: the smaller screen side in density-independent
 * pixels, Dutch country names sorted into a list, a check of the permissions the package declares,
 * and a log of build details.
 */
package com.taltenor.apps.carexs.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Divides both pixel sizes by the density and returns the smaller, so orientation does not
     * matter: 1080 by 1920 pixels at density 3 gives 360 by 640 and returns 360.
     */
    public static float getSmallestWidthDp(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
        return Math.min(widthDp, heightDp);
    }

    public static ArrayList<String> getCountryNames() {
        ArrayList<String> countryNames = new ArrayList<>();

        for (String isoCountryCode : Locale.getISOCountries()) {
            // Each ISO code becomes a country-only locale whose name is rendered in Dutch; the
            // sort is plain String order, which is case-sensitive.
            countryNames.add(new Locale("", isoCountryCode).getDisplayName(new Locale("nl", "NL")));
        }
        Collections.sort(countryNames);

        return countryNames;
    }

    /**
     * Looks only at the permissions the manifest requests, not whether they were granted; returns
     * false if none are listed and throws if the package lookup fails.
     */
    public static boolean hasPermission(Context context, String permission) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if ((info != null) && (info.requestedPermissions != null)) {
            for (String p : info.requestedPermissions) {
                if (p.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void logDeviceInfo() {
        Log.i(TAG, "Version.SDK_INT: " + Build.VERSION.SDK_INT);
        Log.i(TAG, "Version.MODEL: " + Build.MODEL);
        Log.i(TAG, "Version.DEVICE: " + Build.DEVICE);
        Log.i(TAG, "Version.DISPLAY: " + Build.DISPLAY);
    }
}
