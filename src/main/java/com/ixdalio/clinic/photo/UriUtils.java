package com.ixdalio.clinic.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {
  /**
   * File path of a file:// Uri, or of a content:// Uri from MediaStore's DATA column; null when the
   * content Uri has no such row.
   */
  public static String getPath(Context context, Uri uri) {
    if (uri == null) {
      return null;
    }
    // The scheme is compared case-insensitively. Any other scheme, file or none, returns the Uri's
    // path part.
    if ("content".equalsIgnoreCase(uri.getScheme())) {
      Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
      if (cursor == null) {
        return null;
      }
      try {
        // Only the first row is read.
        return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
      } finally {
        // Closed in finally, so the cursor is released even if getColumnIndexOrThrow throws.
        cursor.close();
      }
    }
    return uri.getPath();
  }
}
