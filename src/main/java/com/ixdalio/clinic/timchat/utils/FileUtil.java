package com.ixdalio.clinic.timchat.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ixdalio.clinic.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具类: files the chat writes live in the app's cache dir.
 */
public class FileUtil {

    public enum FileType {
        IMG,
        AUDIO,
        VIDEO,
        FILE,
    }

    private FileUtil() {
    }

    /**
     * A new empty file for the given kind, in the external pictures dir, or the cache when there is
     * none. Null when it cannot be created.
     */
    public static File getTempFile(FileType type) {
        // Null when external storage is unavailable, hence the cache fallback.
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = App.getInstance().getCacheDir();
        // FILE gets a null suffix, for which createTempFile uses ".tmp".
        String suffix = type == FileType.IMG ? ".jpg" : type == FileType.AUDIO ? ".amr" : type == FileType.VIDEO ? ".mp4" : null;
        try {
            // E.g. IMG_ plus generated digits plus .jpg. The name is unique within dir.
            return File.createTempFile(type.name() + "_", suffix, dir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of a file Uri, or for a content Uri a copy of its content in the cache. Null when
     * it cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        // File Uris are used in place and not copied.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Named after the Uri's last segment, so two Uris ending the same way overwrite one copy.
        String path = getCacheFilePath(uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String getCacheFilePath(String fileName) {
        // fileName is appended as given.
        return App.getInstance().getCacheDir().getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Copies the file at path to the cache file fileName, replacing it.
     */
    public static boolean copyToCache(String path, String fileName) {
        try {
            // An existing cache file of that name is replaced. A missing source returns false.
            Files.copy(new File(path).toPath(), new File(getCacheFilePath(fileName)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
