/*
 * Checks that the app's default uncaught-exception handler writes crash_report.txt to the files
 * directory and hands the exception on to the handler installed before it. It also checks that
 * CrashReporter then offers the report by email through a chooser. crash invokes the handler
 * directly and reads the file back; send starts the email and unwraps the chooser's inner intent.
 */
package com.pelnenix.util;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import androidx.core.content.FileProvider;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.ApplicationDelegate;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls the handler directly instead of throwing, so the test thread keeps running after the
     * report is written.
     */
    private String crash(Throwable boom) throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertTrue(CrashReporter.getInstance().crashReportExists());
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
    }

    private Intent send() {
        CrashReporter.getInstance().sendCrashReportViaEmail();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(EXTRA_INTENT);
    }

    @Test
    public void uncaughtExceptionIsSavedThenSentByEmail() throws Exception {
        Throwable[] handedOn = {null};
        // Installed before onCreate so that the app's handler has this one to pass exceptions on
        // to, which records them instead of failing the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e); // previous handler: harmless
        ((ApplicationDelegate) app).onCreate();
        // The static cache outlives a single test in the JVM; clearing it makes FileProvider build
        // its roots again from this app.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's app
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // No event is selected yet, so the report has no event line.
        assertFalse(crash(new RuntimeException()).contains("CC Event Oid"));
        TestData.selectEvent("e1", "UTC", "", "", "", "", "");
        Throwable boom = new IllegalStateException("boom");
        String report = crash(boom);
        assertSame(boom, handedOn[0]);
        // The date is in UTC and the build sha is empty; (?s) lets the last .* run across the
        // stack trace's lines.
        assertTrue(report.matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC\nCC App Oid: appH9zvmSVC8C\n"
                + "CC Build Environment: development\nCC Build Sha: \nCC Release Version: 1.0.0\nCC Event Oid: e1\n(?s).*IllegalStateException: boom\n\tat .*"));

        Intent mail = send();
        // The attachment is a FileProvider content URI for the report file, not a file path.
        assertEquals("support@support.example|text/plain|Bearing crash report|The crash report of Bearing is attached.|content://com.pelnenix.appH9zvmSVC8C.file.provider/files/crash_report.txt",
                mail.getStringArrayExtra(EXTRA_EMAIL)[0] + "|" + mail.getType() + "|" + mail.getStringExtra(EXTRA_SUBJECT) + "|" + mail.getStringExtra(EXTRA_TEXT) + "|" + mail.getParcelableExtra(EXTRA_STREAM));

        // Once a user is logged in, the recipient becomes that user's address, as the next
        // assertion checks.
        TestData.logIn("u1", "admin@pelnenix.example", true);
        assertEquals("admin@pelnenix.example", send().getStringArrayExtra(EXTRA_EMAIL)[0]);
        // With activity checks on, starting an activity that no app resolves throws, so sending
        // falls back to the toast.
        shadowOf(app).checkActivities(true);
        CrashReporter.getInstance().sendCrashReportViaEmail();
        assertEquals("No email app is installed", ShadowToast.getTextOfLatestToast());
    }
}
