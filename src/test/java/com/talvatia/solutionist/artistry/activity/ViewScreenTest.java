/*
 * Drives the View screen end to end in Robolectric against a CameraDevice started by DeviceRig. A
 * stored, activated device and three preference flags let MainActivity hand over to
 * TabletHomeActivity, whose connection must reach the Wi-Fi state and query the serial before
 * Home's menu opens ViewActivity. The test then takes one shot in each of the one, two and four
 * tile layouts, checks that each saved JPEG holds only one image, zooms a tile, draws a pen stroke
 * and saves the sheet. After each run, tearDown drops the shared camera and stops the device.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.TouchImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CameraDevice;

/** The View screen, opened from Home's menu, with live video and shots from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class ViewScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraDevice device;

    @After
    public void tearDown() {
        // dropCamera runs first and always; device is still null if the test failed before
        // startDevice returned, hence the check.
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /**
     * Counts exact matches of request among everything the device has received so far; shoot
     * compares this count before and after a press to see that a new stream has started.
     */
    private int count(String request) {
        int n = 0;
        for (String s : device.received()) if (s.equals(request)) n++;
        return n;
    }

    /** The device's camera button opens live video in the next empty tile; pressed again, it takes the shot. */
    private void shoot(final File images, final int shots) throws Exception {
        // The count is taken before the press, so a stream opened by an earlier shot cannot
        // satisfy the wait below.
        final int streams = count("GET /?action=stream");
        device.press("CB");
        assertTrue(await(() -> count("GET /?action=stream") == streams + 1, 5000));
        assertTrue(CameraData.getInstance().isPreviewVisible());
        // Lets the live video run for half a second before the second press, which is expected to
        // end the preview and write one more file.
        Thread.sleep(500);
        device.press("CB");
        // list() is null while the folder does not exist yet, so it is checked first; shots is the
        // running total of files, 1, 2 and then 3 across the three calls.
        assertTrue(await(() -> images.list() != null && images.list().length == shots, 5000));
        assertTrue(!CameraData.getInstance().isPreviewVisible());
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the last argument is the meta state, 0 for no
        // modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void liveVideoShotsInOneTwoAndFourTilesPenZoomAndSavedSheet() throws Exception {
        device = DeviceRig.startDevice(DeviceRig.SERIAL);
        // A skin device that was activated before: the app's start gives running type 0 for it.
        DeviceInfo activated = new DeviceInfo(DeviceRig.SERIAL, 1, 0, "ASL_0001");
        LitePreference.addDeviceInfo(app, activated);
        LitePreference.setCurrentDevice(app, activated);
        // These three flags are set so that MainActivity's next started activity can be taken as
        // the Home intent a few lines below.
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The running type is read right after MainActivity's setup, before the Home screen is
        // built.
        assertEquals(0, ConnectActivity.getRunningType(app));
        ActivityController<TabletHomeActivity> home = Robolectric.buildActivity(TabletHomeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Both must hold within 5 seconds: the shared connection state is Wi-Fi and the device has
        // received a serial query.
        assertTrue(await(() -> ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                && device.received().toString().contains("GET_VAR:SERIAL"), 5000));

        home.get().findViewById(R.id.main_menu_view).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped by hand, as it would be when covered, before ViewActivity is
        // built from the captured intent.
        home.pause().stop();
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, open).setup();
        // Runs the main-looper work posted during setup, then reports window focus to the activity
        // before any shot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        ViewActivity view = controller.get();

        // Shot files are counted in SKIN/Images under the View folder; each shoot call expects one
        // more.
        File images = new File(Define.VIEW_TAKEN_FOLDER, "SKIN/Images");
        shoot(images, 1);
        // Switching to two tiles keeps the first shot, so the next call expects two files in all;
        // the four-tile switch likewise expects three.
        view.findViewById(R.id.btn_viewer_2).performClick();
        shoot(images, 2);
        view.findViewById(R.id.btn_viewer_4).performClick();
        shoot(images, 3);
        // At least one snapshot request must have reached the device during the three shots.
        assertTrue(device.received().contains("GET /?action=snapshot"));
        // Each shot file is one JPEG: it ends at its first end-of-image marker, with no raw shot after it.
        for (File shot : images.listFiles()) {
            // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
            String saved = new String(Files.readAllBytes(shot.toPath()), "ISO-8859-1");
            // The first FF D9 pair must sit at the last two bytes; for a 1000-byte file, indexOf
            // must return 998.
            assertEquals(shot.getName(), saved.length() - 2, saved.indexOf("\u00ff\u00d9"));
        }

        // Zoom: the long press menu of a tile with a shot.
        view.findViewById(R.id.view_4_1).performLongClick();
        // Item 1 is the second entry of the long press menu; clicking it starts the zoom screen,
        // whose intent is read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent zoom = shadowOf(view).getNextStartedActivity();
        ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        // The zoom screen must have loaded an image into its TouchImageView.
        assertNotNull(((TouchImageView) zoomed.findViewById(R.id.zoom_image_view)).getDrawable());

        // Pen: a stroke over the tiles.
        view.findViewById(R.id.btn_penmode).performClick();
        // The stroke is sent straight to the gestures group as down, move and up, and one finished
        // stroke is expected to add exactly one child view.
        View strokes = view.findViewById(R.id.gestures_group);
        touch(strokes, MotionEvent.ACTION_DOWN, 40, 40);
        touch(strokes, MotionEvent.ACTION_MOVE, 200, 150);
        touch(strokes, MotionEvent.ACTION_UP, 200, 150);
        assertEquals(1, ((android.view.ViewGroup) strokes).getChildCount());

        // Saving must write exactly one sheet into SKIN/Snapshot, named for the four-tile layout,
        // and post notification id 500.
        view.findViewById(R.id.save).performClick();
        String[] sheets = new File(Define.VIEW_TAKEN_FOLDER, "SKIN/Snapshot").list();
        assertEquals(1, sheets.length);
        assertTrue(sheets[0], sheets[0].startsWith("SKINVIEW_Split4_"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(500));
    }
}
