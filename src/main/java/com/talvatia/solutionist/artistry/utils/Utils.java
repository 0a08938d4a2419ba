package com.talvatia.solutionist.artistry.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.lib.image.SkinLevel;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define.ModeName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers shared by the screens: bitmaps, files, resources, dialogs and the camera.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** Progress bars use their vertical drawables. */
    public static final boolean USE_HORIZONTAL = false;

    /** Milliseconds startProgressTimer waits before it runs its runnable. */
    private static final long PROGRESS_TIMEOUT = 10000;

    /**
     * Image mode names in the order that images taken at the same time are listed, the order in
     * which DatabaseAdapter imports them.
     */
    private static final List<String> MODE_ORDER = Arrays.asList(ModeName.SEBUM_U, ModeName.SEBUM_T,
            ModeName.PORE, ModeName.MELANIN, ModeName.ACNE, ModeName.WRINKLE, ModeName.SENSITIVITY,
            ModeName.HAIR_LOSS_FRONT, ModeName.HAIR_LOSS_TEMPORAL, ModeName.SCALP_STATUS,
            ModeName.HAIR_DENSITY, ModeName.KERATIN_OF_SCALP, ModeName.EXPOSURE_OF_SCALP,
            ModeName.HAIR_THICKNESS, ModeName.HAIR_PORE_STATUS, ModeName.HAIR_CUTICLE);

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog sProgressDialog = null;
    private static Runnable sProgressTimeout = null;
    private static volatile boolean sWaitingCamResolution = false;
    private static long sLastTime = 0;

    private Utils() {
    }

    /** Nothing to do: the call only loads this class at the start. */
    public static void dummy() {
    }

    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFile(pathName, opts);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, id, opts);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        return BitmapFactory.decodeByteArray(data, offset, length, opts);
    }

    public static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /** JPEG bytes of bitmap at quality 100. */
    public static byte[] getBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /** Turns bitmap by degrees, then mirrors it left to right when mirror is set. */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** dp to pixels on this device. */
    public static float getPxFromDip(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getDisplayValue(SkinLevel level) {
        return level.GetDisplayValue();
    }

    /** The age group label, e.g. 30 gives the string Age30; an age without one gives the number. */
    public static String getAgeUnit(Context context, int age) {
        int id = context.getResources().getIdentifier("Age" + age, "string", context.getPackageName());
        return id == 0 ? String.valueOf(age) : context.getString(id);
    }

    /** Position of an image mode name in MODE_ORDER; unknown names sort last. */
    public static int getModeNameIndex(String modeName) {
        int index = MODE_ORDER.indexOf(modeName);
        return index < 0 ? MODE_ORDER.size() : index;
    }

    /** Animates the bar from its value to value. */
    public static void setProgress(ProgressBar bar, int value) {
        ObjectAnimator.ofInt(bar, "progress", value).setDuration(500).start();
    }

    /** Timing probe: logs the step and the milliseconds since the last step. */
    public static void setTime(int step) {
        long now = System.currentTimeMillis();
        Log.v("TIME", "step " + step + " : " + (sLastTime == 0 ? 0 : now - sLastTime) + " ms");
        sLastTime = now;
    }

    /** Copies in to out and closes both. */
    public static void fileCopy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Copies the file src over dst; a failure is logged. */
    public static void fileCopy(File src, File dst) {
        try {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dst);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            fileCopy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "fileCopy " + src + " -> " + dst, e);
        }
    }

    public static void fileCopy(String src, String dst) {
        fileCopy(new File(src), new File(dst));
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        fileCopy(is, bos);
        return bos.toByteArray();
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileAsString(String path) {
        try {
            return new String(getBytesFromInputStream(new FileInputStream(path)), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFileAsString " + path, e);
            return null;
        }
    }

    /** Writes text (UTF-8) to the file, appended or replacing it; a failure is logged. */
    public static void writeFileString(String path, String text, boolean append) {
        try {
            FileOutputStream fos = new FileOutputStream(path, append);
            try {
                fos.write(text.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeFileString " + path, e);
        }
    }

    /**
     * A file path for uri: a file uri's own path, else a copy of its content in the cache folder.
     */
    public static String getUriToPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + ".jpg");
        fileCopy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        return file.getPath();
    }

    public static InputStream getStreamFromResource(Context context, int resId) {
        return context.getResources().openRawResource(resId);
    }

    /** Opens the drawable, else the raw resource, of that name; null when there is none. */
    public static InputStream getStreamFromResourceName(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "raw", context.getPackageName());
        }
        return id == 0 ? null : res.openRawResource(id);
    }

    public static void showMessageDialog(Activity activity, String message) {
        showMessageDialog(activity, message, activity.getString(R.string.OK), null, null);
    }

    public static void showMessageDialog(Activity activity, String message, String button,
            DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, message, button, listener, null);
    }

    public static void showMessageDialog(Activity activity, String message, String button,
            DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(button, listener).setOnDismissListener(dismissListener).create());
    }

    public static void showYesNoDialog(Activity activity, String message, String yes, String no,
            DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).create());
    }

    public static void showSelectDialog(Activity activity, String[] items, DialogInterface.OnClickListener listener) {
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(activity).setItems(items, listener).create());
    }

    /** Shown when the camera is asked for while the device is not connected yet. */
    public static void showDisconnectDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.WebcamConnectionNeeded));
    }

    /** Closes the dialog that AramDialog holds, the one the show*Dialog members opened last. */
    public static void dismissDialog() {
        AramDialog.getInstance().setDialog(null);
    }

    public static void showProgressDialog(Activity activity, String message) {
        dismissProgressDialog();
        sProgressDialog = ProgressDialog.show(activity, null, message, true);
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            sProgressDialog = null;
        }
    }

    /**
     * Shows the waiting dialog; unless stopProgressTimer comes first, the dialog closes and
     * onTimeout runs on the main thread after PROGRESS_TIMEOUT.
     */
    public static void startProgressTimer(Activity activity, final Runnable onTimeout) {
        stopProgressTimer(activity);
        showProgressDialog(activity, activity.getString(R.string.Waiting));
        sProgressTimeout = new Runnable() {
            @Override
            public void run() {
                sProgressTimeout = null;
                dismissProgressDialog();
                onTimeout.run();
            }
        };
        sHandler.postDelayed(sProgressTimeout, PROGRESS_TIMEOUT);
    }

    /** Cancels a running progress timer and closes its dialog. */
    public static void stopProgressTimer(Activity activity) {
        if (sProgressTimeout != null) {
            sHandler.removeCallbacks(sProgressTimeout);
            sProgressTimeout = null;
            dismissProgressDialog();
        }
    }

    /** True while CameraData switches the device's LED mode and resolution. */
    public static boolean isNowWaitingCamResolution() {
        return sWaitingCamResolution;
    }

    public static void setNowWaitingCamResolution(boolean waiting) {
        sWaitingCamResolution = waiting;
    }

    /**
     * Uses the smallest preview size that holds the 480x640 window the screens crop, takes
     * pictures at that size where the camera offers it, and turns the preview to the screen.
     */
    public static Camera.Parameters setCameraParams(Activity activity, Camera camera, int cameraIndex) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = null;
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            if (s.width >= 480 && s.height >= 640 && (size == null || s.width * s.height < size.width * size.height)) {
                size = s;
            }
        }
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
            for (Camera.Size s : params.getSupportedPictureSizes()) {
                if (s.equals(size)) {
                    params.setPictureSize(s.width, s.height);
                }
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
        camera.setParameters(params);
        return params;
    }

    /**
     * A picture of the device camera as the preview shows it: scaled to the preview size, the
     * 480x640 window at the margins cut out, turned to 640x480 (the front camera mirrored) and
     * encoded as JPEG.
     */
    public static byte[] getNativeCameraMirror(Activity activity, byte[] data, int cameraIndex, int marginWidth, int marginHeight) {
        Bitmap bitmap = Bitmap.createScaledBitmap(decodeByteArray(data, 0, data.length),
                marginWidth * 2 + 480, marginHeight * 2 + 640, true);
        bitmap = Bitmap.createBitmap(bitmap, marginWidth, marginHeight, 480, 640);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        return getBitmapToByteArray(rotate(bitmap, front ? 270 : 90, front));
    }
}
