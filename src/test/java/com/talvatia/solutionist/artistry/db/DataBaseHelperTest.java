/*
 * Checks two triggers in the schema that DataBaseHelper creates, on a fresh database. Inserting a
 * diagnosis row must update its customer's userInfo row, and deleting the customer must remove
 * that customer's diagnoses. The diagnosis is inserted after the user so that its user_id is the
 * id that insert returned.
 */
package com.talvatia.solutionist.artistry.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database that DataBaseHelper creates: tables and the triggers that keep userInfo in step. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    @Test
    public void customerRowAndItsDiagnosesFollowTheTriggers() {
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("name", "Kim Mina");
        user.put("group_id", 0);
        user.put("customer_dir_path", "");
        // insert returns the new row id, or -1 on failure; that id serves as the diagnosis's
        // user_id and as the query argument.
        long userId = db.insert("userInfo", null, user);

        ContentValues diagnosis = new ContentValues();
        diagnosis.put("user_id", userId);
        diagnosis.put("diagnosis_type", 1);
        diagnosis.put("diagnosis_date", "2026-12-01 10:00:00");
        diagnosis.put("diagnosis_data", "[]");
        db.insert("diagnosisData", null, diagnosis);

        String[] args = {String.valueOf(userId)};
        try (Cursor c = db.rawQuery("select name, last_diagnosis_date, last_hair_diagnosis_date from userInfo where user_id=?", args)) {
            c.moveToFirst();
            assertEquals("Kim Mina", c.getString(0));
            // Diagnosis type 1 must fill only last_hair_diagnosis_date with the diagnosis date;
            // last_diagnosis_date stays null.
            assertNull(c.getString(1));
            assertEquals("2026-12-01 10:00:00", c.getString(2));
        }

        // Once the user row is deleted, no diagnosis row with its id may remain.
        db.delete("userInfo", "user_id=?", args);
        try (Cursor c = db.rawQuery("select count(*) from diagnosisData where user_id=?", args)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
