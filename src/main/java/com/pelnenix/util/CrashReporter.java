/*
 * Writes one crash report file in the app's internal files directory and later offers it for
 * sending through an email chooser. saveCrashReportToFile replaces any earlier report with header
 * lines about the build and the selected event, then the stack trace. crashReportExists and
 * sendCrashReportViaEmail use the same fixed path from getCrashFile. Recipient, subject and body
 * come from protected methods that subclasses may override.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CrashReporter {

    private static CrashReporter instance = null;

    /**
     * Retrieves a CrashReporter instance.
     *
     * @return the instance
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void saveCrashReportToFile(Throwable throwable) {
        // Time is formatted in UTC, and the z pattern appends the zone name.
        SimpleDateFormat crashDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        crashDateFormat.setTimeZone(utc);

        String crashDate = "CC App Crash Date: " + crashDateFormat.format(Calendar.getInstance(utc).getTime());
        String oid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String buildEnvironment = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        String buildSha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        String releaseVersion = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);

        // Built even when no event is selected, but written only when the oid is non-empty.
        String eventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        File crashFile = getCrashFile();
        // Deleting first means only the most recent crash is kept.
        if (crashFile.exists()) {
            crashFile.delete();
        }

        // Creates any missing parent folders so that creating the file does not fail on a missing
        // directory.
        if (crashFile.getParentFile() != null) {
            if (!crashFile.getParentFile().exists()) {
                crashFile.getParentFile().mkdirs();
            }
        }

        // Only creating or opening the file can raise IOException here, since PrintWriter hides
        // later write errors; such a failure leaves no report or an empty one.
        try {
            crashFile.createNewFile();
            PrintWriter crashWriter = new PrintWriter(crashFile);
            crashWriter.println(crashDate);
            crashWriter.println(oid);
            crashWriter.println(buildEnvironment);
            crashWriter.println(buildSha);
            crashWriter.println(releaseVersion);
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                crashWriter.println(eventOid);
            }
            // println adds a line separator after the two newlines, leaving blank lines between
            // the header and the stack trace.
            crashWriter.println("\n\n");
            throwable.printStackTrace(crashWriter);
            crashWriter.close();
        } catch (IOException ioException) {
            // Ignored
        }
    }

    public boolean crashReportExists() {
        // True whenever the fixed report file is present; after a save, it holds the latest crash.
        return getCrashFile().exists();
    }

    @NonNull
    private File getCrashFile() {
        // This single fixed path is shared by saving, checking and sending.
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in one.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailRecipient()});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        // NEW_TASK is needed because the application context is not an Activity; the read grant
        // lets the chosen app open the attached content URI.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File file = getCrashFile();
        if (file.exists()) {
            // The authority must match a FileProvider declared with a path covering the files
            // directory, or getUriForFile throws IllegalArgumentException. Without a saved file,
            // the email goes out with no attachment.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    "com.pelnenix.appH9zvmSVC8C.file.provider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        try {
            // The chooser is a new Intent, so it needs NEW_TASK again; if no app can handle it, a
            // toast is shown instead.
            context.startActivity(
                    Intent.createChooser(sendIntent, context.getString(R.string.universal_action_chooser))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anyone who is not an app-level admin gets the fixed support address below.
     */
    protected String getEmailRecipient() {
        // Only use the user's email if they are admin at application level.
        if (User.getInstance().isAdminAtAppLevel()) {
            return User.getInstance().getDisplayEmail();
        }

        return "support@support.example";
    }

    protected String getCrashReportEmailSubject() {
        // The app display name is filled into the subject format resource; the body below works
        // the same way.
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }
}
