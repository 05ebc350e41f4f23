/*
 * Media calls for JS: taking or picking photos with optional square cropping, QR scanning,
 * full-screen image viewing, video playback, a GPS-on check and a progress dialog. Calls that wait
 * on another screen keep the JS callback in currentCallBack and let onActivityResult or
 * onRequestPermissionsResult finish the work, telling requests apart by request code. The photo
 * flows choose camera, album or multi-picker from photoType, maxCount and isCut. Chosen images end
 * in processPics, which downsamples them, recompresses them to JPEG near 80 KB, saves them in the
 * image directory and returns paths, Base64 and sizes.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixdalio.clinic.App;
import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.crop.UCrop;
import com.ixdalio.clinic.jsmodel.CallBackFunction;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.constant.MNConstant;
import com.ixdalio.clinic.jsmodel.util.PermissionUtils;
import com.ixdalio.clinic.photo.MeenoPhotoActivity;
import com.ixdalio.clinic.photo.PhotoManager;
import com.ixdalio.clinic.photo.UriUtils;
import com.ixdalio.clinic.photoview.ImagePagerActivity;
import com.ixdalio.clinic.qr.activity.ScannerActivity;
import com.ixdalio.clinic.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 媒体相关协议：拍照选图、扫码、浏览图片、播放视频
 */

public class MediaHandler extends DefaultHandler {
  String TAG = "MediaHandler";
  boolean isFirst = true;

  /**
   * Holds the JS callback of the latest photo or scan request; a new request overwrites it before
   * an older result arrives.
   */
  private CallBackFunction currentCallBack;
  private ArrayList<String> qiniuPics = new ArrayList<String>();

  /**
   * 选择多张图片,和多选
   */
  public static final int PHOTO_MANY = 1002;
  public static final int FOOTPRINT_LOCATION = 1003;

