/*
 * Plays the device side of MediaHandler's bridge methods. A content provider registered under the
 * media store authority serves three album JPEGs. The camera is played by writing a photo to the
 * requested output and returning RESULT_OK. The crop, album grid and QR scanner screens are run
 * from the intents the page requests. Each call goes out through ask, which keeps its callback id
 * in lastId, and answer reads that reply, usually checked with assertCompressed. setUp grants
 * permissions, and some tests deny them again.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdalio.clinic.App;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.PatientHomeActivity;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.crop.UCropActivity;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.ixdalio.clinic.photo.MeenoPhotoActivity;
import com.ixdalio.clinic.photoview.ImagePagerActivity;
import com.ixdalio.clinic.qr.activity.ScannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Photos, crop and image browser; QR scanning. Camera, album and media store are played here. */
@RunWith(RobolectricTestRunner.class)
public class MediaHandlerTest {
    private MNWebViewActivity page;
    private BridgeWebView web;
    /**
     * Callback id of the latest ask; answer reads the reply to that call only.
     */
    private String lastId;

    /** The device's media store: album images served under content://media/external/images/media/N. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Album files: image N of the store is images.get(N-1). setUp refills the list before each
         * test.
         */
        public static final List<File> images = new ArrayList<>();
        /**
         * Every cursor handed out, so a test can check afterwards that each was closed.
         */
        static final List<Cursor> served = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 0; i < images.size(); i++) {
                // The collection uri gets every image, and any other uri gets the one whose id is
                // index+1, so .../media/2 gives album1. Because of the ||, parseId is never tried
                // on the collection uri, whose last segment is not a number.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i + 1) {
                    cursor.addRow(new Object[] {images.get(i).getPath(), i + 1});
                }
            }
            served.add(cursor);
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Id N opens images.get(N-1) read-only; an id outside 1..size throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Both lists are static, so they are emptied before refilling.
        MediaStoreProvider.images.clear();
        MediaStoreProvider.served.clear();
        for (int i = 0; i < 3; i++) {
            // Album images of 300x200, 400x200 and 500x200, blue with red side bands of 50, 100
            // and 150 px.
            MediaStoreProvider.images.add(image(new File(Environment.getExternalStorageDirectory(), "album" + i + ".jpg"), 300 + 100 * i, 200));
        }
        // Registered under MediaStore.AUTHORITY so resolver queries and file opens for media uris
        // reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = PageDriver.open("{\"url\":\"media.html\",\"isHideNavBar\":1}");
        web = PageDriver.webView(page);
    }

    @Test
    public void cameraPhotoIsCroppedSquareThenAnsweredOrAnsweredDirectlyWithIsCutOne() throws Exception {
        // A camera photo without isCut goes to the crop screen. 4000x3000 must come back as a
        // 3000-px square with its two 500-px red bands cut away.
        ask("photoPicker", "{\"photoType\":0,\"maxCount\":1}");
        takePhoto(4000, 3000);
        Intent crop = nextRequest();
        shadowOf(page).receiveResult(crop, RESULT_OK, crop(crop, 3000));
        assertCompressed(1);

        // With isCut 1 the photo is answered without any crop request.
        ask("photoPicker", "{\"photoType\":0,\"maxCount\":1,\"isCut\":1}");
        takePhoto(640, 480);
        assertCompressed(1);
    }

    @Test
    public void galleryImageGoesThroughTheCropScreen() throws Exception {
        // photoType 1 with isCut 0 asks the system picker (ACTION_PICK) rather than the album
        // grid.
        ask("photoPicker", "{\"photoType\":1,\"maxCount\":1,\"isCut\":0}");
        Intent pick = nextRequest();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The second album image is 400x200, so the crop must return its centred 200-px square.
        Uri second = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        shadowOf(page).receiveResult(pick, RESULT_OK, new Intent().setData(second));
        Intent crop = nextRequest();
        shadowOf(page).receiveResult(crop, RESULT_OK, crop(crop, 200));
        assertCompressed(1);
    }

    @Test
    public void albumGridAnswersTheSelectedImagesAndRefusesMoreThanMaxNumber() throws Exception {
        // Album with isCut 1 opens the MeenoPhotoActivity grid. With maxCount 1 the second tap is
        // refused with a toast, and only the first image is answered.
        ask("photoPicker", "{\"photoType\":1,\"maxCount\":1,\"isCut\":1}");
        Intent request = nextRequest();
        MeenoPhotoActivity grid = PageDriver.open(request);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("你最多只能选择1个图片！", ShadowToast.getTextOfLatestToast());
        confirm(grid, request);
        assertCompressed(1);

        // maxCount 3 with two taps answers two images, and afterwards every cursor the provider
        // served must be closed.
        ask("photoPicker", "{\"photoType\":1,\"maxCount\":3}");
        request = nextRequest();
        grid = PageDriver.open(request);
        tap(grid, 0);
        tap(grid, 2);
        confirm(grid, request);
        assertCompressed(2);
        for (Cursor cursor : MediaStoreProvider.served) {
            assertTrue("media store cursor closed", cursor.isClosed());
        }
    }

    @Test
    public void photoPickerAsksMissingPermissionsThenOpensTheCameraOrAnswersDenied() throws Exception {
        app().denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, photoPicker requests it, and answering the request with
        // PERMISSION_DENIED answers the page with error 10.
        ask("photoPicker", "{\"photoType\":0,\"maxCount\":1}");
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(10, answer().getInt("error"));

        // a new page, since an activity has one permission request open at a time
        page = PageDriver.open("{\"url\":\"media.html\",\"isHideNavBar\":1}");
        web = PageDriver.webView(page);
        ask("photoPicker", "{\"photoType\":0,\"maxCount\":1,\"isCut\":1}");
        request = shadowOf(page).getLastRequestedPermission();
        // Both the app-level grant and a GRANTED result are given, and the camera is then asked
        // for as usual.
        app().grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        takePhoto(640, 480);
        assertCompressed(1);
    }

    @Test
    public void photoStillOver80KbAtQualityZeroIsAnsweredAsCompressedAsItGets() throws Exception {
        ask("photoPicker", "{\"photoType\":0,\"maxCount\":1,\"isCut\":1}");
        Intent camera = nextRequest();
        int[] noise = new int[1500 * 1599]; // not subsampled: 1599 / 800 < 2
        // Random pixels from a fixed seed repeat on every run. Noise compresses poorly in JPEG, so
        // even the handler's most compressed output stays above 80 KB, and the file is still
        // answered.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 1500, 1599, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(page).receiveResult(camera, RESULT_OK, null);
        File sent = new File(answer().getJSONObject("data").getJSONArray("localURLs").getJSONObject(0).getString("url"));
        // Integer KB: this passes only at 82944 bytes (81 KB) or more, just past what the
        // at-most-80 check in assertCompressed allows.
        assertTrue(sent.length() / 1024 > 80);
    }

    @Test
    public void browserPicsPlayVideoLocationStateAndProgressDialog() throws Exception {
        // File uris of the three album images, sent as a JSON string under urls.
        JSONArray urls = new JSONArray();
        for (File image : MediaStoreProvider.images) {
            urls.put(Uri.fromFile(image).toString());
        }
        // index 3 is past the last of the three urls, so no browser opens; index 2 opens it on the
        // third image.
        ask("browserPics", new JSONObject().put("urls", urls.toString()).put("index", 3).toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        ask("browserPics", new JSONObject().put("urls", urls.toString()).put("index", 2).toString());
        ImagePagerActivity pager = PageDriver.next(page);
        ViewPager images = pager.findViewById(R.id.image_pager);
        assertEquals(2, images.getCurrentItem());
        ImageView shown = (ImageView) images.getChildAt(2); // pages 0 to 2 are made, 2 shown
        assertEquals(View.VISIBLE, shown.getVisibility());
        PageDriver.await(() -> shown.getDrawable() != null);
        // A width/height ratio of 500/200 = 2.5 identifies album2, within 0.05.
        assertEquals("album2's 500x200", 2.5f, (float) shown.getDrawable().getIntrinsicWidth() / shown.getDrawable().getIntrinsicHeight(), 0.05f);

        // playVideo hands the url to a viewer with ACTION_VIEW and type video/mp4.
        ask("playVideo", "{\"url\":\"http://127.0.0.1/v.mp4\"}");
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/v.mp4 video/mp4", video.getAction() + " " + video.getData() + " " + video.getType());

        LocationManager location = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        for (boolean gps : new boolean[] {true, false}) {
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
            // getLocationState answers state "1" when the GPS provider is enabled and "0" when it
            // is not.
            JSONObject answer = PageDriver.call(PageDriver.webView(page), "MediaHandler", "getLocationState", null);
            assertEquals(gps ? "1" : "0", answer.getJSONObject("data").getString("state"));
        }

        // Here showProgressDialog shows a Dialog, not a toast. dismissProgressDialog hides it, and
        // the page is then finishing too.
        ask("showProgressDialog", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ask("dismissProgressDialog", "{}");
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void scanQrCodeAnswersTheCodeTextOrErrorWhenCameraDenied() throws Exception {
        app().denyPermissions(Manifest.permission.CAMERA);
        // Scanning with the camera denied answers error 10 with subError 11 once the request is
        // refused.
        ask("scanQrCode", "{}");
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(10, answer().getInt("error"));
        assertEquals(11, answer().getInt("subError"));

        // Once granted, the scanner's decoded text comes back as data.resultStr.
        app().grantPermissions(Manifest.permission.CAMERA);
        ask("scanQrCode", "{}");
        Intent scan = nextRequest();
        shadowOf(page).receiveResult(scan, RESULT_OK, scan(scan, "clinic:doctor/2001"));
        assertEquals("clinic:doctor/2001", answer().getJSONObject("data").getString("resultStr"));
    }

    @Test
    public void patientHomeScanButtonSendsTheCodeToTheHomePage() throws Exception {
        ActivityController<PatientHomeActivity> controller = Robolectric.buildActivity(PatientHomeActivity.class).setup();
        PatientHomeActivity home = controller.get();
        // The patient home's own scan button, not a bridge call. The result is pushed to the home
        // page as a getScanResult call carrying resultStr.
        home.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, RESULT_OK, scan(scan, "patient-1001"));
        JSONObject sent = PageDriver.lastSent(PageDriver.webView(home));
        assertEquals("getScanResult", sent.getString("method"));
        assertEquals("patient-1001", sent.getJSONObject("data").getString("resultStr"));
        controller.destroy();
    }

    private void ask(String method, String data) throws Exception {
        // Every call goes to MediaHandler without waiting, and only the latest id is kept.
        lastId = PageDriver.callLater(web, "MediaHandler", method, new JSONObject(data));
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private JSONObject answer() throws Exception {
        return PageDriver.answer(web, lastId);
    }

    private Intent nextRequest() {
        // Consumes the next startActivityForResult intent from the page, so successive calls see
        // successive requests.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** The camera app writes a photo to the requested output and returns no data. */
    private void takePhoto(int width, int height) throws Exception {
        Intent camera = nextRequest();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo size sets the red band width; for example, 4000x3000 gives 500-px bands.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        shadowOf(page).receiveResult(camera, RESULT_OK, null);
    }

    /** Confirms the crop screen; it must write the centred square of the given side. */
    private static Intent crop(Intent request, int side) {
        // The crop screen is opened from the very intent the page requested. After confirm, its
        // result intent carries the output file in EXTRA_OUTPUT.
        UCropActivity crop = PageDriver.open(request);
        crop.findViewById(R.id.ucrop_confirm).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(((Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());
        // Points 8 px in from the left at the top and 8 px in from the right at the bottom must
        // both be blue, so no red band remains in the square.
        for (int corner : new int[] {cropped.getPixel(8, 0), cropped.getPixel(side - 9, side - 1)}) {
            assertTrue("no red band left", Color.blue(corner) > 200 && Color.red(corner) < 100);
        }
        return result;
    }

    private static void tap(MeenoPhotoActivity grid, int position) {
        GridView view = grid.findViewById(R.id.meeno_photo_gv);
        // A fresh item view for the position is built by the adapter, and its icon is clicked to
        // pick that image.
        view.getAdapter().getView(position, null, view).findViewById(R.id.item_meeno_photo_icon).performClick();
    }

    private void confirm(MeenoPhotoActivity grid, Intent request) {
        grid.findViewById(R.id.meeno_photo_confirm).performClick();
        // The grid's result code and intent are delivered to the page as the result of the
        // original request.
        shadowOf(page).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /** The page got localURLs of n JPEG files compressed to 80 KB at most, with their Base64 and size in MB. */
    private void assertCompressed(int n) throws Exception {
        // size is the file length in MB formatted with "#.0", so 51200 bytes gives 51200/1048576 =
        // 0.049, shown as ".0". The integer check bytes.length/1024 <= 80 lets files of up to
        // 82943 bytes pass.
        JSONArray urls = answer().getJSONObject("data").getJSONArray("localURLs");
        assertEquals(n, urls.length());
        for (int i = 0; i < n; i++) {
            JSONObject image = urls.getJSONObject(i);
            File file = new File(image.getString("url"));
            byte[] bytes = Files.readAllBytes(file.toPath());
            // A JPEG file starts with the SOI marker FF D8.
            assertTrue("JPEG data", bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
            assertTrue("80 KB at most", bytes.length / 1024 <= 80);
            assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), image.getString("urlBase64"));
            assertEquals(new DecimalFormat("#.0").format(file.length() / 1048576.0), image.getString("size"));
        }
    }

    /** A JPEG photo: blue, with red bands down the sides a square crop must cut away. */
    private static File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // band = (width - height) / 2, so 4000x3000 gives 500 and the centred height-sized square
        // is all blue. When width is not above height the band is zero or negative, and no red is
        // drawn.
        int band = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < band; x++) {
                bitmap.setPixel(x, y, Color.RED);
                bitmap.setPixel(width - 1 - x, y, Color.RED);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A camera preview frame (NV21; its Y plane shows the text's QR code centred on white). */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // Dark QR modules become luma 0 and light ones 255.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size Y plane followed by a half-size interleaved VU plane, so 640x480
        // takes 307200 + 153600 bytes. Only Y is filled, and the chroma bytes stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            frame[i] = (byte) (code.get(i % width, i / width) ? 0 : 255);
        }
        return frame;
    }

    /** Runs the scanner: the surface appears, the camera shows a blank frame and then the code. */
    private static Intent scan(Intent request, String text) throws Exception {
        ScannerActivity scanner = PageDriver.open(request);
        SurfaceView preview = scanner.findViewById(R.id.scanner_preview);
        // Each registered surface callback is told the surface was created, as if the preview had
        // appeared.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The scanner's private camera field, read by reflection to reach its preview size and
        // preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scanner.isFinishing());
        // The frame with the code ends the scan with RESULT_OK and the text in the result intent.
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        assertEquals(RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }
}
