/*
 * Tests the app's update flow end to end: the version check and its prompt, the download and
 * installer launch, and the install report. Before each test, a temporary folder holds an APK file
 * and, through serve, a version.properties file. A local server on that folder answers the app,
 * which reaches it through the JVM's http proxy properties; tearDown clears the properties and
 * stops the server. launch starts the splash screen, waits until a started check has finished, and
 * follows the splash into MainActivity. The tests read the server's recorded requests and install
 * reports, and the "version" preferences.
 */
package quaterix.growth;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

import quaterix.growth.server.UpdateServerStandIn;
import quaterix.growth.succulent.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check, download and install report, against the update server stand-in: the JVM's
 * http proxy points at it, so the app's own server address is never called.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    /**
     * The folder name under the server root and the file prefix, so the served paths are
     * /APP/version.properties and /APP/APP.apk.
     */
    private static final String APP = "SucculentGrowth";
    /**
     * The address the download request must use; confirmDownloadsAndOpensInstaller compares it
     * with the request's Uri.
     */
    private static final String APK_URL = "https://www.apphost.example/SucculentGrowth/SucculentGrowth.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServerStandIn server;
    private AutoUpdateApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = (AutoUpdateApplication) RuntimeEnvironment.getApplication();
        // These preferences hold checkTime, downloadId and versionCode, which the tests read and
        // edit.
        prefs = app.getSharedPreferences("version", Context.MODE_PRIVATE);
        File appFolder = folder.newFolder(APP);
        // The download test later copies these four bytes to the download destination; only the
        // file's presence and content matter.
        Files.write(new File(appFolder, APP + ".apk").toPath(), new byte[] {'P', 'K', 3, 4});
        server = new UpdateServerStandIn(folder.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain http requests go through this proxy whatever their host. https is governed by
        // separate properties, so it is not routed here.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM are not routed to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void checkPromptsForNewerVersionOncePerDay() throws Exception {
        // Version 2 is newer than the app's own version 1, which installReportPostedOncePerVersion
        // sees recorded.
        serve(2);
        ActivityController<MainActivity> main = launch(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2.0 is available", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Bigger pots", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // Started again within a day: no check. A day later, with the same versionCode: no dialog.
        main.pause().stop().destroy();
        // launch(false) does not wait for a check; the request count at the end shows that this
        // launch made none.
        main = launch(false);
        main.pause().stop().destroy();
        // Moves the last check time back by one day plus 1 ms, so the next launch sees more than a
        // day has passed.
        prefs.edit().putLong("checkTime", prefs.getLong("checkTime", 0) - 86400001L).commit();
        // The same version as the installed one, so the check finds nothing to offer.
        serve(1);
        launch(true);
        // Two fetches: from the first and third launches.
        assertEquals(2, Collections.frequency(server.requests, "GET /" + APP + "/version.properties"));
        // Only the dialog from the first launch was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void confirmDownloadsAndOpensInstaller() throws Exception {
        serve(2);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // An earlier download is enqueued and stored as the current one. The assertion below shows
        // that confirming removes it before enqueuing the new download.
        long earlier = dm.enqueue(new DownloadManager.Request(Uri.parse(APK_URL)));
        prefs.edit().putLong("downloadId", earlier).commit();
        launch(true);
        ((ItemListDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        assertEquals(app.getString(R.string.update_downloading), ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // A null request means the earlier download is gone from the download manager.
        assertNull(shadowDm.getRequest(earlier));
        // The new download's id replaces the earlier one under the same key.
        long id = prefs.getLong("downloadId", -1);
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());

        // The download, as DownloadManager does it (over https, which the stand-in does not
        // serve), then its broadcast.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination's folders may not exist yet in the test's file system.
        apk.getParentFile().mkdirs();
        Files.copy(new File(folder.getRoot(), APP + "/" + APP + ".apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The download is marked successful before the broadcast, and the broadcast carries the id
        // the app stored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the app's receiver for the broadcast, which starts the installer.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the download manager's Uri for the file and the APK MIME type.
        assertEquals(dm.getUriForDownloadedFile(id), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installReportPostedOncePerVersion() throws Exception {
        // An IMEI is set as well, so the next assertion shows the identifier is taken from the
        // Android ID instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The report's token is made from the Android ID, not from the phone's IMEI.
        assertEquals("9774d56d682e549c", app.getDeviceIdentifier());
        serve(1);
        ActivityController<MainActivity> main = launch(true);
        // Even with no newer version, the first check posts one report for the installed version.
        assertEquals(1, server.installReports.size());
        Map<String, String> form = server.installReports.get(0);
        assertEquals(APP + "_1_0.apk", form.get("filename"));
        assertEquals(Build.MODEL, form.get("device"));
        assertEquals("Android " + Build.VERSION.RELEASE, form.get("os"));
        assertFalse(form.get("appId").isEmpty());
        // The reported version is stored here; this is what keeps the second launch from reporting
        // again.
        assertEquals(1, prefs.getInt("versionCode", -1));

        // A day later the check runs again, but this version is reported already.
        main.pause().stop().destroy();
        prefs.edit().putLong("checkTime", prefs.getLong("checkTime", 0) - 86400001L).commit();
        launch(true);
        assertEquals(2, Collections.frequency(server.requests, "GET /" + APP + "/version.properties"));
        // Still one report after the second check.
        assertEquals(1, server.installReports.size());
    }

    /**
     * Writes the file the server returns: versionName supplies the dialog title's "2.0", and
     * whatsNew supplies its message.
     */
    private void serve(int versionCode) throws Exception {
        Files.write(new File(folder.getRoot(), APP + "/version.properties").toPath(),
                ("versionCode=" + versionCode + "\nversionName=" + versionCode + ".0\nwhatsNew=Bigger pots\n").getBytes("utf-8"));
    }

    /**
     * Starts the app as the launcher does; when a check is expected, waits for its thread to end
     * and runs what it posted. Then follows the splash into MainActivity.
     */
    private ActivityController<MainActivity> launch(boolean checks) throws Exception {
        // The request count before this launch lets the wait below detect the new check's request.
        int before = server.requests.size();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        // Waits until a new request has arrived and no thread is still running the check, polling
        // every 10 ms and failing after 30 s.
        while (checks && (server.requests.size() == before || checkRunning())) {
            if (System.currentTimeMillis() > deadline)
                fail("update check did not finish");
            Thread.sleep(10);
        }
        // Runs what the check posted to the main thread, such as the update dialog.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds MainActivity from the intent the splash started.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static boolean checkRunning() {
        // Scans every live thread's stack for a CheckUpdateRunnable frame; one match anywhere
        // means a check is still running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(CheckUpdateRunnable.class.getName()))
                    return true;
        return false;
    }
}
