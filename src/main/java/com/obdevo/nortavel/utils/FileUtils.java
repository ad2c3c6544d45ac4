/*
 * Reads text from assets or from any stream, and copies downloaded streams into files under the
 * application's files directory. Failures are printed and end in a null string or a deleted file
 * rather than an exception. Each public method closes the stream it is given, and both saves share
 * one private copy loop.
 */
package com.obdevo.nortavel.utils;

import android.content.Context;

import com.obdevo.nortavel.base.CustomApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading assets and streams, and saving downloads into the app's files directory.
 */
public class FileUtils {

    /** File name of a downloaded update package in the files directory. */
    public static final String APK_NAME = "update.apk";

    /**
     * Assets are decoded as UTF-8; a missing asset makes open throw, which gives null.
     */
    public static String readAssetsFile(Context context, String fileName) {
        try {
            return convertToString(context.getAssets().open(fileName), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the whole stream and closes it; null when reading fails. */
    public static String convertToString(InputStream inputStream, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
        }
    }

    /** Saves a downloaded city data file under the files directory, named by its hash. */
    public static void saveLocFile(InputStream inputStream, String name) {
        // CustomApplication.instance must already be set; FileOutputStream truncates, so an older
        // file of the same name is replaced.
        save(inputStream, new File(CustomApplication.instance.getFilesDir(), name));
    }

    public static void saveApk(InputStream inputStream) {
        save(inputStream, new File(CustomApplication.instance.getFilesDir(), APK_NAME));
    }

    private static void save(InputStream inputStream, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file is removed, so a truncated download is not left under its
            // final name.
            file.delete();
        } finally {
            // The output is closed before the input; close() skips nulls, which covers a
            // FileOutputStream that failed to open.
            close(out);
            close(inputStream);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
