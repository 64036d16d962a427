/*
 * Saves and reads whole text files as UTF-8 in the app's private storage: save overwrites the
 * named file, and read returns its full text, or null when it cannot be opened.
 */
package com.android.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files private to the app.
 */
public class FileUtils {
    public static void save(Context context, String name, String text) {
        // MODE_PRIVATE replaces any earlier content; a write failure is only printed.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null when nothing was saved under that name.
     */
    public static String read(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            // A read of -1 on an empty file becomes length 0 here, giving an empty string rather
            // than an exception.
            return new String(bytes, 0, Math.max(length, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
