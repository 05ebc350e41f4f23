/*
 * Builds the Intent for UCropActivity through chained calls: of() stores the source and
 * destination Uris, withAspectRatio and withOptions add ratio and compression extras, and start()
 * aims the Intent at UCropActivity and launches it from the fragment. getOutput reads the
 * destination back from the result Intent, which UCropActivity fills under the same
 * MediaStore.EXTRA_OUTPUT key used in the request.
 */
package com.ixdalio.clinic.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Builds the request for UCropActivity: source and destination Uris, aspect ratio and output
 * compression; the result comes back to the fragment under REQUEST_CROP.
 */
public class UCrop {
  public static final int REQUEST_CROP = 69;

  static final String EXTRA_INPUT_URI = "com.ixdalio.clinic.crop.InputUri";
  static final String EXTRA_OUTPUT_URI = MediaStore.EXTRA_OUTPUT;
  static final String EXTRA_ASPECT_RATIO_X = "com.ixdalio.clinic.crop.AspectRatioX";
  static final String EXTRA_ASPECT_RATIO_Y = "com.ixdalio.clinic.crop.AspectRatioY";
  static final String EXTRA_COMPRESSION_FORMAT = "com.ixdalio.clinic.crop.CompressionFormat";
  static final String EXTRA_COMPRESSION_QUALITY = "com.ixdalio.clinic.crop.CompressionQuality";

  /**
   * Each builder call adds to this one Intent, so start() has to come last or later settings are
   * not sent.
   */
  private final Intent intent = new Intent();

  public static UCrop of(Uri source, Uri destination) {
    UCrop uCrop = new UCrop();
    uCrop.intent.putExtra(EXTRA_INPUT_URI, source);
    uCrop.intent.putExtra(EXTRA_OUTPUT_URI, destination);
    return uCrop;
  }

  /**
   * UCropActivity crops only when both values are above zero; for example, 1 and 1 gives the
   * largest centred square.
   */
  public UCrop withAspectRatio(float x, float y) {
    intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
    intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
    return this;
  }

  /**
   * The bundle's entries are copied into the Intent at this call, so options changed afterwards
   * are not carried.
   */
  public UCrop withOptions(Options options) {
    intent.putExtras(options.bundle);
    return this;
  }

  public void start(Context context, Fragment fragment) {
    intent.setClass(context, UCropActivity.class);
    fragment.startActivityForResult(intent, REQUEST_CROP);
  }

  /** The cropped image's Uri from a RESULT_OK result, or null. */
  public static Uri getOutput(Intent intent) {
    return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
  }

  public static class Options {
    private final Bundle bundle = new Bundle();

    public void setCompressionFormat(Bitmap.CompressFormat format) {
      // The enum's name is stored so UCropActivity can rebuild it with valueOf; without it the
      // crop is written as JPEG.
      bundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
    }

    public void setCompressionQuality(int quality) {
      // Passed to Bitmap.compress; when it is unset UCropActivity uses 90.
      bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
    }
  }
}
