/*
 * Exercises the settings screen's database export and import end to end under Robolectric.
 * Customers, their skin and hair diagnoses and their image files are written through the app's db
 * classes and exported under a chosen name. The database and the customer image folders are then
 * deleted, and the backup is imported back as the file picker would return it: a content URI
 * served by PickerProvider. The @Before registers that provider under the authority "picker",
 * which is what importFile builds its URI on. Exports land in appDir, and the tests look for the
 * backup files there.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static com.talvatia.solutionist.artistry.DeviceRig.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.db.DataBaseHelper;
import com.talvatia.solutionist.artistry.db.DatabaseAdapter;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.FileManager;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings' database export and import, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class DatabaseBackupTest {
    /**
     * Name of a diagnosis-day folder under a customer's image folder. It also prefixes the
     * ImagePath and Result_Ext values in the diagnosis JSON, so restored images are found at the
     * same relative path.
     */
    private static final String DAY = "20240102_030405";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where exports are written: "<name>.db", or numbered "<name>_N.db" files when the export is
     * split.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist");

    /**
     * The system file picker's documents provider: content://picker/document/<document id>, the id
     * being "picked:" and the file path; it gives the name and size of the file but no file path
     * (no DATA column).
     */
    public static class PickerProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the projection asks for, the cursor holds one row with only the display
            // name and the size. A reader with no DATA column reaches the bytes through openFile.
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            cursor.addRow(new Object[] { file.getName(), file.length() });
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, so the picked file cannot be changed through this provider.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        private static File file(Uri uri) {
            // appendPath encodes the slashes of the path into one segment, and getLastPathSegment
            // decodes them back. For example, "picked:/x/backup.db" gives /x/backup.db.
            return new File(uri.getLastPathSegment().substring("picked:".length()));
        }

        @Override
        public String getType(Uri uri) {
            // Same MIME type for every URI.
            return "application/octet-stream";
        }

        /**
         * insert, delete and update change nothing, so documents here are read-only.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void startedBefore() {
        DeviceRig.pastFirstRun();
        DeviceRig.storeCertified("Korea");
        // Authority "picker" must match the one importFile puts in its result URI.
        Robolectric.setupContentProvider(PickerProvider.class, "picker");
    }

    @After
    public void tearDown() {
        DeviceRig.dropCamera();
    }

    /**
     * A customer with a profile picture and skin diagnoses with their images, entered through the
     * app's db classes as the customer and diagnosis screens do.
     */
    private int addCustomer(String first, int diagnoses) throws Exception {
        // The profile picture's bytes are the first name, so after import the restored file can be
        // compared with the name.
        File profile = new File(Define.USER_THUMBNAIL_DIR, first + ".jpg");
        profile.getParentFile().mkdirs();
        Files.write(profile.toPath(), first.getBytes());
        // addUser returns a long row id; it is cast to int to build the image folder path.
        int id = (int) DBHelper.addUser(app, profile.getPath(), first, "Lee", first + " Lee", 30, 1, "", "", 0, "", 0, "2024-01-02 03:04:05");
        File day = new File(Define.USER_IMAGE_DIR + id, DAY);
        day.mkdirs();
        Files.write(new File(day, "Pore.jpg").toPath(), ("pore of " + first).getBytes());
        Files.write(new File(day, "Pore_diag.jpg").toPath(), ("found in " + first).getBytes());
        // The Pore result is ten times the first name's length: 30 for a three-letter name, 40 for
        // a four-letter one. This lets each customer's rows be told apart after import.
        JSONArray data = new JSONArray("[{\"Name\":\"Hydration\",\"Result\":40},{\"Name\":\"Pore\",\"Result\":" + first.length() * 10
                + ",\"ImagePath\":\"" + DAY + "/Pore.jpg\",\"Result_Ext\":\"" + DAY + "/Pore_diag.jpg\"}]");
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        // Every diagnosis gets the same data and date; only the count differs.
        for (int i = 0; i < diagnoses; i++) db.addSkinDiagnosis(id, data, "2024-01-02 03:04:05");
        db.close();
        return id;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the dialog with this message. */
    private static boolean shown(Activity activity, int message) throws Exception {
        // Polls for up to 10 s until the latest dialog's message equals the string resource; it
        // returns false on timeout.
        return await(() -> dialog() != null && activity.getString(message).equals(String.valueOf(shadowOf(dialog()).getMessage())), 10000);
    }

    /** Settings ▸ General ▸ Export under this name. */
    private SettingActivity export(String name) throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_general).performClick();
        settings.findViewById(R.id.setting_export_db).performClick();
        ((EditText) dialog().findViewById(R.id.export_filename)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the export started by the button click runs before the
        // completion dialog is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(settings, R.string.ExportCompleteMessage));
        return settings;
    }

    /** Settings ▸ General ▸ Import of this file, as the system file picker returns it (a content URI). */
    private SettingActivity importFile(File file) throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_general).performClick();
        settings.findViewById(R.id.setting_import_db).performClick();
        // The picker intent is never run; only its request is needed so a result can be delivered
        // for it.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Clears earlier dialogs so shown() cannot match a dialog left from a previous step.
        ShadowAlertDialog.reset();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(new Uri.Builder().scheme("content").authority("picker")
                .appendPath("document").appendPath("picked:" + file.getPath()).build()));
        return settings;
    }

    @Test
    public void exportedCustomersComeBackInAFreshApp() throws Exception {
        int kim = addCustomer("Kim", 1);
        addCustomer("Park", 2);
        // Kim's hair2 diagnosis with a hair-loss result of no compare type (below 1000): exported without Index.
        Files.write(new File(Define.USER_IMAGE_DIR + kim, DAY + "/HairLossFront.jpg").toPath(), "front of Kim".getBytes());
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        db.addHair2Diagnosis(kim, new JSONArray("[{\"Name\":\"HairLoss\",\"Result\":3,\"ImagePath\":\"" + DAY
                + "/HairLossFront.jpg\",\"ImagePath2\":\"" + DAY + "/HairLossTemporal.jpg\"}]"), "2024-01-02 03:04:05");
        db.close();
        // Exports under "backup", which appears in appDir as backup.db.
        export("backup");
        File backup = new File(appDir, "backup.db");
        assertTrue(backup.isFile());

        // A fresh app: no database, no customer folders.
        app.deleteDatabase(DataBaseHelper.DB_NAME);
        FileManager.deleteDir(Define.USER_IMAGE_DIR, true);
        assertEquals(0, DBHelper.getUserList(app).length());

        // Import completes on the backup's content URI.
        assertTrue(shown(importFile(backup), R.string.ImportCompleteMessage));
        JSONArray users = DBHelper.getUserList(app);
        assertEquals(2, users.length());
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String first = user.getString("first_name");
            int id = user.getInt("user_id");
            assertEquals(first + " Lee", user.getString("name"));
            assertEquals(first, new String(Files.readAllBytes(new File(user.getString("profile_image_path")).toPath())));
            JSONArray diagnoses = DBHelper.getSkinDiagList(app, id);
            // The customer with one skin diagnosis also has the hair2 row; the other has two skin
            // rows and none for hair2.
            assertEquals("Kim".equals(first) ? 1 : 2, diagnoses.length());
            assertEquals("Kim".equals(first) ? 1 : 0, DBHelper.getHair2DiagList(app, id).length());
            JSONObject diagnosis = diagnoses.getJSONObject(0);
            assertEquals("2024-01-02 03:04:05", diagnosis.getString("diagnosis_date"));
            // For example, a three-letter name must still carry "Result":30, in its diagnosis
            // data.
            assertTrue(diagnosis.getString("diagnosis_data").contains("\"Result\":" + first.length() * 10 + ","));
            File day = new File(Define.USER_IMAGE_DIR + id, DAY);
            assertEquals("pore of " + first, new String(Files.readAllBytes(new File(day, "Pore.jpg").toPath())));
            assertEquals("found in " + first, new String(Files.readAllBytes(new File(day, "Pore_diag.jpg").toPath())));
            // The hair2 image comes back in the same day folder as the skin images.
            if ("Kim".equals(first)) assertEquals("front of Kim", new String(Files.readAllBytes(new File(day, "HairLossFront.jpg").toPath())));
        }
    }

    /** The customers' first names in an exported file. */
    private static String firstNames(File file) {
        // Opened read-only, so reading an export never changes it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT first_name FROM userInfo ORDER BY user_id", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
            // Names are joined with spaces in user_id order; trim drops the trailing space.
            return names.toString().trim();
        } finally {
            db.close();
        }
    }

    @Test
    public void exportSplitsTheCustomersPastAThousandDiagnoses() throws Exception {
        // The first customer gets 1000 diagnoses, the second only one.
        addCustomer("Kim", 1000);
        addCustomer("Park", 1);
        export("Artistry.db");
        // The name is given with its ".db": no file of that exact name is left. Instead there are
        // two numbered files, each holding one customer.
        assertFalse(new File(appDir, "Artistry.db").exists());
        assertEquals("Kim", firstNames(new File(appDir, "Artistry_1.db")));
        assertEquals("Park", firstNames(new File(appDir, "Artistry_2.db")));
    }

    @Test
    public void importTakesOnlyDatabasesOfThisVersion() throws Exception {
        // Each pass creates an empty database whose user_version is 1000 or 3000, then imports it.
        for (int version : new int[] { 1000, 3000 }) {
            File other = new File(app.getCacheDir(), "v" + version + ".db");
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
            db.setVersion(version);
            db.close();
            // Both versions must be refused with the mismatch message rather than imported.
            assertTrue(shown(importFile(other), R.string.DoesntMatchDB));
        }
    }
}
