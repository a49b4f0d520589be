/*
 * Checks at most once a day whether a newer app version exists, and if so shows a dialog leading
 * to the store page. check asks the services for the version status, and showUpdateDialog picks
 * the title, message and buttons from the result. A major update can only be answered by going to
 * the store, while minor and patch updates also offer later and skip. The last check time and a
 * skipped version are kept in AppPreferences; only some outcomes record the check, so the others
 * ask again on the next call.
 */
package com.taltenor.apps.carexs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.VersionInfo;
import com.taltenor.apps.carexs.services.ResultCallback;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.Response;

public class VersionChecker {

    private static final String TAG = VersionChecker.class.getSimpleName();

    /**
     * Set only when an update dialog is built and stays null otherwise; dismiss checks for that.
     */
    private AlertDialog dialog;
    private final Context context;
    private VersionInfo latestVersion;

    public VersionChecker(Context context) {
        this.context = context;
    }

    public void check() {
        DateTime lastCheck = getLastCheck();
        // The last check is compared by calendar date in the default time zone, so a check late
        // one evening does not block one just after midnight.
        if (lastCheck != null && lastCheck.toLocalDate().equals(new LocalDate())) {
            // already checked today
            return;
        }

        String version;
        try {
            // Sends the versionName from the package info to the server as the current version.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "Failed to obtain current app version: " + e.getMessage());
            MainApplication.getInstance().showToast(R.string.error_operation_failed, true);
            return;
        }

        // On an error response the check time is not recorded, so the next call to check asks the
        // server again.
        MainApplication.getInstance().getServices().getAppVersionStatus(null, version, new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo response) {
                Log.i(TAG, "Version status: " + response.toString());
                String skipVersion = AppPreferences.getVersionSkip(context);
                // A skipped version must match the available version string exactly, so any later
                // version is offered again.
                if (skipVersion != null && skipVersion.equals(response.getAvailableVersion())) {
                    Log.d(TAG, "Skip version: " + skipVersion);
                    saveLastCheck(new DateTime());
                } else if (response.getStatus() != VersionInfo.UpdateStatus.ALPHA
                        && response.getStatus() != VersionInfo.UpdateStatus.THE_SAME) {
                    // Any status other than ALPHA or THE_SAME leads to the dialog. The check is
                    // not recorded here; the button the user chooses records it.
                    latestVersion = response;
                    showUpdateDialog();
                } else {
                    Log.d(TAG, "No new version available");
                    saveLastCheck(new DateTime());
                }
            }

            @Override
            public void onErrorResponse(Response response) {
                MainApplication.getInstance().showError(TAG, response);
            }
        });
    }

    private void saveLastCheck(DateTime dateTime) {
        AppPreferences.setVersionCheckMillis(context, dateTime.getMillis());
    }

    private DateTime getLastCheck() {
        long millis = AppPreferences.getVersionCheckMillis(context);
        // The default -1 from preferences, or any value not above zero, counts as never checked.
        return millis > 0 ? new DateTime(millis) : null;
    }

    /**
     * Only NEW_MAJOR, NEW_MINOR and NEW_PATCH get a dialog; any other status is logged and no
     * dialog is shown.
     */
    private void showUpdateDialog() {
        boolean testBuild = MainApplication.getInstance().isTestBuild();
        String title;
        String message;
        if (latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_MAJOR) {
            title = context.getString(R.string.version_change_major_title);
            message = context.getString(R.string.version_change_major_message);
        } else if (latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_MINOR) {
            title = context.getString(R.string.version_change_minor_title);
            message = context.getString(R.string.version_change_minor_message);
        } else if (latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_PATCH) {
            title = context.getString(R.string.version_change_patch_title);
            message = context.getString(R.string.version_change_patch_message);
        } else {
            Log.e(TAG, "No need to show update dialog");
            return;
        }
        // A test build says so in the message and lets the dialog be cancelled, for example with
        // the back key; a release build's dialog cannot be cancelled.
        if (testBuild) {
            message += "\n(It's a test build. This dialog can be cancelled.)";
        }

        UpdateDialogListener listener = new UpdateDialogListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.VersionCheck_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(context.getString(R.string.version_check_update_button), listener);
        // Later and skip buttons are added only for minor and patch updates, so a major update
        // offers the update button alone.
        if (latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_MINOR
                || latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_PATCH) {
            builder.setNeutralButton(context.getString(R.string.version_check_next_time_button), listener)
                    .setPositiveButton(context.getString(R.string.version_check_skip_button), listener);
        }
        dialog = builder.create();
        if (testBuild) {
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
        dialog.show();

        // The click handler is replaced after show() because getButton returns null until the
        // dialog has been shown. The new handler opens the store without closing the dialog, so a
        // major update stays on screen, and UpdateDialogListener's update branch never runs for
        // it.
        if (latestVersion.getStatus() == VersionInfo.UpdateStatus.NEW_MAJOR) {
            // replace the default button click handling (prevent dialog from closing)
            Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = context.getPackageName();
                    // Tries the Play Store app first, and falls back to the web store page when no
                    // activity can handle the market URI.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "Activity not found (Play Store not installed): " + e.getMessage());
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
        }

        // Looks up the framework's title divider by name; if the dialog has no such view, the
        // colour change is skipped.
        int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    /**
     * Does nothing if no dialog was ever built.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Receives the clicks of all three buttons of a minor or patch dialog. Each path that records
     * the check stops further prompts until the next day.
     */
    private class UpdateDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    String appPackageName = context.getPackageName();
                    Log.d(TAG, "Go to update page for " + appPackageName);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                        // The check is recorded only when the store app opened. After the web
                        // fallback it is not, so the dialog can appear again on the next check.
                        saveLastCheck(new DateTime());
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "Activity not found (Play Store not installed): " + e.getMessage());
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "Skip this version");
                    // With no available version string, nothing is stored, not even the check
                    // time, so the dialog can appear again on the next call.
                    if (latestVersion.getAvailableVersion() != null) {
                        saveLastCheck(new DateTime());
                        AppPreferences.setVersionSkip(context, latestVersion.getAvailableVersion());
                    }
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Log.d(TAG, "Cancel, do nothing");
                    // Later records today's check, so the dialog comes back on a later day unless
                    // that version is skipped.
                    saveLastCheck(new DateTime());
                    break;
            }
        }
    }
}
