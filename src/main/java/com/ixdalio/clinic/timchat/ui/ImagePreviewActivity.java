/*
 * Previews one image file and lets the user confirm it, returning the same path and whether the
 * original-size box is checked. onCreate reads the path extra and wires the title action, then
 * showImage reads the image bounds, picks a power-of-two sample size for the screen, decodes,
 * scales to fit, rotates by the EXIF orientation and shows the result, while labelling the
 * checkbox with the file size. A missing file, or an empty one whose bounds cannot be read, closes
 * the screen at once; a decode or EXIF failure only shows a toast.
 */
package com.ixdalio.clinic.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdalio.clinic.R;
import com.tencent.qcloud.ui.TemplateTitle;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends Activity {

    private String path;
    private CheckBox isOri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        path = getIntent().getStringExtra("path");
        isOri = (CheckBox) findViewById(R.id.isOri);
        TemplateTitle title = (TemplateTitle) findViewById(R.id.imagePreviewTitle);

        // Returns RESULT_OK with the unchanged path and the checkbox state; leaving by the back
        // key gives the caller no OK result.
        title.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isOri", isOri.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        showImage();

    }

    private void showImage() {
        // An empty path leaves the screen open with nothing shown.
        if(path.equals("")){
            return;
        } else {
            File file = new File(path);
            if (file.exists()) {
                /*实例化Options对象*/
                BitmapFactory.Options options = new BitmapFactory.Options();

                /*由于options.inJustDecodeBounds设为了true，所以decodeFile函数将
                只做图片边界方面的解码，并不会生成实际的图片，但是尽管如此，
                options对象的一些字段还是会被设置值*/
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);

                // Closes only when the file is empty and its bounds could not be read (a failed
                // decode reports -1). A non-empty file goes on using whatever bounds were decoded.
                if(file.length()==0&&options.outWidth<=0){
                    finish();
                    return;
                }

                /*计算原始图片的像素数*/
                long rawPixels = options.outWidth * options.outHeight;

                //如果file.length()!=0则直接取file.length()，否则按rawPixels/3估算
                /*估算原始图片文件大小*/
                long rawbytes = file.length()==0?rawPixels/3:file.length();

                //屏幕大小
                int maxWidth, maxHeight;
                int width = options.outWidth;
                int height = options.outHeight;
                /*按原始图片的宽高比适配屏幕*/
                if (width > height) {
                    maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                    maxHeight = maxWidth * height / width;
                } else {
                    maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                    maxWidth = width * maxHeight / height;
                }

                /*获取缩放比例*/
                int scaling = 1;
                if (height > maxHeight || width > maxWidth) {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;
                    // Doubles the sample size while both halved sides divided by it still exceed
                    // the limits, so the decoded image stays roughly no smaller than the target;
                    // for 4000x3000 against 1080x810, halves 2000 and 1500 pass once to give 2,
                    // then 1000 and 750 fail and it stops at 2.
                    while (halfHeight / scaling > maxHeight && halfWidth / scaling > maxWidth) {
                        scaling *= 2;
                    }
                }

                // 显示原图大小
                isOri.setText(getString(R.string.chat_image_preview_ori) + "(" + getFileSize(rawbytes) + ")");
                try {
                    options.inSampleSize = scaling;
                    /*由于这次decodeFile不是只解码图片边界，所以会尝试开辟内存空间*/
                    options.inJustDecodeBounds = false;

                    // Factors from the sampled size to the fitted size; continuing the example,
                    // 1080/(4000/2) = 0.54 and 810/(3000/2) = 0.54, so both axes shrink equally.
                    float widScale=(float)maxWidth/(float)(width/scaling);
                    float heiScale=(float)maxHeight/(float)(height/scaling);
                    Matrix sc= new Matrix();
                    sc.postScale(widScale, heiScale);
                    Bitmap oBitmap = BitmapFactory.decodeFile(path, options);
                    // A file that cannot be decoded gives no bitmap and fails like an unreadable one.
                    if (oBitmap == null) throw new IOException("cannot decode " + path);

                    //判断图片方向
                    ExifInterface exifInterface = new ExifInterface(path);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    // Because postRotate comes after postScale, the bitmap is scaled to the fitted
                    // size first and then rotated; orientations other than the two listed keep
                    // only the scale.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            sc.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            sc.postRotate(180);
                            break;
                    }
                    // Filtering is on, so the scaled copy is smoothed; this transformed copy, not
                    // the decoded bitmap, is what gets displayed.
                    Bitmap b2 = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(), sc, true);
                    ((ImageView)findViewById(R.id.image)).setImageBitmap(b2);

                } catch (IOException e) {
                    //加载图片失败
                    Toast.makeText(ImagePreviewActivity.this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Formats a byte count with integer division, so values round down: 5000 gives 4K and
     * 1,536,000 gives 1M.
     */
    private String getFileSize(long size){
        StringBuilder fileSize = new StringBuilder();
        if(size<1024){
            fileSize.append(size).append("B");
        } else if(size<1024*1024){
            size = size / 1024;
            fileSize.append(size).append("K");
        } else{
            size = size / 1024 / 1024;
            fileSize.append(size).append("M");
        }
        return fileSize.toString();
    }

}
