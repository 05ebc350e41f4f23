/*
 * Shows a cached image full screen and closes on any tap of the root layout. onCreate resolves the
 * filename extra to a cache path through FileUtil and hands it to getImage, which picks a
 * power-of-two sample size against half the screen size, decodes, and rotates by the EXIF
 * orientation. A failed decode shows a toast and leaves the image view unset.
 */
package com.ixdalio.clinic.timchat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.timchat.utils.FileUtil;

import java.io.IOException;

public class ImageViewActivity extends MNBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String filename = getIntent().getStringExtra("filename");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        String path = FileUtil.getCacheFilePath(filename);
        Bitmap bitmap = getImage(path);
        // getImage returns null when the file cannot be decoded or its EXIF cannot be read, and
        // then no bitmap is set.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 按屏幕尺寸等比例压缩并加载图片
     */
    private Bitmap getImage(String path) {
        /*实例化Options对象*/
        BitmapFactory.Options opts = new BitmapFactory.Options();

        /*由于options.inJustDecodeBounds设为了true，所以decodeFile函数将
        只做图片边界方面的解码，并不会生成实际的图片，但是尽管如此，
        options对象的一些字段还是会被设置值*/
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opts);

        //屏幕大小的一半
        int maxWidth, maxHeight;
        int width = opts.outWidth;
        int height = opts.outHeight;
        /*按原始图片的宽高比适配屏幕*/
        if (width > height) {
            maxWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
            maxHeight = maxWidth * height / width;
        } else {
            maxHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            maxWidth = width * maxHeight / height;
        }
        /*获取缩放比例*/
        int scaling = 1;
        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // With halves 2000 and 1500 the loop goes 1, 2, 4 and stops when 1500/4 = 375 no
            // longer exceeds 405, so the image decodes at about 1000x750; no matrix scaling
            // follows, so that sampled size is what is shown.
            while (halfHeight / scaling > maxHeight && halfWidth / scaling > maxWidth) {
                scaling *= 2;
            }
        }

        try {
            opts.inSampleSize = scaling;
            /*由于这次decodeFile不是只解码图片边界，所以会尝试开辟内存空间*/
            opts.inJustDecodeBounds = false;

            Matrix sc = new Matrix();
            Bitmap oBitmap = BitmapFactory.decodeFile(path, opts);
            if (oBitmap == null) {
                Toast.makeText(ImageViewActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                return null;
            }

            //判断图片方向
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    sc.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    sc.postRotate(180);
                    break;
            }
            // Only a rotation is applied, on a filtered copy of the decoded bitmap.
            return Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(), sc, true);

        } catch (IOException e) {
            //加载图片失败
            return null;
        }
    }

}
