/*
 * Reads a whole file into memory and returns it Base64-encoded.
 */
package com.ixdalio.clinic.utils;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil {
    /**
     * The whole file's bytes as Base64 text (no line breaks).
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        // The buffer is sized from the file length up front; readFully throws if fewer bytes
        // arrive, and the try block closes the stream either way.
        byte[] buffer = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(buffer);
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}
