/*
 * Drives a TabletHomeActivity against a CameraDevice on a local port, while the test holds extra
 * raw sockets that act as further tablets and reads the device's replies on each as lines. The
 * shows helper polls every dialog Robolectric has shown for a given message and records the match
 * in latest, so each button click afterwards acts on the dialog the previous shows call found. The
 * single test runs in a fixed order: a socket already holds the device and the home screen waits,
 * that socket gives the device up, a third socket is denied and a fourth is allowed. Each step is
 * checked both by the dialog shown and by the line the sockets receive.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraDevice;

/** One device serves one tablet; the other tablets are plain sockets on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class OtherTabletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started by the test, so it stays null if startDevice fails, which is why tearDown checks it.
     */
    private CameraDevice device;
    private TabletHomeActivity home;
    /**
     * Set only by shows; the clicks on the negative and positive buttons rely on it holding the
     * dialog that was just awaited.
     */
    private AlertDialog latest;

    @After
    public void tearDown() {
        // Runs even when an assertion failed midway, so the next test does not find a camera or
        // device left over.
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /**
     * The five-second read timeout makes a line the device never sends fail readLine with a
     * timeout instead of hanging the test.
     */
    private BufferedReader tablet(Socket socket) throws Exception {
        socket.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    /** Waits for a dialog with this message; it becomes the latest one. */
    private boolean shows(int message) throws InterruptedException {
        // The message string is resolved once, outside the polled lambda, so each poll only
        // compares text.
        final String text = home.getString(message);
        return await(() -> {
            // Scans every dialog shown so far, not only the newest, and the first match in list
            // order wins, so an older dialog with the same message can match.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && text.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                    latest = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        }, 3000);
    }

    @Test
    public void tabletWaitsIsGivenTheDeviceDeniesAndGivesItUp() throws Exception {
        device = DeviceRig.startDevice(DeviceRig.SERIAL);
        int port = device.ports()[0];
        Socket other = new Socket("127.0.0.1", port);
        BufferedReader fromDevice = tablet(other);
        // The app is not started yet, so this socket reaches the device before the home screen
        // does and receives this first line.
        assertEquals("FFFFFF", fromDevice.readLine());

        DeviceRig.pastFirstRun();
        // The activity that DeviceRig.next returns after MainActivity is cast to the tablet home
        // screen, so the cast fails if a different screen follows.
        home = (TabletHomeActivity) DeviceRig.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(shows(R.string.WaitConnectDifferentDevice));
        // The home screen's arrival shows up on the first socket as this second line.
        assertEquals("BBBBBB", fromDevice.readLine());

        // The other tablet gives the device up.
        other.getOutputStream().write("00000001,CONNECT_REQ".getBytes());
        // The expected ACK carries the same leading number as the request, and the reason line for
        // closing that session follows it.
        assertEquals("00000001,ACK", fromDevice.readLine());
        assertEquals("CLOSE_BY_CONNECT_REQ", fromDevice.readLine());
        assertTrue(shows(R.string.ConnectByOtherDeviceAllow));
        // The lambda scans every broadcast sent so far, so one sent earlier in the test would also
        // satisfy it.
        assertTrue(await(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("CONNECT_ALLOW_BY_OTHER_DEVICE".equals(i.getAction())) return true;
            }
            return false;
        }, 1000));

        // A third tablet asks; this one denies.
        BufferedReader third = tablet(new Socket("127.0.0.1", port));
        // While the home screen holds the device, a newly connecting socket gets this first line
        // instead of the FFFFFF the first socket got.
        assertEquals("AAAAAA", third.readLine());
        assertTrue(shows(R.string.OtherDeviceConnectTryMessage));
        latest.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so that work the click posted has run before the socket is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CLOSE_BY_DISCONNECT_REQ", third.readLine());

        // The test makes the device send this line itself, and the app must answer it with the
        // ConnectionDenied dialog.
        device.send("CCCCCC");
        assertTrue(shows(R.string.ConnectionDenied));

        // A fourth asks; this one allows and is let go.
        BufferedReader fourth = tablet(new Socket("127.0.0.1", port));
        assertEquals("AAAAAA", fourth.readLine());
        assertTrue(shows(R.string.OtherDeviceConnectTryMessage));
        // Allowing gives the device up, and the fourth socket then receives the same first line
        // the first socket got when it held the device.
        latest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FFFFFF", fourth.readLine());
        assertTrue(shows(R.string.DisconnectByOtherDevice));
        final ImageView icon = (ImageView) home.findViewById(R.id.main_menu_wifi);
        // The icon is checked by the drawable resource it was created from, which must be the
        // Wi-Fi off image once the device is gone.
        assertEquals(R.drawable.ic_wifi_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
