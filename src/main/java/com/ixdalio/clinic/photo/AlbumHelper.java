/*
 * Lists every image path in the external media store as unselected photo entities, in descending
 * id order.
 */
package com.ixdalio.clinic.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumHelper {
  public static ArrayList<MeenoPhotoEntity> getAllPhotos(Activity sActivity) {
    ArrayList<MeenoPhotoEntity> listForPathName = new ArrayList<>();
    ContentResolver cr = sActivity.getContentResolver();
    String[] projection = new String[]{
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media._ID
    };
    // The query sorts by id ascending and the list is reversed at the end, so the entries come out
    // in descending id order.
    String sortOrder = MediaStore.Images.Media._ID;
    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
        null, null, sortOrder);
    // A null or empty cursor yields an empty list. The cursor is closed whenever it is non-null.
    if (cursor != null && cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
        MeenoPhotoEntity entity = new MeenoPhotoEntity();
        entity.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        entity.setSelected(false);
        listForPathName.add(entity);
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    Collections.reverse(listForPathName);
    return listForPathName;
  }
}
