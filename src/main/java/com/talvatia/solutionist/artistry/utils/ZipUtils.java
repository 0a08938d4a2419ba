package com.talvatia.solutionist.artistry.utils;

/**
 * Helpers for the folders that unpacked product archives fill.
 */
public class ZipUtils {

    /** Deletes the folder with everything in it; FileManager.deleteDir does the work. */
    public static void deleteFolder(String path) {
        FileManager.deleteDir(path, true);
    }
}
