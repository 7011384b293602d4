/*
 * Exercises the app-update flow. setUp has the server offer version 86 with a description, and the
 * tests then press the update dialog's buttons. They follow the download and its progress dialog
 * to the hand-off of the downloaded APK to the installer. Other tests drive DownloadClient
 * directly with a request whose listener appends to results, checking the failed, cancelled and
 * cleared outcomes. The cancel cases use a local HttpServer that stalls mid-body. The click helper
 * waits on the main looper through Host.until until the dialog has closed.
 */
package com.ixsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galratix.ixsanix.en.legeclo.R;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.app.IxsanixSplashActivity;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.download.DownloadClient;
import com.ixsanix.game.sdk.download.DownloadRequest;
import com.ixsanix.game.sdk.util.IxsanixUtil;
import com.ixsanix.test.Host;
import com.ixsanix.unity.UnityPlayerProxyActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends Host {
    /**
     * Listener outcomes in arrival order; tests compare its toString, so "[cancel]" means one
     * onCancel and "[]" means no callback fired.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // A version code above the app's own 85, which UnityTest reads from the settings, makes
        // each launch offer an update.
        server.versionCode = 86;
        server.versionDescription = "New stages";
    }

    /**
     * Builds a download request for the URL whose listener adds one word to results per callback.
     */
    private DownloadRequest request(String url) {
        DownloadRequest request = new DownloadRequest();
        request.setUrl(url);
        request.setListener(new DownloadRequest.DownloadRequestListener() {
            @Override
            public void onCancel(DownloadRequest request) {
                results.add("cancel");
            }

            @Override
            public void onFailed(DownloadRequest request) {
                results.add("failed");
            }

            @Override
            public void onSuccess(DownloadRequest request) {
                results.add("success");
            }
        });
        return request;
    }

    private static void click(AlertDialog dialog, int button) {
        // The click's effects can run through the main looper, so the helper keeps the looper
        // going until the dialog no longer shows.
        dialog.getButton(button).performClick();
        until(() -> !dialog.isShowing());
    }

    /**
     * Checks that the next started activity is an ACTION_VIEW of the APK MIME type on a content
     * URI, with read permission granted. The URI's last segment must be the file name. The
     * downloaded file in the output directory must be 65,536 bytes long.
     */
    private static void assertInstallerFor(String fileName) {
        Intent installer = next();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(fileName, installer.getData().getLastPathSegment());
        assertEquals(64 * 1024, new File(IxsanixUtil.getOutputFileDirectory(), fileName).length());
    }

    @Test
    public void optionalUpdateLaterContinuesAndTheTickedBoxHidesTheNextDialog() {
        IxsanixSplashActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New stages", ((TextView) dialog.findViewById(R.id.update_dialog_description)).getText().toString());
        CheckBox box = dialog.findViewById(R.id.update_dialog_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the box before choosing the negative button should keep the optional update
        // dialog from appearing on the next start.
        box.setChecked(true);
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertEquals(UnityPlayerProxyActivity.class.getName(), next().getComponent().getClassName());

        assertTrue(launch().isFinishing());
        // The latest dialog is still the first one, so the second launch created no new dialog and
        // went straight to the proxy.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(UnityPlayerProxyActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoBoxAndFinishStartsNoGame() {
        // A forced update hides the checkbox and labels the negative button update_finish, which
        // closes the splash instead of continuing.
        server.forceUpdate = true;
        IxsanixSplashActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_dialog_checkbox).getVisibility());
        assertEquals(splash.getString(R.string.update_finish), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // No activity was started, so the game never opens.
        assertNull(next());
    }

    @Test
    public void updateAtStartDownloadsWithProgressThenOpensTheInstaller() {
        IxsanixSplashActivity splash = launch();
        // The positive button starts the download under a ProgressDialog, which must be closed by
        // the time the splash finishes.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        until(splash::isFinishing);
        assertFalse(progress.isShowing());
        // The file is named after the offered version code: app-86.apk.
        assertInstallerFor("app-86.apk");
    }

    @Test
    public void utilUpdateDialogDownloadsOpensTheInstallerAndFinishes() throws Exception {
        // Without the splash, the endpoints are set up by hand before showUpdateDialog runs. A
        // plain Activity hosts the dialog and must finish after the installer starts.
        IxsanixSdkCore.initializeEndpoints(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IxsanixUtil.showUpdateDialog(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        until(activity::isFinishing);
        assertInstallerFor("app-86.apk");
    }

    @Test
    public void downloadOfAnUnreachableUrlFails() {
        // With the server stopped, the connection fails and only onFailed fires.
        server.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadClient.getInstance().startDownload(activity, request(IxsanixSdk.getApiEndpoint() + "/app-86.apk"));
        // Runs the main looper until the listener has reported at least once.
        until(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());
    }

    @Test
    public void cancelledDownloadReportsCancelAndLeavesNoFile() throws Exception {
        // Cancelling with the dialog's negative button reports onCancel once.
        assertEquals("[cancel]", cancelSlowDownload(true));
    }

    @Test
    public void clearedDownloadClosesItsDialogAndLeavesNoFile() throws Exception {
        // clearTask ends the download with no listener callback, hence the empty list.
        assertEquals("[]", cancelSlowDownload(false));
    }

    /** Cancels a download that is under way, by its dialog's button or by clearTask; returns what the request heard. */
    private String cancelSlowDownload(boolean button) throws Exception {
        // Holds the handler after the first half of the body, so the download is still under way
        // when the test cancels it.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            // Declares 8,192 bytes but sends 4,096 and flushes them, so the client gets a partial
            // body and the file becomes non-empty.
            exchange.sendResponseHeaders(200, 2 * 4096);
            OutputStream os = exchange.getResponseBody();
            os.write(new byte[4096]);
            os.flush();
            try {
                // Once released, the handler sends the rest; if the client has already hung up,
                // the write fails and the exchange is closed instead.
                release.await();
                os.write(new byte[4096]);
                os.close();
            } catch (Exception e) {
                exchange.close();
            }
        });
        slow.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The server was bound to port 0, so the free port it got is read back to build the
            // URL.
            DownloadRequest request = request("http://127.0.0.1:" + slow.getAddress().getPort() + "/app-87.apk");
            DownloadClient.getInstance().startDownload(activity, request);
            // A non-empty partial file proves the first block arrived, so the cancel that follows
            // hits a download in progress.
            until(() -> request.getFilePath() != null && new File(request.getFilePath()).length() > 0);
            AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
            if (button) {
                click(progress, AlertDialog.BUTTON_NEGATIVE);
            } else {
                DownloadClient.getInstance().clearTask();
            }
            // Releasing after the cancel lets the handler end whether or not the client is still
            // reading.
            release.countDown();
            // Both paths must delete the partial file and close the progress dialog.
            until(() -> !new File(request.getFilePath()).exists() && !progress.isShowing());
            return results.toString();
        } finally {
            // stop(0) shuts the server at once, also when an assertion above has failed.
            slow.stop(0);
        }
    }
}
