/*
 * Holds the app's storage folder names and a static list of temporary file paths, and deletes a
 * file or whole directory tree.
 */
package com;

import java.io.File;
import java.util.ArrayList;

public class AppConstants {
    /** The app's folder on external storage, where saved images go. */
    public static final String FOLDER_NAME = "Background Eraser";
    public static final String tempDirName = ".BackgroundEraserTemp";
    public static ArrayList<String> tempFiles = new ArrayList<>();

    /**
     * Works depth-first, since a directory can only be deleted once it is empty; for a plain file
     * listFiles() returns null, so only the file itself is deleted.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
