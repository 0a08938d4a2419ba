/*
 * Exercises pc.LiteCamera's Wi-Fi protocol against a CameraDevice from DeviceRig. Each test first
 * calls connect, which waits for the serial query and for the shared connection state to turn
 * Wi-Fi, and records every key event the camera reports into keys. The tests then check the press
 * and release of a key packet and its acknowledgement, a command held back until the device
 * acknowledges the one before, malformed key packets being ignored, and a foreign serial not being
 * stored. tearDown clears the camera and stops the device.
 */
package com.talvatia.solutionist.artistry.pc;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraDevice;

/** The protocol rules the connection jobs rest on, pc.LiteCamera against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiteCameraProtocolTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so that the listener's adds and the test's reads of size and contents do not
     * race; each entry is the key id and state joined by a space.
     */
    private final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
    private CameraDevice device;
    private LiteCamera camera;

    private void connect(String serial) throws Exception {
        // The connection state is shared by all cameras: startDevice drops one left from an earlier test.
        device = DeviceRig.startDevice(serial);
        camera = new LiteCamera(app);
        camera.setCameraListener(new KeyListener() {
            @Override
            public boolean onKey(KEY_ID id, KEY_STATE state) {
                // Returns the result of List.add, always true, to the camera.
                return keys.add(id + " " + state);
            }
        });
        // The device must first receive the serial query, then the state must reach Wi-Fi; either
        // wait fails the test once its timeout runs out.
        assertTrue(device.waitFor("GET_VAR:SERIAL", 5000));
        assertTrue(await(() -> ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 2000));
    }

    @After
    public void tearDown() {
        if (camera != null) camera.clear();
        if (device != null) device.stop();
    }

    @Test
    public void keyPacketGivesPressAndReleaseAndIsAcknowledged() throws Exception {
        connect(DeviceRig.SERIAL);
        device.press("CB");
        // One press yields exactly two events, down then up.
        assertTrue(await(() -> keys.size() == 2, 3000));
        assertEquals("[KEY_ID_MENU_CAMERA KEY_STATE_DOWN, KEY_ID_MENU_CAMERA KEY_STATE_UP]", keys.toString());
        // Each packet is acknowledged, numbered after the device's packets (1001, 1002).
        assertTrue(await(() -> acks() == 2, 2000));
    }

    private int acks() {
        int n = 0;
        // Compares as strings: "00001001,ACK" counts because it extends the bound, while
        // "00001000,ACK" sorts below it and does not.
        for (String sent : device.received()) if (sent.endsWith(",ACK") && sent.compareTo("00001001") > 0) n++;
        return n;
    }

    @Test
    public void queuedCommandWaitsForTheDevicesAck() throws Exception {
        connect(DeviceRig.SERIAL);
        // Waits until a current device has been stored before any command is sent.
        assertTrue(await(() -> LitePreference.getCurrentDevice(app) != null, 3000));
        // From here the device no longer acknowledges on its own, so the first GET_VAR goes out
        // but the second must wait for an ACK sent by hand.
        device.setAck(false);
        camera.doGetVar("poweroff_timer");
        assertTrue(device.waitFor("GET_VAR:poweroff_timer", 2000));
        camera.doGetVar("HAIR202_MAGCAL");
        // 800 ms with no second command shows that it is held back; the manual ACK below releases
        // it.
        assertFalse(device.waitFor("MAGCAL", 800));
        device.send("00000000,ACK");
        assertTrue(device.waitFor("GET_VAR:HAIR202_MAGCAL", 2000));
    }

    @Test
    public void keyPacketWithoutNumberOrSixFieldsIsRefused() throws Exception {
        connect(DeviceRig.SERIAL);
        // The first packet's number is not digits and the second has only five fields; neither may
        // produce key events or acknowledgements, so after the MU press only two events and two
        // ACKs are expected.
        device.send("ABCDEFGH,CB:1,AC:0,MU:0,MD:0,MS:0");
        device.send("00002000,CB:1,AC:0,MU:0,MD:0");
        // An empty line does not end the reading either.
        device.send("");
        device.press("MU");
        assertTrue(await(() -> keys.size() == 2, 3000));
        assertEquals("[KEY_ID_MENU_UP KEY_STATE_DOWN, KEY_ID_MENU_UP KEY_STATE_UP]", keys.toString());
        assertTrue(await(() -> acks() == 2, 2000));
        // Waits a little longer so that a late extra acknowledgement would show up in the count
        // below.
        Thread.sleep(300);
        assertEquals(2, acks());
    }

    @Test
    public void serialOfAnotherCompanyIsNotStored() throws Exception {
        // A serial other than DeviceRig.SERIAL: the app must broadcast
        // ACTION_OTHER_DEVICE_ATTACHED, store no current device and leave the device list empty.
        connect("A1DAAEFBC00001X");
        assertTrue(await(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("ACTION_OTHER_DEVICE_ATTACHED".equals(i.getAction())) return true;
            }
            return false;
        }, 3000));
        assertNull(LitePreference.getCurrentDevice(app));
        assertTrue(LitePreference.getDeviceInfoList(app).isEmpty());
    }
}