  /**
   * 0 sends an album or camera image through the square crop before processPics; 1 sends it
   * straight to processPics. onActivityResult reads it, so it must still hold the value
   * photoPicker set.
   */
  private int isCut = 0;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onResume() {
    super.onResume();
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("---onActivityResult-->", "requestCode:" + requestCode + "--resultCode-:" + resultCode);
    // An empty picker result returns without calling back.
    if (requestCode == PHOTO_MANY && resultCode == Activity.RESULT_OK && data != null) {
      // The multi-picker returns its chosen paths in the "pics" extra.
      ArrayList<String> pics = data.getStringArrayListExtra("pics");
      if (pics.size() == 0) {
        return;
      }
      processPics(pics);
    } else if (requestCode == PhotoManager.REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
      // 相册
      if (isCut == 1) {
        String path = PhotoManager.onActivityResult(requestCode, resultCode, data, fragment.getActivity());
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(path);

        processPics(pics);
      } else if (isCut == 0) {
        //裁剪头像
        if (data.getData() != null) {
          startCropActivity(data.getData());
        } else {
          Toast.makeText(fragment.getActivity(), "没有获取到正确的图片路径", Toast.LENGTH_SHORT).show();
        }

      }

    } else if (requestCode == PhotoManager.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
      // 相机
      if (isCut == 1) {
        // As with the album, 1 processes the result path directly, while 0 crops the file named by
        // PhotoManager.path instead of reading the Intent.
        String path = PhotoManager.onActivityResult(requestCode, resultCode, data, fragment.getActivity());
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(path);

        processPics(pics);
      } else if (isCut == 0) {
        //裁剪
        startCropActivity(Uri.fromFile(new File(PhotoManager.path)));
      }

    } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
      // 裁剪
      String path = PhotoManager.onActivityResultCrop(fragment, requestCode, resultCode, data);
      ArrayList<String> pics = new ArrayList<String>();
      pics.add(path);

      processPics(pics);
    } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
      // This branch does not check resultCode; it acts only when UCrop.getOutput gives a Uri.
      Uri resultUri = UCrop.getOutput(data);
      if (resultUri != null) {
        String path = UriUtils.getPath(fragment.getActivity(), resultUri);

        ArrayList<String> pics = new ArrayList<String>();
        pics.add(path);

        processPics(pics);
      }
    }

    // This check stands apart from the chain above, so it sees every result. With RESULT_OK, a
    // stored callback and data, a null scan string is sent as "" in resultStr. Other result codes
    // send nothing to JS.
    if (requestCode == SCANNING_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        if (currentCallBack != null) {
          if (data != null) {
            JSONObject resultObj = new JSONObject();
            try {
              String resultStr = data.getStringExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN);
              resultObj.put("resultStr", resultStr == null ? "" : resultStr);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            callbackSuccess(currentCallBack, resultObj);
          }
        }
      } else {
        return;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // After the camera request from scanQrCode, a grant opens the scanner as scanQrCode would, and
    // a denial fails with NO_CAMERA_PERMISSION_ERROR.
    if (requestCode == QR_CODE_CAMERA_PERMISSION_REQ_CODE) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Intent intent = new Intent();
        intent.setClass(activity, ScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivityForResult(intent, SCANNING_REQUEST_CODE);
      } else {
        callbackFail(currentCallBack, MNWEB_ERROR_PLUGIN, NO_CAMERA_PERMISSION_ERROR, "没有相机权限");
      }
    } else if (requestCode == PHOTO_PERMISSION_REQ_CODE) {
      // A grant reruns photoPicker with the saved request; that call checks permissions again and,
      // now granted, goes on to pick.
      if (PermissionUtils.allGranted(grantResults)) {
        photoPicker(photoPickerData, currentCallBack);
      } else {
        callbackFail(currentCallBack, MNWEB_ERROR_PLUGIN, NO_CAMERA_PERMISSION_ERROR, "没有相机或存储权限");
      }
    }
  }

  /**
   * Crops to a 1:1 aspect into a new PNG at quality 50, named by the millisecond clock in the
   * external storage root. The result comes back to the fragment as UCrop.REQUEST_CROP and is
   * handled in onActivityResult.
   */
  private void startCropActivity(Uri uri) {
    UCrop ucrop = UCrop.of(uri,
      Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "capture" + System.currentTimeMillis() + ".png")));

    //configuration
    ucrop.withAspectRatio(1f, 1f);

    UCrop.Options options = new UCrop.Options();
    //图片格式
    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
    //图片压缩后输出质量
    options.setCompressionQuality(50);

    ucrop.withOptions(options).start(fragment.getActivity(), fragment);

  }

  /**
   * 对图片进行压缩
   */
  public static void compressBmpToFile(Bitmap bmp, File file) {
    // A null bitmap writes nothing and leaves any existing file untouched.
    if (bmp == null) {
      return;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
    // Quality steps 80, 70, … 0, so there are at most eight re-encodes. The size test uses whole
    // KB, so anything under 82944 bytes counts as within 80 KB.
    int options = 80;
    // 循环判断压缩后图片是否大于80kb,大于继续压缩; quality 0 is the last try, whatever its size
    while (baos.toByteArray().length / 1024 > 80 && options > 0) {
      baos.reset();

      // 每次都减少10
      options = options - 10;
      // 这里压缩options%，把压缩后的数据存放到baos中
      bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
    }

    // The stream is closed either way; a write failure is logged and leaves the file partly
    // written.
    try (FileOutputStream fos = new FileOutputStream(file)) {
      // 将压缩后的图片保存的本地上指定路径中
      fos.write(baos.toByteArray());
      fos.flush();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The first decode only reads dimensions and returns no bitmap; the second decodes with sample
   * size be. Android rounds inSampleSize down to a power of two, so a 3000x2000 image with be 6
   * decodes at 1/4, 750x500. An unreadable file gives null, which processPics reports as a
   * failure.
   */
  private Bitmap compressImageFromFile(String srcPath) {
    BitmapFactory.Options newOpts = new BitmapFactory.Options();
    newOpts.inJustDecodeBounds = true;//只读边,不读内容
    Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

    newOpts.inJustDecodeBounds = false;
    int w = newOpts.outWidth;
    int h = newOpts.outHeight;
    float hh = 800f;
    float ww = 480f;
    // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
    int be = 1;
    // Example: 3000x2000 gives be = (int)(3000/480) = 6; 1000x3000 gives 3000/800 = 3. A square
    // image is scaled by its width like a wide one; images within 480x800 keep be = 1.
    if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
      be = (int) (newOpts.outWidth / ww);
    } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
      be = (int) (newOpts.outHeight / hh);
    }
    if (be <= 0)
      be = 1;
    newOpts.inSampleSize = be;//设置采样率

    newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设
    newOpts.inPurgeable = true;// 同时设置才会有效
    newOpts.inInputShareable = true;//。当系统内存不够时候图片自动被回收

    bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
    return bitmap;//压缩好比例大小后再进行质量压缩
  }

  /**
   * 拍照或从相册选择图片
   *
   * @param data     : 传入参数
   * @param function : 回调函数
   */
  public void photoPicker(final JSONObject data, final CallBackFunction function) {
    // photoType and maxCount are required ints; if one is missing, it throws after isCut is set
    // and is only logged. photoType 0 opens the camera whatever maxCount is. photoType 1 with
    // maxCount 1 uses the plain album when isCut is 0 and the one-item multi-picker when it is 1.
    // photoType 1 with maxCount above 1 always uses the multi-picker, whose results skip cropping.
    Log.e(TAG, "DATA---" + data.toString());
    PermissionUtils.checkPermission(fragment.getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckPermissionCallBack() {
      @Override
      public void onAllGranted() {
        if (data != null) {
          currentCallBack = function;
          try {
            isCut = data.has("isCut") ? data.getInt("isCut") : 0;
            int photoType = data.getInt("photoType");//(0拍照,1相册)
            int maxCount = data.getInt("maxCount");//能够选择照片数量,单选或多选

            if (photoType == 0) {
              //调用相机拍照
              PhotoManager.camera(fragment);
            } else if (photoType == 1 && maxCount == 1) {
              if (isCut == 0) {
                PhotoManager.ablum(fragment);
              } else if (isCut == 1) {
                Intent intent = new Intent(fragment.getActivity(), MeenoPhotoActivity.class);
                intent.putExtra("maxNumber", maxCount);
                fragment.startActivityForResult(intent, PHOTO_MANY);
              }
            } else if (photoType == 1 && maxCount > 1) {
              Intent intent = new Intent(fragment.getActivity(), MeenoPhotoActivity.class);
              intent.putExtra("maxNumber", maxCount);
              fragment.startActivityForResult(intent, PHOTO_MANY);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onDenied(String[] permission) {
        // Asked through the fragment, so onRequestPermissionsResult gets PHOTO_PERMISSION_REQ_CODE
        // and picks again after a grant.
        photoPickerData = data;
        currentCallBack = function;
        fragment.requestPermissions(permission, PHOTO_PERMISSION_REQ_CODE);
      }
    });
  }

  /**
   * Decodes and compresses each image in turn on the calling thread. The first unreadable image
   * fails the whole request, and images already saved are left out of the reply. Each entry gets
   * url, urlBase64 (left out if encoding throws) and the compressed file's size from getFileSize.
   */
  private void processPics(ArrayList<String> pics) {
    try {
      JSONArray imageArray = new JSONArray();
      Log.d(TAG, "压缩前的时间----" + System.currentTimeMillis());

      for (int i = 0; i < pics.size(); i++) {
        Bitmap bitmap = compressImageFromFile(pics.get(i));//原图进行压缩
        if (bitmap == null) {
          callbackFail(currentCallBack, MNWEB_ERROR_PLUGIN, MNWEB_ERROR_OK, "图片读取失败");
          return;
        }
        // Named by the millisecond clock and the index. The name says .png but the data is JPEG.
        String fileName = "little_" + System.currentTimeMillis() + "_" + i + ".png";
        File appDir = new File(MNConstant.IMAGE_DIRECTORY);
        if (!appDir.exists()) {
          appDir.mkdirs();
        }
        File compressedFile = new File(MNConstant.IMAGE_DIRECTORY, fileName);
        compressBmpToFile(bitmap, compressedFile);//进行本地缓存
        Log.e(TAG, "文件大小:" + compressedFile.length());

        JSONObject imageObject = new JSONObject();
        imageObject.put("url", MNConstant.IMAGE_DIRECTORY + File.separator + fileName);
        //返回imgBase64
        try {
          imageObject.put("urlBase64", FileUtil.encodeBase64File(MNConstant.IMAGE_DIRECTORY + File.separator + fileName));
        } catch (Exception e) {
          e.printStackTrace();
        }
        imageObject.put("size", getFileSize(compressedFile.length()));
        imageArray.put(imageObject);
      }

      Log.e(TAG, "压缩后的时间----" + System.currentTimeMillis());
      JSONObject resultObject = new JSONObject();
      resultObject.put("localURLs", imageArray);
      callbackSuccess(currentCallBack, resultObject);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取文件大小，返回以M为单位、保留一位小数的字符串（不带单位）
   *
   * @param fileS
   * @return
   */
  private String getFileSize(long fileS) {
    // Example: 1572864 bytes is 1.5 MB and gives "1.5". The #.0 pattern drops the leading zero, so
    // 524288 bytes gives ".5" and 0 bytes gives ".0".
    return new DecimalFormat("#.0").format(fileS * 1.0 / 1024.0 / 1024.0);
  }


  /**
   * These codes must differ from each other, from PHOTO_MANY and from the photo and crop codes,
   * because the result handlers tell requests apart only by code.
   */
  private static final int SCANNING_REQUEST_CODE = 1201;
  private static final int QR_CODE_CAMERA_PERMISSION_REQ_CODE = 1301;
  private static final int NO_CAMERA_PERMISSION_ERROR = 11;
  private static final int PHOTO_PERMISSION_REQ_CODE = 3;
  /**
   * The request is kept while permissions are asked for, so the grant handler can repeat
   * photoPicker with it.
   */
  private JSONObject photoPickerData;

  /**
   * 扫描二维码
   */
  public void scanQrCode(JSONObject data, final CallBackFunction function) {
    // Stored before the permission check, so both the direct scan and a scan started after a grant
    // answer this caller.
    this.currentCallBack = function;
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, QR_CODE_CAMERA_PERMISSION_REQ_CODE);
      return;
    }

    Intent intent = new Intent();
    intent.setClass(activity, ScannerActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    fragment.startActivityForResult(intent, SCANNING_REQUEST_CODE);
  }

  /**
   * 浏览图片
   */
  public void browserPics(JSONObject data, CallBackFunction function) {
    if (data == null) {
      return;
    }
    try {
      int index = 0;
      String urls = "";
      // urls is a JSON array held in a string. The viewer opens only when the array has more than
      // index entries: with two URLs, index 1 opens on the second image and index 2 opens nothing.
      // The JS callback is never answered.
      if (data.has("index")) {
        index = data.getInt("index");
      }
      if (data.has("urls")) {
        urls = data.getString("urls");
      }

      String[] imageUrls = null;
      if (!TextUtils.isEmpty(urls)) {
        JSONArray array = new JSONArray(urls);
        imageUrls = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
          imageUrls[i] = array.getString(i);
        }
      }
      if (imageUrls != null && imageUrls.length > index) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", index);
        activity.startActivity(intent);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }


  }

  /**
   * 播放视频
   */
  public void playVideo(JSONObject data, CallBackFunction function) {
    try {
      // The URL is offered to any app that views video/mp4. FLAG_ACTIVITY_NO_HISTORY keeps the
      // player out of the back stack once the user leaves it.
      String videoUrl = data.getString("url");
      Uri uri = Uri.parse(videoUrl);
      //调用系统自带的播放器
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, "video/mp4");
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      activity.startActivity(intent);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * 获取当前定位服务是否开启
   *
   * @return 0 ：未开启；1：开启
   */
  public String getLocationState() {
    // Only the GPS provider is checked, so network location alone reports 0. The state is the
    // quoted string "1" or "0", not a number.
    LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
//   GPS定位
    boolean GPSState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (GPSState) {
      return "{\"state\":\"" + 1 + "\"}";
    } else {
      return "{\"state\":\"" + 0 + "\"}";
    }

  }

  public void getLocationState(JSONObject data, CallBackFunction function) {
    try {
      // The text built by getLocationState always parses, so JS receives {"state": "1"} or
      // {"state": "0"}.
      callbackSuccess(function, new JSONObject(getLocationState()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 显示加载框
   *
   * @param data
   * @param function
   */
  @Override
  public void showProgressDialog(JSONObject data, CallBackFunction function) {
    activity.showProgressDialog("拼命加载中....");
  }

  /**
   * 取消加载框并关闭当前页面
   *
   * @param data
   * @param function
   */
  public void dismissProgressDialog(JSONObject data, CallBackFunction function) {
    // Besides hiding the dialog, this finishes the hosting activity, which ends the page.
    activity.dismissProgressDialog();
    activity.finish();
  }

}
