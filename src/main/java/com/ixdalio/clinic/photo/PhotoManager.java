package com.ixdalio.clinic.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.ixdalio.clinic.crop.UCrop;

import java.io.File;

/**
 * Starts the camera (request 102) or the album (request 101) for a fragment and turns their
 * results into file paths.
 */
public class PhotoManager {
  public static final int REQUEST_ALBUM = 101;
  public static final int REQUEST_CAMERA = 102;

  /** File the camera writes its photo to; a new one for each camera() call. */
  public static String path;

  public static void camera(Fragment fragment) {
    // The timestamped name gives each photo a new file in the external storage root.
    File file = new File(Environment.getExternalStorageDirectory(), "photo_" + System.currentTimeMillis() + ".jpg");
    file.getParentFile().mkdirs();
    path = file.getAbsolutePath();
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    fragment.startActivityForResult(intent, REQUEST_CAMERA);
  }

  /**
   * Picks one image from MediaStore's external images.
   */
  public static void ablum(Fragment fragment) {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    fragment.startActivityForResult(intent, REQUEST_ALBUM);
  }

  /**
   * Path of the album's picked image or of the camera's photo; null for a cancelled or other
   * result.
   */
  public static String onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    if (resultCode != Activity.RESULT_OK) {
      return null;
    }
    // An album result without data falls through to return null, since its code is not
    // REQUEST_CAMERA.
    if (requestCode == REQUEST_ALBUM && data != null) {
      return UriUtils.getPath(activity, data.getData());
    }
    // The camera result carries no path, so the file named before launch is returned.
    return requestCode == REQUEST_CAMERA ? path : null;
  }

  /**
   * Path of the image a crop wrote (its output Uri).
   */
  public static String onActivityResultCrop(Fragment fragment, int requestCode, int resultCode, Intent data) {
    // Checks neither code: callers must first confirm REQUEST_CROP, RESULT_OK and a non-null data.
    return UriUtils.getPath(fragment.getActivity(), UCrop.getOutput(data));
  }
}
