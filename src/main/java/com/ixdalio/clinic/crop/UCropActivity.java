package com.ixdalio.clinic.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdalio.clinic.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image; the confirm button writes the largest centred crop of the requested
 * aspect ratio to the destination and returns RESULT_OK with its Uri. Back leaves RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
  private Bitmap bitmap;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ucrop_activity);
    // If opening or decoding fails, bitmap stays null and the image view shows nothing.
    try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
      bitmap = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ((ImageView) findViewById(R.id.ucrop_image)).setImageBitmap(bitmap);
    findViewById(R.id.ucrop_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        crop();
      }
    });
  }

  private void crop() {
    Intent intent = getIntent();
    float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
    float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // Without a ratio the whole image is kept; otherwise the longer side is cut to fit it.
    if (ratioX > 0 && ratioY > 0) {
      // Compares the two aspect ratios by cross-multiplying: 4000x3000 at 1:1 gives 4000 > 3000,
      // so the width is cut to 3000.
      if (width * ratioY > height * ratioX) {
        width = Math.round(height * ratioX / ratioY);
      } else {
        // Taller than the ratio: 1080x1920 at 4:3 gives 3240 < 7680, so the height becomes
        // round(1080 * 3 / 4) = 810.
        height = Math.round(width * ratioY / ratioX);
      }
    }
    // The offsets centre the crop: 4000x3000 cut to 3000 wide starts at x = 500, y = 0.
    Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
    Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
    try (OutputStream out = getContentResolver().openOutputStream(output)) {
      // JPEG when no format was given.
      cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
        intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
      // The result is set only after compress has written the stream; on an exception none is set
      // and the caller gets RESULT_CANCELED.
      setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Finishes whether or not the write succeeded.
    finish();
  }
}
