/*
 * Converts an existing SQLite database file in place into an export form. It adds image tables and
 * columns, trims users to a chosen id list, rebuilds userInfo and diagnosisData so date text
 * becomes epoch milliseconds, stores image files as BLOBs and rewrites the diagnosis JSON. open()
 * must run first because every step works through the shared mDataBase handle; runExport() then
 * drives all phases in a fixed order, reporting phase changes on the Handler and per-item progress
 * through ExportTask. Reader methods copy rows into maps or small holder objects before the table
 * they read is rebuilt or dropped, and writer methods apply those snapshots afterwards. Row-level
 * failures are mostly caught and printed, so a bad row is skipped, while failures of the schema
 * statements propagate to the caller.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportDBHelper extends SQLiteOpenHelper {
    /**
     * Set by open() and used by every query and update in this class; it stays null until open()
     * runs, so runExport fails on its first execSQL if open() was not called.
     */
    private SQLiteDatabase mDataBase;
    private final Context mContext;

    public ExportDBHelper(Context context, String name) {
        // Because onCreate and onUpgrade do nothing, opening never changes the schema, so the
        // tables this class reads must already exist in the file named by name. A stored version
        // below 2000 runs the empty onUpgrade, and the helper then records the new version.
        super(context, name, null, 2000);
        mContext = context;
    }

    /**
     * New userInfo layout used by recreateUserInfoTable. The date columns are declared INT64,
     * which SQLite gives INTEGER affinity because the type name contains INT, so the millisecond
     * values written later are stored as integers. name, group_id and customer_dir_path are NOT
     * NULL, so any old row with NULL in one of them makes the copy statement throw.
     */
    private static final String SQL_CREATE_USERINFO_TABLE =
            "CREATE TABLE userInfo (\n" +
                    "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  profile_image_path TEXT, \n" +
                    "  name TEXT NOT NULL, \n" +
                    "  first_name TEXT, \n" +
                    "  last_name TEXT, \n" +
                    "  age INTEGER, \n" +
                    "  gender INTEGER, \n" +
                    "  email TEXT, \n" +
                    "  registered_date INT64, \n" +
                    "  memo TEXT, \n" +
                    "  last_diagnosis_date INT64, \n" +
                    "  group_id INTEGER NOT NULL, \n" +
                    "  customer_dir_path TEXT NOT NULL, \n" +
                    "  skin_type INTEGER, \n" +
                    "  last_hair3_diagnosis_date INT64, \n" +
                    "  last_hair_diagnosis_date INT64, \n" +
                    "  profile_image_data BLOB);\n";
    /**
     * diagnosisData layout with diagnosis_date declared INT64; the copy inserts diagnosis_id
     * explicitly, so existing ids are kept despite AUTOINCREMENT.
     */
    private static final String SQL_CREATE_DIAGNOSIS_DATA_TABLE =
            "CREATE TABLE diagnosisData (\n" +
                    "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  diagnosis_date INT64, \n" +
                    "  user_id INTEGER, \n" +
                    "  diagnosis_type INTEGER, \n" +
                    "  diagnosis_data TEXT);\n";
    /**
     * The layout used after the drop stores the picture itself in image and has no
     * imagemanagement_id or image_path column, both of which getExportImageManagementInfoList
     * reads, so that reader must run before SQL_DELETE_IMAGEMANAGEMENT.
     */
    private static final String SQL_IMAGE_MANAGEMENT_CREATE =
            "CREATE TABLE imageManagement (\n" +
                    "  user_id INTEGER NOT NULL, \n" +
                    "  date INT64, \n" +
                    "  mode_name TEXT, \n" +
                    "  image BLOB, \n" +
                    "  diagnosis_type INTEGER);\n";
    private static final String SQL_RENAME_USER_INFO_TABLE = "ALTER TABLE userInfo rename to userInfo_1;";
    /**
     * The copy names its columns, so registered_date, last_hair_diagnosis_date,
     * last_hair3_diagnosis_date and profile_image_data start out NULL in the new table, and the
     * dates are written back from the snapshot taken before the rename. user_id is copied so
     * updates keyed by it still reach the same rows.
     */
    private static final String SQL_COPY_USERINFO_DATA = "INSERT INTO userInfo" +
            "(user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type)" +
            " select " +
            "user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type from userInfo_1;";
    private static final String SQL_DROP_USERINFO1_TABLE = "DROP TABLE userInfo_1;";
    private static final String SQL_RENAME_DIAGNOSIS_DATA_TABLE = "ALTER TABLE diagnosisData rename to diagnosisData_1;";
    /**
     * Copies every column, including the text diagnosis_date, which
     * convertDateColumnToIntColumnDiagInfoTable then overwrites with milliseconds.
     */
    private static final String SQL_COPY_DIAGNOSIS_DATA = "INSERT INTO diagnosisData" +
            "(diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data)" +
            " select " +
            "diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data from diagnosisData_1;";
    private static final String SQL_DROP_DIAGNOSIS1_TABLE = "DROP TABLE diagnosisData_1;";
    /**
     * One row per diagnosis and one BLOB column per image kind; the names match the keys
     * getExportDiagImageInfoList puts into each map and the binding order in insertDiagImageBlob.
     */
    private static final String SQL_CREATE_DIAG_IMAGE_TABLE = "CREATE TABLE diagImage ("
            + "diag_id INTEGER NOT NULL, "
            + "sebum_u BLOB, "
            + "sebum_t BLOB, "
            + "sebum_u_diag BLOB, "
            + "sebum_t_diag BLOB, "
            + "pore BLOB, "
            + "pore_diag BLOB, "
            + "melanin BLOB, "
            + "melanin_diag BLOB, "
            + "[acne] BLOB, "
            + "acne_diag BLOB, "
            + "wrinkle BLOB, "
            + "wrinkle_diag BLOB, "
            + "hemoglobin BLOB, "
            + "hemoglobin_diag BLOB, "
            + "hair_loss_front BLOB, "
            + "hair_loss_temporal BLOB, "
            + "hair_scalp_status BLOB, "
            + "hair_density BLOB, "
            + "hair_density_diag BLOB, "
            + "hair_keratin_of_scalp BLOB, "
            + "hair_keratin_of_scalp_diag BLOB, "
            + "hair_exposure_of_scalp BLOB, "
            + "hair_exposure_of_scalp_diag BLOB, "
            + "hair_thickness BLOB, "
            + "hair_thickness_diag BLOB, "
            + "hair_pore_status BLOB, "
            + "hair_cuticle_status BLOB);";
    /**
     * Adds the column to the old userInfo. It is not in SQL_COPY_USERINFO_DATA, so the rebuilt
     * table gets it from SQL_CREATE_USERINFO_TABLE, and it stays NULL until insertProfileImageBlob
     * fills it.
     */
    private static final String SQL_ADD_PROFILE_IMAGE_COLUMN = "ALTER TABLE userInfo ADD profile_image_data BLOB;";


    private static final String SQL_DELETE_IMAGEMANAGEMENT = "DROP TABLE imageManagement;";

    /**
     * Left empty: this helper only opens files that already hold the tables it works on.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Must be called before runExport. It returns whether a handle was obtained, and
     * getWritableDatabase throws if the file cannot be opened for writing.
     */
    public boolean open() throws SQLException {
        mDataBase = getWritableDatabase();

        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // Closes the cached handle before the helper's own close; when open() was never called the
        // field is null and only super.close runs.
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Runs the whole conversion in an order the later steps depend on. The image lists are built
     * from the old JSON and the old imageManagement rows before the JSON is rewritten and that
     * table is dropped, and diagnosis_type is raised by one before the JSON rewrites select types
     * 1, 2 and 3. A null idList keeps every user; a list restricts the deletion and every image
     * query to those ids.
     */
    public void runExport(String path, ArrayList<Integer> idList, Handler handler, ExportTask exportTask) {
        // CREATE TABLE and ALTER TABLE ADD both throw if the table or column already exists, and
        // nothing here catches that. A file that already has diagImage or profile_image_data,
        // including a second run on the same file, ends the call before any Handler message.
        mDataBase.execSQL(SQL_CREATE_DIAG_IMAGE_TABLE);
        mDataBase.execSQL(SQL_ADD_PROFILE_IMAGE_COLUMN);

        // With a list, users outside it are removed before anything else is read, so the date and
        // name snapshots and the profile list cover only the kept users.
        if (idList != null) {
            deleteNotInUserInfo(idList);
        }
        convertDateColumnToIntColumnUserInfoTable();
        convertDateColumnToIntColumnDiagInfoTable();

        // Message 1 marks the end of the schema phase. Message 2 follows each of the two image
        // phases, 4 reports a cancel during the imageManagement phase, and 3 reports completion.
        handler.sendEmptyMessage(1);

        ArrayList<ExportProfileImageInfo> exportProfileImageInfosList = getExportProfileImageInfoList(idList);
        Message msg = new Message();

        // A cancel here only stops this loop, and runExport goes on to the next phase. Progress
        // reports the total and then the count done, so three users give (3,1), (3,2) and (3,3).
        for (int i = 0; i < exportProfileImageInfosList.size(); i++) {
            if (exportTask.isCancelled()) {
                break;
            }
            ExportProfileImageInfo info = exportProfileImageInfosList.get(i);
            insertProfileImageBlob(info);
            exportTask.onProgressUpdate(exportProfileImageInfosList.size(), i + 1);
        }


        handler.sendEmptyMessage(2);

        // Built while diagnosis_data still holds the old JSON with its ImagePath and Result_Ext
        // entries, which the JSON rewrites at the end remove or move.
        ArrayList<ExportDiagImageInfo> exportDiagImageInfoList = getExportDiagImageInfoList(idList);
        for (int i = 0; i < exportDiagImageInfoList.size(); i++) {
            if (exportTask.isCancelled()) {
                break;
            }
            ExportDiagImageInfo info = exportDiagImageInfoList.get(i);
            insertDiagImageBlob(info);
            exportTask.onProgressUpdate(exportDiagImageInfoList.size(), i + 1);
        }

        handler.sendEmptyMessage(2);

        // Read before the drop on the next line, because the old rows and their image_path values
        // disappear with the table.
        ArrayList<ImageManagementItemInfo> imageManagementItemInfos = getExportImageManagementInfoList(idList);
        mDataBase.execSQL(SQL_DELETE_IMAGEMANAGEMENT);
        mDataBase.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        for (int i = 0; i < imageManagementItemInfos.size(); i++) {
            // Unlike the earlier loops, a cancel here returns at once, so the type shift and the
            // JSON rewrites never run and message 3 is not sent.
            if (exportTask.isCancelled()) {
                handler.sendEmptyMessage(4);
                return;
            }
            ImageManagementItemInfo info = imageManagementItemInfos.get(i);
            insertImageManagementBlob(info);
            exportTask.onProgressUpdate(imageManagementItemInfos.size(), i + 1);
        }


        // Every stored type is raised by one first. A row stored as 0 becomes 1 and is picked up
        // by getSkinJsonDiagDataMap, 1 becomes 2 for the hair2 rewrite, and 2 becomes 3 for the
        // hair3 rewrite; running the rewrites before the shift would select different rows.
        HashMap<Integer, Integer> diagDataIdListMap = getDiagTypeFromDiagDataTable();
        updateDiagTypeToDiagData(diagDataIdListMap);
        // Each map is built and applied before the next is read, and the three selections use
        // different types, so no row is rewritten twice.
        HashMap<Integer, String> skinJsonDiagDataMap = getSkinJsonDiagDataMap();
        updateJsonDiagData(skinJsonDiagDataMap);
        HashMap<Integer, String> hair2JsonDiagDataMap = getHair2JsonDiagDataMap();
        updateJsonDiagData(hair2JsonDiagDataMap);
        HashMap<Integer, String> hair3JsonDiagDataMap = getHair3JsonDiagDataMap();
        updateJsonDiagData(hair3JsonDiagDataMap);
        handler.sendEmptyMessage(3);
    }

    /**
     * Adds one to diagnosis_type for each id, with one update per row. The map holds values read
     * before any update, so each row is raised exactly once; a failed update is printed and the
     * loop continues.
     */
    private void updateDiagTypeToDiagData(HashMap<Integer, Integer> diagDataIdListMap) {
        Set<Integer> keys = diagDataIdListMap.keySet();
        for (Integer id : keys) {
            int diagType = diagDataIdListMap.get(id);
            try {
                ContentValues value = new ContentValues();

                value.put("diagnosis_type", diagType + 1);

                mDataBase.update("diagnosisData", value, "diagnosis_id = " + id, null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each rewritten JSON string back into diagnosis_data by diagnosis_id; rows missing
     * from the map keep their text.
     */
    private void updateJsonDiagData(HashMap<Integer, String> jsonDiagDataMap) {
        Set<Integer> keys = jsonDiagDataMap.keySet();
        for (Integer id : keys) {
            String diagDataJson = jsonDiagDataMap.get(id);
            try {
                ContentValues value = new ContentValues();

                value.put("diagnosis_data", diagDataJson);

                mDataBase.update("diagnosisData", value, "diagnosis_id = " + id, null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a map from diagnosis_id to rewritten JSON for type 1 rows. Each entry's Result_Ext is
     * moved to DiagImagePath, and a Name of Sensitivity, in any letter case, becomes Hemoglobin.
     * The map value is replaced after every entry, so it ends up holding the whole rewritten
     * array, and a row whose array is empty gets no entry and stays as it is. A JSON error, or an
     * entry without Name, jumps to the outer catch and ends the scan, so later rows are not
     * rewritten.
     */
    private HashMap<Integer, String> getSkinJsonDiagDataMap() {
        HashMap<Integer, String> resultMap = new HashMap<>();
        Cursor cursor = null;
        try {

            int type = 1;
            String selectQuery = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", type);
            cursor = mDataBase.rawQuery(selectQuery, null);
            // No matching rows make moveToFirst return false, and the empty map leaves the table
            // unchanged.
            if (cursor == null || !cursor.moveToFirst()) {
                return resultMap;
            }
            do {
                int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                String diagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                JSONArray jsonArray = new JSONArray(diagData);
                JSONArray resultJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject diagJsonObj = jsonArray.getJSONObject(i);
                    Log.v("EXPORT", "obj : " + diagJsonObj.toString(4));
                    String imageName = null;
                    if (diagJsonObj.has("Result_Ext")) {
                        imageName = diagJsonObj.getString("Result_Ext");
                        diagJsonObj.remove("Result_Ext");
                    }
                    diagJsonObj.put("DiagImagePath", imageName);
                    if (diagJsonObj.getString("Name").equalsIgnoreCase("Sensitivity")) {
                        diagJsonObj.put("Name", "Hemoglobin");
                    }
                    resultJsonArray.put(i, diagJsonObj);
                    resultMap.put(diagId, resultJsonArray.toString());

                }

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    /**
     * Same scan for type 2 rows. HairLoss entries lose Result_Ext and Result_Ext2 and have their
     * packed Result split; every other entry has its Result_Ext moved to DiagImagePath.
     */
    private HashMap<Integer, String> getHair2JsonDiagDataMap() {
        HashMap<Integer, String> resultMap = new HashMap<>();
        Cursor cursor = null;
        try {

            int type = 2;
            String selectQuery = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", type);
            cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return resultMap;
            }
            do {
                int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                String diagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                JSONArray jsonArray = new JSONArray(diagData);
                JSONArray resultJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject diagJsonObj = jsonArray.getJSONObject(i);
                    if (diagJsonObj.getString("Name").equalsIgnoreCase("HairLoss")) {
                        diagJsonObj.remove("Result_Ext");
                        diagJsonObj.remove("Result_Ext2");
                        int result = diagJsonObj.getInt("Result");

                        // Result packs two parts: the thousands give a main index and the
                        // remainder a score. For Result 2045 the main index is 2045/1000-1 = 1 and
                        // Result is rewritten to 45; the sub index is HairConverter's value for 45
                        // minus one.
                        int resultMainIndex = result / 1000 - 1;
                        int resultSubResult = result % 1000;
                        int resultSubIndex = HairConverter.getHairLossClassRevertScore(resultSubResult) - 1;

                        diagJsonObj.put("Result", resultSubResult);
                        // A Result below 1000 gives a main index of -1, and a converter value
                        // below 1 gives a negative sub index. In either case Index is not set,
                        // while Result still becomes the remainder.
                        if (resultMainIndex >= 0 && resultSubIndex >= 0) {
                            String resultIndexString = String.format("%d,%d", resultMainIndex, resultSubIndex);
                            diagJsonObj.put("Index", resultIndexString);
                        }

                    } else {
                        // A missing Result_Ext gives a null image name, as in the skin rewrite,
                        // so no DiagImagePath is written for that entry.
                        String imageName = diagJsonObj.optString("Result_Ext", null);
                        diagJsonObj.remove("Result_Ext");
                        diagJsonObj.put("DiagImagePath", imageName);
                    }

                    resultJsonArray.put(i, diagJsonObj);
                    resultMap.put(diagId, resultJsonArray.toString());

                }

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    /**
     * Same scan as the hair2 one for type 3 rows, with one addition: Cuticle entries are renamed
     * to CuticleStatus after their Result_Ext is moved to DiagImagePath.
     */
    private HashMap<Integer, String> getHair3JsonDiagDataMap() {
        HashMap<Integer, String> resultMap = new HashMap<>();
        Cursor cursor = null;
        try {

            int type = 3;
            String selectQuery = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", type);
            cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return resultMap;
            }
            do {
                int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                String diagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                JSONArray jsonArray = new JSONArray(diagData);
                JSONArray resultJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject diagJsonObj = jsonArray.getJSONObject(i);
                    if (diagJsonObj.getString("Name").equalsIgnoreCase("HairLoss")) {
                        diagJsonObj.remove("Result_Ext");
                        diagJsonObj.remove("Result_Ext2");
                        int result = diagJsonObj.getInt("Result");

                        // Same split as in the hair2 scan: Result 3012 gives main index 2 and a
                        // stored Result of 12.
                        int resultMainIndex = result / 1000 - 1;
                        int resultSubResult = result % 1000;
                        int resultSubIndex = HairConverter.getHairLossClassRevertScore(resultSubResult) - 1;

                        diagJsonObj.put("Result", resultSubResult);
                        if (resultMainIndex >= 0 && resultSubIndex >= 0) {
                            String resultIndexString = String.format("%d,%d", resultMainIndex, resultSubIndex);
                            diagJsonObj.put("Index", resultIndexString);
                        }

                    } else if (diagJsonObj.getString("Name").equalsIgnoreCase("Cuticle")) {
                        String imageName = diagJsonObj.optString("Result_Ext", null);
                        diagJsonObj.remove("Result_Ext");
                        diagJsonObj.put("DiagImagePath", imageName);
                        diagJsonObj.put("Name", "CuticleStatus");
                    } else {
                        String imageName = diagJsonObj.optString("Result_Ext", null);
                        diagJsonObj.remove("Result_Ext");
                        diagJsonObj.put("DiagImagePath", imageName);
                    }

                    resultJsonArray.put(i, diagJsonObj);
                    resultMap.put(diagId, resultJsonArray.toString());

                }

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    /**
     * Covers every diagnosisData row regardless of idList, because deleteNotInUserInfo trims only
     * userInfo. Rows of deleted users are therefore still shifted and rewritten.
     */
    private HashMap<Integer, Integer> getDiagTypeFromDiagDataTable() {
        HashMap<Integer, Integer> diagIdListMap = new HashMap<>();
        Cursor cursor = null;
        try {

            cursor = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return diagIdListMap;
            }

            do {
                int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));
                diagIdListMap.put(diagId, diagType);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return diagIdListMap;
    }

    /**
     * Builds one holder per diagnosis row, mapping diagImage column names to file paths under the
     * owner's image directory.
     */
    private ArrayList<ExportDiagImageInfo> getExportDiagImageInfoList(ArrayList<Integer> idList) {
        Log.e("TAG", "getExportDiagImageInfoList start");
        HashMap<Integer, String> directoryMap = getUserDirectories();

        Log.e("TAG", "getExportDiagImageInfoList start-1");
        ArrayList<ExportDiagImageInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {


            // The joined ids are digits and commas, so the upper-casing %S conversion leaves them
            // unchanged. An empty list gives IN (), which SQLite accepts and which matches no row.
            if (idList != null) {
                List<String> userIdList = new ArrayList<>();
                for (int i = 0; i < idList.size(); i++) {
                    userIdList.add(String.valueOf(idList.get(i)));
                }
                String selectQuery = String.format("SELECT * FROM %s WHERE %s IN (%S);", "diagnosisData", "user_id", TextUtils.join(", ", userIdList));
                cursor = mDataBase.rawQuery(selectQuery, null);
            } else {
                cursor = mDataBase.query("diagnosisData", null, null, null,
                        null, null, null);
            }

            if (cursor == null || !cursor.moveToFirst()) {
                return infoList;
            }

            do {


                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                String diagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                // This is null for a diagnosis whose user_id has no userInfo row, and string
                // joining then gives paths that begin with "null"; makeBlobData binds only files
                // that exist.
                String directory = directoryMap.get(userId);
                // JSON errors are caught per row, so a bad row is dropped from the list and the
                // scan continues. This includes getString on a missing ImagePath or Result_Ext
                // key, which throws JSONException and loses every image of that row.
                try {
                    JSONArray jsonArray = new JSONArray(diagData);
                    int size = jsonArray.length();
                    // Keys are diagImage column names. A kind that appears twice keeps its last
                    // paths, and kinds that do not appear leave their columns NULL.
                    HashMap<String, String> map = new HashMap<>();

                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String dataName = jsonObject.getString("Name");
                        // Each skin kind contributes the captured image from ImagePath and the
                        // analysis image from Result_Ext. Trouble is stored under acne and
                        // Sensitivity under hemoglobin.
                        if ("Sebum_U".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("sebum_u", path);
                            map.put("sebum_u_diag", diagPath);
                        } else if ("Sebum_T".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("sebum_t", path);
                            map.put("sebum_t_diag", diagPath);
                        } else if ("Pore".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("pore", path);
                            map.put("pore_diag", diagPath);
                        } else if ("Melanin".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("melanin", path);
                            map.put("melanin_diag", diagPath);
                        } else if ("Trouble".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("acne", path);
                            map.put("acne_diag", diagPath);
                        } else if ("Wrinkle".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("wrinkle", path);
                            map.put("wrinkle_diag", diagPath);
                        } else if ("Sensitivity".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("hemoglobin", path);
                            map.put("hemoglobin_diag", diagPath);
                        } else if ("HairLoss".equalsIgnoreCase(dataName)) {
                            // Both keys are read first, so a HairLoss entry without ImagePath2
                            // throws and the whole row is skipped even when ImagePath is set. An
                            // empty name only leaves that column NULL.
                            String imageName = jsonObject.getString("ImagePath");
                            String imageName2 = jsonObject.getString("ImagePath2");
                            if (imageName != null && !TextUtils.isEmpty(imageName)) {
                                String path = directory + File.separator + jsonObject.getString("ImagePath");
                                map.put("hair_loss_front", path);

                            }


                            if (imageName2 != null && !TextUtils.isEmpty(imageName2)) {
                                String path = directory + File.separator + jsonObject.getString("ImagePath2");
                                map.put("hair_loss_temporal", path);
                            }

                        } else if ("ScalpStatus".equalsIgnoreCase(dataName)) {
                            // ScalpStatus, HairPoreStatus and Cuticle carry only ImagePath, so
                            // their diagImage columns have no _diag partner.
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            map.put("hair_scalp_status", path);
                        } else if ("HairDensity".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("hair_density", path);
                            map.put("hair_density_diag", diagPath);
                        } else if ("KeratinOfScalp".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("hair_keratin_of_scalp", path);
                            map.put("hair_keratin_of_scalp_diag", diagPath);
                        } else if ("ExposureOfScalp".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("hair_exposure_of_scalp", path);
                            map.put("hair_exposure_of_scalp_diag", diagPath);
                        } else if ("HairThickness".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            String diagPath = directory + File.separator + jsonObject.getString("Result_Ext");
                            map.put("hair_thickness", path);
                            map.put("hair_thickness_diag", diagPath);
                        } else if ("HairPoreStatus".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            map.put("hair_pore_status", path);
                        } else if ("Cuticle".equalsIgnoreCase(dataName)) {
                            String path = directory + File.separator + jsonObject.getString("ImagePath");
                            map.put("hair_cuticle_status", path);
                        }
                    }
                    ExportDiagImageInfo info = new ExportDiagImageInfo(diagId, map);
                    infoList.add(info);
                } catch (JSONException ex) {
                    Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("TAG", "getExportDiagImageInfoList end");
        return infoList;
    }

    /**
     * Maps each user_id to Define.USER_IMAGE_DIR with the id appended, so user 7 maps to that
     * constant followed by "7". Callers add the separator before file names.
     */
    private HashMap<Integer, String> getUserDirectories() {
        HashMap<Integer, String> directoryList = new HashMap<>();
        Cursor cursor = null;
        try {

            cursor = mDataBase.query("userInfo", null, null, null,
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return directoryList;
            }

            do {


                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String path = Define.USER_IMAGE_DIR + cursor.getInt(cursor.getColumnIndex("user_id"));
                directoryList.put(userId, path);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return directoryList;
    }


    /**
     * Dates and names are captured before recreateUserInfoTable because the copy leaves three date
     * columns NULL. Each user's four dates are then written as milliseconds, followed by the
     * URL-decoded name.
     */
    private void convertDateColumnToIntColumnUserInfoTable() {
        HashMap<Integer, ArrayList> dateInfoMap = getReplaceDateInfoMapCustomerInfo();
        HashMap<Integer, String> nameMap = getReplaceUserNameMap();
        recreateUserInfoTable();
        Set<Integer> keys = dateInfoMap.keySet();
        for (Integer key : keys) {
            Log.e("TAG", "key:" + key);
            // The index order is fixed by getReplaceDateInfoMapCustomerInfo: 0 is registered, 1 is
            // the last skin diagnosis, 2 is hair2 and 3 is hair3. A missing date is stored as 0,
            // not NULL.
            ArrayList<Long> dateInfoList = dateInfoMap.get(key);
            Log.e("TAG", "regDate:" + String.valueOf(dateInfoList.get(0)));
            Log.e("TAG", "skin diag:" + String.valueOf(dateInfoList.get(1)));
            Log.e("TAG", "hair2 diag:" + String.valueOf(dateInfoList.get(2)));
            Log.e("TAG", "hair3 diag:" + String.valueOf(dateInfoList.get(3)));
            try {
                ContentValues value = new ContentValues();
                value.put("registered_date", dateInfoList.get(0));
                value.put("last_diagnosis_date", dateInfoList.get(1));
                value.put("last_hair_diagnosis_date", dateInfoList.get(2));
                value.put("last_hair3_diagnosis_date", dateInfoList.get(3));

                mDataBase.update("userInfo", value, "user_id = " + key, null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        Set<Integer> namekeys = nameMap.keySet();


        for (Integer key : namekeys) {
            String userName = nameMap.get(key);

            try {
                ContentValues value = new ContentValues();
                // Single-argument URLDecoder.decode turns %XX sequences into characters and '+'
                // into a space, so "a%20b" and "a+b" both become "a b". A malformed escape throws
                // IllegalArgumentException, which this catch does not handle.
                value.put("name", URLDecoder.decode(userName));
                mDataBase.update("userInfo", value, "user_id = " + key, null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same capture-then-rebuild pattern for diagnosisData. Every column is copied, so
     * the update only swaps the text diagnosis_date for milliseconds.
     */
    private void convertDateColumnToIntColumnDiagInfoTable() {
        HashMap<Integer, Long> dateInfoMap = getReplaceDateInfoMapDiagInfo();
        recreateDiagInfoTable();
        Set<Integer> keys = dateInfoMap.keySet();
        for (Integer key : keys) {
            Log.e("TAG", "key:" + key);
            Long date = dateInfoMap.get(key);
            try {
                ContentValues value = new ContentValues();
                value.put("diagnosis_date", date);
                mDataBase.update("diagnosisData", value, "diagnosis_id = " + key, null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The order matters: the old table must be renamed before the new one can take its name, the
     * copy needs both tables, and only then is the old one dropped. A failure throws out of
     * runExport and can leave userInfo_1 in the file.
     */
    private void recreateUserInfoTable() {
        mDataBase.execSQL(SQL_RENAME_USER_INFO_TABLE);
        mDataBase.execSQL(SQL_CREATE_USERINFO_TABLE);
        mDataBase.execSQL(SQL_COPY_USERINFO_DATA);
        mDataBase.execSQL(SQL_DROP_USERINFO1_TABLE);
    }

    private void recreateDiagInfoTable() {
        mDataBase.execSQL(SQL_RENAME_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_CREATE_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_COPY_DIAGNOSIS_DATA);
        mDataBase.execSQL(SQL_DROP_DIAGNOSIS1_TABLE);
    }

    /**
     * Names keyed by user_id are read before the rebuild. The copy carries the name text
     * unchanged, and the decoded form is written afterwards.
     */
    private HashMap<Integer, String> getReplaceUserNameMap() {
        HashMap<Integer, String> nameMap = new HashMap<>();
        Cursor cursor = null;

        try {

            cursor = mDataBase.query("userInfo", null, null, null,
                    null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return nameMap;
            }
            do {
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String userName = cursor.getString(cursor.getColumnIndex("name"));
                Log.e("TAG", "userName:" + userName);
                nameMap.put(userId, userName);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nameMap;
    }

    /**
     * Each user maps to four millisecond values in a fixed order, and null text gives 0. The
     * pattern is parsed in the device's default time zone, so the same text can give different
     * numbers on devices set to different zones.
     */
    private HashMap<Integer, ArrayList> getReplaceDateInfoMapCustomerInfo() {
        HashMap<Integer, ArrayList> dateMap = new HashMap<>();
        Cursor cursor = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {


            cursor = mDataBase.query("userInfo", null, null, null,
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return dateMap;
            }

            do {


                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String regDate = cursor.getString(cursor.getColumnIndex("registered_date"));
                String skinDiagDate = cursor.getString(cursor.getColumnIndex("last_diagnosis_date"));
                String hair2DiagDate = cursor.getString(cursor.getColumnIndex("last_hair_diagnosis_date"));
                String hair3DiagDate = cursor.getString(cursor.getColumnIndex("last_hair3_diagnosis_date"));

                Log.e("TAG", "regDate:" + regDate);
                Log.e("TAG", "skinDiagDate:" + skinDiagDate);
                Log.e("TAG", "hair2DiagDate:" + hair2DiagDate);
                Log.e("TAG", "hair3DiagDate:" + hair3DiagDate);
                long convertRegDate = 0;
                long convertSkinDiagDate = 0;
                long convertHair2DiagDate = 0;
                long convertHair3DiagDate = 0;


                if (regDate != null) {
                    // A ParseException, or a column missing from the old table, jumps to the outer
                    // catch and ends the scan. Later users get no entry and keep NULL in the three
                    // date columns the copy does not carry, while last_diagnosis_date keeps its
                    // copied text.
                    convertRegDate = format.parse(regDate).getTime();
                }
                if (skinDiagDate != null) {
                    convertSkinDiagDate = format.parse(skinDiagDate).getTime();
                }
                if (hair2DiagDate != null) {
                    convertHair2DiagDate = format.parse(hair2DiagDate).getTime();
                }
                if (hair3DiagDate != null) {
                    convertHair3DiagDate = format.parse(hair3DiagDate).getTime();
                }
                ArrayList<Long> infoList = new ArrayList<>();
                infoList.add(convertRegDate);
                infoList.add(convertSkinDiagDate);
                infoList.add(convertHair2DiagDate);
                infoList.add(convertHair3DiagDate);
                dateMap.put(userId, infoList);
                Log.e("TAG", "convert regDate:" + convertRegDate);
                Log.e("TAG", "convert skinDiagDateLong:" + convertSkinDiagDate);
                Log.e("TAG", "convert hair2DiagDateLong:" + convertHair2DiagDate);
                Log.e("TAG", "convert hair3DiagDateLong:" + convertHair3DiagDate);

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dateMap;
    }

    /**
     * Keyed by diagnosis_id. A null date gives 0, and a parse failure ends the scan, so later rows
     * keep their copied text dates.
     */
    private HashMap<Integer, Long> getReplaceDateInfoMapDiagInfo() {
        HashMap<Integer, Long> dateMap = new HashMap<>();
        Cursor cursor = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {


            cursor = mDataBase.query("diagnosisData", null, null, null,
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return dateMap;
            }

            do {

                int userId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                String regDate = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                Log.e("TAG", "regDate:" + regDate);
                long convertRegDate = 0;
                if (regDate != null) {
                    convertRegDate = format.parse(regDate).getTime();
                }
                dateMap.put(userId, convertRegDate);
                Log.e("TAG", "convert regDate:" + convertRegDate);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dateMap;
    }


    /**
     * Removes from userInfo every user whose id is not listed; diagnosisData and imageManagement
     * rows are not touched here. An empty list gives NOT IN (), which is true for every row, so
     * all users are deleted.
     */
    private void deleteNotInUserInfo(ArrayList<Integer> idList) {
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            userIdList.add(String.valueOf(idList.get(i)));
        }

        String selectQuery = String.format("DELETE from %s where %s NOT IN (%s);", "userInfo", "user_id", TextUtils.join(", ", userIdList));
        mDataBase.execSQL(selectQuery);
    }


    /**
     * Holds one diagnosis row: diagId plus a map from diagImage column name to file path.
     */
    private class ExportDiagImageInfo {
        int diagId;
        HashMap<String, String> map;

        public ExportDiagImageInfo(int diagId, HashMap<String, String> map) {
            this.diagId = diagId;
            this.map = map;
        }

        public int getDiagId() {
            return diagId;
        }

        public HashMap<String, String> getMap() {
            return map;
        }

    }

    /**
     * Writes the profile picture bytes into the user's row, reading the whole file into memory.
     * When the path is null or the file is absent, parameter 1 stays unbound after clearBindings,
     * and SQLite treats an unbound parameter as NULL, so the column is set to NULL.
     */
    private void insertProfileImageBlob(ExportProfileImageInfo info) {
        Log.e("TAG", "insertProfileImageBlob start");
        String insertQuery = String.format("UPDATE userInfo set profile_image_data = ? where user_id = %d;", info.getUserId());

        try {
            SQLiteStatement insertStmt = mDataBase.compileStatement(insertQuery);
            insertStmt.clearBindings();
            String imagePath = info.getImagePath();
            byte[] b;
            if (imagePath != null) {
                File f = new File(imagePath);
                if (f.exists()) {
                    InputStream is = new FileInputStream(imagePath);
                    b = new byte[(int) f.length()];
                    is.read(b);
                    insertStmt.bindBlob(1, b);
                    is.close();
                }
            }

            insertStmt.executeUpdateDelete();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "insertProfileImageBlob end");
    }

    /**
     * Inserts one diagImage row per diagnosis with 28 placeholders: diag_id followed by 27 image
     * columns. The bind order must follow the column list exactly, or images land in the wrong
     * columns.
     */
    private void insertDiagImageBlob(ExportDiagImageInfo info) {
        String insertDiagImageQuery = String.format("INSERT INTO diagImage (diag_id, sebum_u, sebum_t, sebum_u_diag, sebum_t_diag, pore, pore_diag, melanin, melanin_diag, acne, acne_diag, wrinkle, wrinkle_diag, hemoglobin, hemoglobin_diag, hair_loss_front, hair_loss_temporal, hair_scalp_status, hair_density, hair_density_diag, hair_keratin_of_scalp, hair_keratin_of_scalp_diag, hair_exposure_of_scalp, hair_exposure_of_scalp_diag, hair_thickness, hair_thickness_diag, hair_pore_status, hair_cuticle_status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            SQLiteStatement insertStmt = mDataBase.compileStatement(insertDiagImageQuery);
            insertStmt.clearBindings();

            // SQLiteStatement parameters start at 1, so diag_id takes 1, sebum_u takes 2, and the
            // last call binds hair_cuticle_status at 28.
            int index = 1;
            insertStmt.bindLong(index++, info.getDiagId());
            HashMap<String, String> imageMap = info.getMap();
            String value = imageMap.get("sebum_u");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("sebum_t");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("sebum_u_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("sebum_t_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("pore");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("pore_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("melanin");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("melanin_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("acne");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("acne_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("wrinkle");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("wrinkle_diag");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hemoglobin");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hemoglobin_diag");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_loss_front");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_loss_temporal");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_scalp_status");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_density");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hair_density_diag");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_keratin_of_scalp");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hair_keratin_of_scalp_diag");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_exposure_of_scalp");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hair_exposure_of_scalp_diag");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_thickness");
            makeBlobData(insertStmt, value, index++);
            value = imageMap.get("hair_thickness_diag");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_pore_status");
            makeBlobData(insertStmt, value, index++);

            value = imageMap.get("hair_cuticle_status");
            makeBlobData(insertStmt, value, index++);
            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one imageManagement row in the new layout. date is the millisecond value parsed by
     * the reader, and the type is raised by one to match the diagnosisData shift.
     */
    private void insertImageManagementBlob(ImageManagementItemInfo info) {
        String insertDiagImageQuery = String.format("INSERT INTO imageManagement (user_id, date, mode_name, image, diagnosis_type) VALUES (?,?,?,?,?)");
        try {
            SQLiteStatement insertStmt = mDataBase.compileStatement(insertDiagImageQuery);
            insertStmt.clearBindings();

            int index = 1;
            insertStmt.bindLong(index++, info.getUserId());
            insertStmt.bindLong(index++, info.getTime());
            // bindString throws IllegalArgumentException for null, so a row without mode_name is
            // caught below and not inserted.
            insertStmt.bindString(index++, info.getModeName());
            // diagnosis_type is the fifth column, the image blob the fourth
            insertStmt.bindLong(5, info.getDiagType() + 1);
            String value = info.getFilePath();
            makeBlobData(insertStmt, value, 4);
            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the file's bytes at index only when value is non-null and the file exists. Otherwise,
     * or when reading fails, the index stays unbound and is stored as NULL, and the insert still
     * goes ahead.
     */
    private void makeBlobData(SQLiteStatement insertStmt, String value, int index) {
        if (value != null) {
            try {
                Log.e("TAG", "inset file:" + value);
                byte[] b;
                File f = new File(value);
                if (f.exists()) {
                    Log.e("TAG", "inset file exist");
                    InputStream is = new FileInputStream(value);
                    b = new byte[(int) f.length()];
                    is.read(b);
                    insertStmt.bindBlob(index, b);
                    is.close();
                } else {
                    Log.e("TAG", "inset file not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the old imageManagement rows, parsing the text date into milliseconds and joining the
     * owner's directory with image_path. A null idList takes every row, and an empty list takes
     * none.
     */
    private ArrayList<ImageManagementItemInfo> getExportImageManagementInfoList(ArrayList<Integer> idList) {
        HashMap<Integer, String> directoryMap = getUserDirectories();

        ArrayList<ImageManagementItemInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery;
            if (idList != null) {
                List<String> userIdList = new ArrayList<>();
                for (int i = 0; i < idList.size(); i++) {
                    userIdList.add(String.valueOf(idList.get(i)));
                }
                selectQuery = String.format("SELECT * FROM %s WHERE %s IN (%s);", "imageManagement", "user_id", TextUtils.join(", ", userIdList));
            } else {
                selectQuery = String.format("SELECT * FROM %s;", "imageManagement");
            }

            cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return infoList;
            }

            do {
                int imagemanagement_id = cursor.getInt(cursor.getColumnIndex("imagemanagement_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String convertTime = cursor.getString(cursor.getColumnIndex("date"));
                // A parse failure, a NULL date or a missing column throws into the outer catch and
                // ends the scan. Rows already added are still returned and inserted, and the rest
                // are lost once the table is dropped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long time = format.parse(convertTime).getTime();
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));
                String directoryPath = directoryMap.get(userId);
                ImageManagementItemInfo info = new ImageManagementItemInfo(imagemanagement_id, userId, directoryPath + File.separator + imagePath, time, modeName, diagType);
                infoList.add(info);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }


    /**
     * Pairs a user_id with the stored profile_image_path, which insertProfileImageBlob opens as
     * given, without adding a directory.
     */
    private class ExportProfileImageInfo {
        int userId;
        String imagePath;

        public ExportProfileImageInfo(int userId, String path) {
            this.userId = userId;
            this.imagePath = path;

        }

        public int getUserId() {
            return userId;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Holds one old imageManagement row; filePath is the full path built by the reader and time is
     * in milliseconds.
     */
    private class ImageManagementItemInfo {
        private int id;
        private int userId;
        private String filePath;
        private long time;
        private String modeName;
        private int diagType;

        public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
            this.id = id;
            this.userId = userId;
            this.filePath = filePath;
            this.time = time;
            this.modeName = modeName;
            this.diagType = diagType;
        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getTime() {
            return time;
        }

        public String getModeName() {
            return modeName;
        }

        public int getDiagType() {
            return diagType;
        }
    }

    /**
     * Produces one entry per user row, including users with no profile path, so every listed user
     * gets an update that sets profile_image_data, possibly to NULL. It runs after
     * deleteNotInUserInfo and the rebuild, so with a list it sees only the kept users.
     */
    private ArrayList<ExportProfileImageInfo> getExportProfileImageInfoList(ArrayList<Integer> idList) {
        Log.e("TAG", "getExportProfileImageInfoList start");

        ArrayList<ExportProfileImageInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery;
            if (idList != null) {
                List<String> userIdList = new ArrayList<>();
                for (int i = 0; i < idList.size(); i++) {
                    userIdList.add(String.valueOf(idList.get(i)));
                }
                selectQuery = String.format("SELECT * FROM %s WHERE %s IN (%s);", "userInfo", "user_id", TextUtils.join(", ", userIdList));
            } else {
                selectQuery = String.format("SELECT * FROM %s;", "userInfo");
            }

            Log.e("TAG", "getExportProfileImageInfoList sqlStr:" + selectQuery);
            cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return infoList;
            }

            do {
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String imagePath = cursor.getString(cursor.getColumnIndex("profile_image_path"));
                ExportProfileImageInfo info = new ExportProfileImageInfo(userId, imagePath);
                infoList.add(info);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            Log.e("TAG", "getExportProfileImageInfoList Exception before");
            e.printStackTrace();
            Log.e("TAG", "getExportProfileImageInfoList Exception after");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("TAG", "getExportProfileImageInfoList end");
        return infoList;
    }
}
