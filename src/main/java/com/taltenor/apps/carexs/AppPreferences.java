/*
 * Reads and writes the app's settings as key-value pairs in the private shared preferences file
 * "CareXSPreferences". These cover the login tokens, the PIN and auth count, the version-check
 * time, the skipped version and the chosen test server index. Each setter opens an editor, changes
 * its keys and calls apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after sees the new value. Each getter returns a fixed
 * default when its key is absent.
 */
package com.taltenor.apps.carexs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static String getAccessToken(Context ctx) {
        return ctx.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getString("access_token", null);
    }

    public static void setAuthCount(Context context, int authCount) {
        SharedPreferences.Editor authCountEditor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        authCountEditor.putInt("auth_count", authCount);
        authCountEditor.apply();
    }

    static void setVersionCheckMillis(Context context, long lastCheck) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("version_last_check_millis", lastCheck);
        editor.apply();
    }

    static void setVersionSkip(Context context, String versionToSkip) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("version_skip_string", versionToSkip);
        editor.apply();
    }

    /**
     * Both tokens are written in one apply. A null refresh token removes any stored one, so no old
     * refresh token stays beside the new access token.
     */
    public static void saveTokens(Context context, String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", accessToken);
        if (refreshToken != null) {
            editor.putString("refresh_token", refreshToken);
        } else {
            editor.remove("refresh_token");
        }
        editor.apply();
    }

    /**
     * Removes both tokens together. Other keys, such as the PIN and the auth count, are left as
     * they are.
     */
    public static void clearTokens(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.apply();
    }

    static void setServerIndex(Context context, int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("server_address_index", index);
        editor.apply();
    }

    public static void setAuthPin(Context context, String pin) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("auth_pin", pin);
        editor.apply();
    }

    /**
     * Returns -1 when no check has been stored yet. VersionChecker treats any value not above zero
     * as never checked.
     */
    static long getVersionCheckMillis(Context context) {
        return context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getLong("version_last_check_millis", -1);
    }

    static String getVersionSkip(Context context) {
        return context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getString("version_skip_string", null);
    }

    public static String getAuthPin(Context context) {
        return context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getString("auth_pin", null);
    }


    /**
     * Returns 0 when no count has been stored.
     */
    public static int getAuthCount(Context context) {
        return context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getInt("auth_count", 0);
    }

    /**
     * Returns 0, the first test server entry, when no index has been stored.
     */
    static int getServerIndex(Context context) {
        return context.getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE)
                .getInt("server_address_index", 0);
    }
}
