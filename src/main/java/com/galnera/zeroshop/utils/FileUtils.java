package com.galnera.zeroshop.utils;

import java.io.File;

public class FileUtils {

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
