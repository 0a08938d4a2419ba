/*
 * SQLite helper that creates and migrates a local database of customers, groups, diagnosis records
 * and image records. The database lives in the Android app's database directory. The constructor
 * publishes the database file path through DBUtils. The onCreate and onUpgrade callbacks run the
 * table and trigger SQL held in the string constants. During the version 6 migration,
 * getOldHairCompareAnalysisList filters the stored diagnosis JSON, and updateAnalysisJsonData then
 * writes each filtered array back or deletes rows left empty. Callers obtain a writable handle
 * through open() and release it through close().
 */
package com.talvatia.solutionist.artistry.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Passed to SQLiteOpenHelper as the schema version, so the framework calls onUpgrade with it
	 * as newVersion whenever a stored database reports a lower version.
	 */
	public static final int DATABASE_VERSION = 2000;
    /**
     * Both the file name given to the framework and the name resolved to a path in the
     * constructor.
     */
    public static String DB_NAME = "ARSkin_S.db";
    /**
     * Customer table, where group_id and customer_dir_path are required. The three last_*_date
     * columns are written by the diagnosis triggers, not by application inserts.
     */
    private static final String SQL_CUSTOMER_CREATE = "CREATE TABLE userInfo (\n" +
            "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  profile_image_path TEXT, \n" +
            "  name TEXT NOT NULL, \n" +
            "  first_name TEXT, \n" +
            "  last_name TEXT, \n" +
            "  age INTEGER, \n" +
            "  gender INTEGER, \n" +
            "  email TEXT, \n" +
            "  registered_date DATE NOT NULL DEFAULT (DATETIME('now','localtime')), \n" +
            "  memo TEXT, \n" +
            "  last_diagnosis_date DATE, \n" +
            "  group_id INTEGER NOT NULL, \n" +
            "  customer_dir_path TEXT NOT NULL, \n" +
            "  skin_type INTEGER, \n" +
            "  last_hair3_diagnosis_date DATE, \n" +
            "  last_hair_diagnosis_date DATE);\n";

    private static final String SQL_GROUP_CREATE = "CREATE TABLE 'groupInfo' (\n" +
            "  group_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  group_name TEXT);\n";

    /**
     * Holds one analysis per row. diagnosis_type 0, 1 and 2 are the values the triggers map to
     * last_diagnosis_date, last_hair_diagnosis_date and last_hair3_diagnosis_date, and
     * diagnosis_data holds the JSON array text that the migration rewrites.
     */
    private static final String SQL_DIAGNOSIS_CREATE = "CREATE TABLE diagnosisData (\n" +
            "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  diagnosis_date DATE DEFAULT (DATETIME('now','localtime')), \n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  diagnosis_type INTEGER, \n" +
            "  diagnosis_data TEXT);\n";

    private static final String SQL_IMAGE_MANAGEMENT_CREATE = "CREATE TABLE imageManagement (\n" +
            "  imagemanagement_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  date DATE, \n" +
            "  mode_name TEXT, \n" +
            "  image_path TEXT, \n" +
            "  diagnosis_type INTEGER);\n";

    /**
     * Runs before each userInfo row is deleted and removes that user's diagnosisData rows, so no
     * diagnosis records are left pointing at a missing user.
     */
    private static final String diagnosis_delete_trigger = "CREATE TRIGGER diagnosis_delete_trigger\n" +
            "BEFORE DELETE\n" +
            "ON userInfo\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     delete from diagnosisData where user_id = OLD.user_id;\n" +
            "END;";

    /**
     * Same cascade for imageManagement rows, keyed on the user being deleted.
     */
    private static final String imagemanagement_delete_trigger = "CREATE TRIGGER imagemanagement_delete_trigger\n" +
            "BEFORE DELETE\n" +
            "ON [userInfo]\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     delete from imageManagement where user_id = OLD.user_id;\n" +
            "END;";

    /**
     * After every insert into diagnosisData, recomputes all three last-date columns for that user
     * from the newest row of each type. For example, inserting a type 1 row for user 5 refreshes
     * last_hair_diagnosis_date for user 5 and rewrites the other two columns with their current
     * newest dates.
     */
    private static final String last_diag_time_update_on_added = "CREATE TRIGGER last_diag_time_update_on_added\n" +
            "AFTER INSERT\n" +
            "ON diagnosisData\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;     \n" +
            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
            "END;\n";

    /**
     * The delete counterpart. When the last row of a type is deleted, the subquery returns no row,
     * so the matching column becomes NULL.
     */
    private static final String last_diag_time_update_on_delete = "CREATE TRIGGER last_diag_time_update_on_delete\n" +
            "AFTER DELETE\n" +
            "ON diagnosisData\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;     \n" +
            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
            "END;\n";

    private final Context mContext;
    /**
     * Handle stored by open() and closed again in close().
     */
    private SQLiteDatabase mDataBase;
    private static final String TAG = DataBaseHelper.class.getSimpleName();

    public DataBaseHelper(final Context context)
    {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Stores the resolved file path in a static field of DBUtils, so building any helper
        // instance updates that shared value.
        DBUtils.sDBPath = context.getDatabasePath(DB_NAME).getPath();
    }

    /**
     * Creates the tables and triggers of a new database.
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        Log.v("DB", "oncraete");
        // Statement order matters only in that each trigger is created after the table it is
        // declared ON. The imageManagement delete trigger is not part of this sequence.
        db.execSQL(SQL_CUSTOMER_CREATE);
        db.execSQL(diagnosis_delete_trigger);
        db.execSQL(SQL_GROUP_CREATE);
        db.execSQL(SQL_DIAGNOSIS_CREATE);
        db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        db.execSQL(last_diag_time_update_on_added);
        db.execSQL(last_diag_time_update_on_delete);
    }

    /**
     * Applies the schema migrations for the target version.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.v("DB", "onupgrade, oldVersion : " + oldVersion + ", newVersion : " + newVersion);
        // Branches on the target version, not the stored one. Case 4 has no break, so its
        // statements are followed by those under case 5. Each later block checks oldVersion to
        // decide which older steps it still has to apply.
        switch (newVersion) {
            case 4:
                if(oldVersion == 3) {
                    // Replaces both diagnosis triggers with the three-column versions and adds the
                    // column they write, last_hair3_diagnosis_date.
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL("CREATE TRIGGER last_diag_time_update_on_added\n" +
                            "AFTER INSERT\n" +
                            "ON diagnosisData\n" +
                            "FOR EACH ROW\n" +
                            "BEGIN\n" +
                            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;     \n" +
                            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
                            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
                            "END;\n");

                    db.execSQL("CREATE TRIGGER last_diag_time_update_on_delete\n" +
                            "AFTER DELETE\n" +
                            "ON diagnosisData\n" +
                            "FOR EACH ROW\n" +
                            "BEGIN\n" +
                            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;     \n" +
                            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
                            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
                            "END;\n");

                    db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
                }
            case 5:
                if(oldVersion <= 3) {
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL(last_diag_time_update_on_added);
                    db.execSQL(last_diag_time_update_on_delete);
                    db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
                }
                // Runs for every oldVersion that reaches this case, adding the image table and its
                // delete-cascade trigger.
                db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
                db.execSQL(imagemanagement_delete_trigger);
                break;
            case 6:
                if(oldVersion <= 3) {
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL(last_diag_time_update_on_added);
                    db.execSQL(last_diag_time_update_on_delete);
                    db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
                }
                // Version 4 databases already have the trigger rework, so only the image table is
                // added for them.
                if(oldVersion <= 4) {
                    db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
                    db.execSQL(imagemanagement_delete_trigger);
                }
                // Filters the stored JSON, first for type 1 diagnoses and then for type 2. Each
                // pass reads all rows of that type and rewrites or deletes them before the next
                // pass starts.
                HashMap<Integer, String> oldHairCompareAnalysisList = getOldHairCompareAnalysisList(db, 1);
                updateAnalysisJsonData(db, oldHairCompareAnalysisList);

                oldHairCompareAnalysisList = getOldHairCompareAnalysisList(db, 2);
                updateAnalysisJsonData(db, oldHairCompareAnalysisList);
        }
    }

    /**
     * Takes a map of diagnosis_id to rewritten JSON array text. Rows whose array is empty are
     * collected and deleted in one statement after the loop, and every other row has its
     * diagnosis_data overwritten. An entry whose text does not parse is only logged, and its row
     * stays as it was.
     */
    public void updateAnalysisJsonData(SQLiteDatabase db, HashMap<Integer, String> oldHairCompareAnalysisList) {
        Set<Integer> keySet = oldHairCompareAnalysisList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        ArrayList<Integer> deleteIds = new ArrayList<>();
        while(iterator.hasNext()) {
            int diagId = iterator.next();
            String jsonString = oldHairCompareAnalysisList.get(diagId);
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if(jsonArray.length() == 0) {
                    deleteIds.add(diagId);
                }
                else {
                    updateAnalysisJsonDataDB(db, diagId, jsonString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The guard prevents an empty id list, which would otherwise produce an IN () clause.
        if(deleteIds.size() > 0) {
            deleteDiagnosis(db, deleteIds);
        }
    }

    /**
     * Builds one DELETE with an IN list. For example, ids [3, 7] become "DELETE from diagnosisData
     * where diagnosis_id IN (3, 7);". Any SQLException is swallowed and reported as false. Because
     * of the delete trigger on diagnosisData, the owning users' last-date columns are recomputed
     * afterwards.
     */
    public boolean deleteDiagnosis(SQLiteDatabase db, List<Integer> ids) {
        boolean success = true;
        String query;

        List<String> queryIds = new ArrayList<>();
        for(int i = 0; i < ids.size(); i++){
            queryIds.add(String.valueOf(ids.get(i)));
        }

        try {
            query = String.format("DELETE from %s where %s IN (%s);", "diagnosisData", "diagnosis_id", TextUtils.join(", ", queryIds));
            db.execSQL(query);
            Log.e(TAG, "sql:" + query);
        } catch(SQLException se) {
            success = false;
            System.out.println("query message:"+se.getMessage());
        }

        return success;
    }

    /**
     * Overwrites diagnosis_data for a single diagnosis_id and returns false if the statement
     * throws an SQLException.
     */
    public boolean updateAnalysisJsonDataDB(SQLiteDatabase db, int diagId, String jsonString) {
        boolean success = true;
        String query;
        try {
            // The JSON text is bound as an argument so quotes inside it cannot break the statement
            query = String.format("UPDATE %s set %s=? where diagnosis_id = %d;", "diagnosisData",
                    "diagnosis_data", diagId);
            Log.e(TAG, "update sql:" + query);
            db.execSQL(query, new Object[]{jsonString});
        } catch (SQLException e) {
            success = false;
            System.out.println("updateAnalysisJsonDataDB query message:"+e.getMessage());
        }

        return success;
    }

    /**
     * Returns diagnosis_id mapped to filtered JSON array text for every diagnosisData row of the
     * given type. It reads the rows but does not modify the database.
     */
    public HashMap<Integer, String> getOldHairCompareAnalysisList(SQLiteDatabase db, int diagType) {

        HashMap<Integer, String> oldHairJsonList = new HashMap<>();

        Cursor cursor = null;
        try {
            cursor = db.query("diagnosisData", null, "diagnosis_type=" + diagType, null, null, null, null);
            // The moveToFirst check means that when no row has this type, the result is an empty
            // map.
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    int diagnosis_id = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String diagnosis_data = cursor.getString(cursor.getColumnIndex("diagnosis_data"));

                    ArrayList<JSONObject> objArray = new ArrayList<>();

                    // If diagnosis_data fails to parse, objects read before the failure are kept.
                    // When nothing was read, the row maps to "[]", which updateAnalysisJsonData
                    // later deletes.
                    try {
                        JSONArray diagArray = new JSONArray(diagnosis_data);
                        for (int i = 0; i < diagArray.length(); i++) {
                            JSONObject analysisObj = diagArray.getJSONObject(i);
                            objArray.add(analysisObj);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int objCount = objArray.size();
                    ArrayList<JSONObject> removeObjArray = new ArrayList<>();

                    // Keep scalp keratin/exposure results only when their compare index starts with 8
                    for (int i = 0; i < objCount; i++) {
                        JSONObject objAnalysis = objArray.get(i);

                        // getString throws when an entry has no Name or Index key. That exception
                        // is caught by the outer handler, which stops the whole scan and returns
                        // only the rows processed so far.
                        String name = objAnalysis.getString("Name");

                        if (name.equalsIgnoreCase("KeratinOfScalp")) {
                            String removeString = objAnalysis.getString("Index");
                            // An empty Index leaves the entry in place. For example, Index "5,2"
                            // splits to "5" and the entry is removed, while "8,1" keeps it.
                            if(!TextUtils.isEmpty(removeString)) {
                                String index = removeString.split(",")[0];
                                if (!index.equals("8")) {
                                    removeObjArray.add(objAnalysis);
                                }
                            }
                        } else if (name.equalsIgnoreCase("ExposureOfScalp")) {
                            String removeString = objAnalysis.getString("Index");
                            if(!TextUtils.isEmpty(removeString)) {
                                String index = removeString.split(",")[0];
                                if (!index.equals("8")) {
                                    removeObjArray.add(objAnalysis);
                                }
                            }
                        }
                    }

                    // Entries of any other Name are never collected here, so they always survive
                    // the filter.
                    objArray.removeAll(removeObjArray);

                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < objArray.size(); i++) {
                        JSONObject obj = objArray.get(i);
                        jsonArray.put(obj);
                    }
                    // Every row read is put in the map, even when nothing was removed, so the
                    // caller rewrites all of these rows.
                    oldHairJsonList.put(diagnosis_id, jsonArray.toString());

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("CURSOR", e.toString(), e);
        } finally {
            // Closed in finally so the cursor is released whether the scan finished or threw.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("CURSOR", e.toString(), e);
                }
            }
        }
        return oldHairJsonList;
    }

    /**
     * Opens (creating or upgrading first if needed) and keeps a writable handle, reporting whether
     * one was obtained.
     */
    public boolean open() throws SQLException
    {
        mDataBase = getWritableDatabase();

        return mDataBase != null;
    }

    @Override
    public synchronized void close()
    {
       // Closes the handle from open() before the framework's own close, which releases the
       // helper's database.
       if (mDataBase != null)
           mDataBase.close();
       super.close();
    }
}
