/*
 * Groups file helpers for the app's storage folder under external storage: recursive delete and
 * copy, suffix-based delete, rename, and image path building. The delete, copy and rename helpers
 * are static. Only getFilePath needs the lazily created singleton, because it reads the image-type
 * suffixes held in instance fields. Delete and copy walk directories by calling themselves for
 * each child folder.
 */
package com.talvatia.solutionist.artistry.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

    /**
     * Resolved once when the class loads, from the external storage directory at that moment;
     * IMAGE_PATH is built from it.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/Innisfree";
    public static final String IMAGE_PATH = ROOT_PATH + "/Image";
    private static final String TAG = "FileManager";
    private static FileManager mInstance = null;
    private final String TYPE_ORIGINAL = "original";
    private final String TYPE_CONVERT = "convert";
    private final String TYPE_THREED = "3d";
    private final String TYPE_TEMP = "temp";

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (mInstance == null)
            mInstance = new FileManager();
        return mInstance;
    }

    /**
     * Does nothing when the source does not exist. The source is left in place if renameTo fails.
     */
    public static void fileRename(String srcDir, String dstDir) {
        File srcFile = new File(srcDir);
        if (srcFile.exists()) {
            File dstFile = new File(dstDir);
            if (srcFile.renameTo(dstFile)) {
                srcFile.delete();
            }
        }
    }

    /**
     * Returns false for a null path, a missing path or a directory. It returns true once delete()
     * has been called on an existing regular file.
     */
    public static boolean deleteFile(String path) {
        boolean ret = false;
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {

                Log.i(TAG, "deleteFile, Is Not Exist : " + path);
            } else {
                if (!file.isFile()) {
                    Log.i(TAG, "deleteFile, Is Not File : " + path);
                } else {
                    Log.i(TAG, "deleteFile, delete : " + path);
                    file.delete();
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Convenience overload that wraps the path in a File.
     */
    public static int deleteDir(String path, boolean isDeleteFolder) {
        File file = new File(path);
        return deleteDir(file, isDeleteFolder);
    }

    /**
     * Checks only the direct children of f, matching on the end of each absolute path. For
     * example, the suffix .jpg removes every direct child whose path ends that way. Returns 1 if f
     * exists, else 0.
     */
    public static int deleteFiles(File f, String containStr) {
        if (f.exists()) {
            for (File childFile : f.listFiles()) {
                if (childFile.getAbsolutePath().endsWith(containStr)) {
                    childFile.delete();
                }
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Deletes every file below the folder. With isDeleteFolder false, sub-folders are emptied but
     * kept. With true, each sub-folder and then the folder itself are removed. Returns 1 if the
     * folder existed, else 0.
     */
    public static int deleteDir(File file, boolean isDeleteFolder) {
        Log.i(TAG, "deleteDir : " + file.getPath() + (isDeleteFolder ? ", with child Folder" : ""));
        if (file.exists()) {
            for (File childFile : file.listFiles()) {
                if (childFile.isDirectory()) {
                    deleteDir(childFile.getAbsolutePath(), isDeleteFolder);
                } else {
                    childFile.delete();
                }
            }
            // 자기 폴더 삭제
            if (isDeleteFolder) {
                file.delete();
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Copies a single file or a whole tree. Destination folders are created one level at a time
     * with mkdir as the recursion descends, so the parent of dest must already exist.
     */
    public static void copyFolder(File src, File dest) throws IOException {

        if (src.isDirectory()) {

            // if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdir();
            }

            // list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile, destFile);
            }

        } else {
            // if file, then copy it
            // Use bytes stream to support all file types
            InputStream in = new FileInputStream(src);
            // The nested try/finally blocks close the output and then the input, even if a read or
            // a write throws.
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buffer = new byte[1024];

                    int length;
                    // copy the file content in bytes
                    while ((length = in.read(buffer)) > 0) {
                        // Only the count actually read is written from the 1024-byte buffer. The
                        // loop stops once read returns a count that is not positive, as at end of
                        // file.
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Returns null for a null or empty mode name. Example: mode ScalpStatus with CONVERT_IMAGE
     * gives IMAGE_PATH/ScalpStatus_convert.jpg. A null or unmatched image type uses the temp
     * suffix.
     */
    public String getFilePath(String modeName, ImageType imageType) {
        String ret = null;

        if (TextUtils.isEmpty(modeName))
            ret = null;
        else {
            String typeStr = null;

            if (imageType == ImageType.ORIGINAL_IMAGE)
                typeStr = TYPE_ORIGINAL;
            else if (imageType == ImageType.CONVERT_IMAGE)
                typeStr = TYPE_CONVERT;
            else if (imageType == ImageType.THREED_IMAGE)
                typeStr = TYPE_THREED;
            else
                typeStr = TYPE_TEMP;

            String fileName = String.format("%s_%s", modeName, typeStr);

            ret = IMAGE_PATH + File.separator + fileName + ".jpg";
        }
        return ret;
    }

}
