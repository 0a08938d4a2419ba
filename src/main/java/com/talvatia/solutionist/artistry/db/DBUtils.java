package com.talvatia.solutionist.artistry.db;

import com.talvatia.solutionist.artistry.utils.Utils;

/**
 * File-level helpers for the app's database.
 */
public class DBUtils {
    /** Path of the app's database file; DataBaseHelper sets it when it is created. */
    static String sDBPath = null;

    /** Copies the app's database file to dstPath (a failure is logged by Utils.fileCopy). */
    static void copyDB(String dstPath) {
        Utils.fileCopy(sDBPath, dstPath);
    }
}
