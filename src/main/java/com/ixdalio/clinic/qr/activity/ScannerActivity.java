/*
 * Runs the camera only while the preview surface exists. It opens in surfaceCreated and is
 * released in surfaceDestroyed or onPause, whichever comes first. Each preview frame goes to
 * onPreviewFrame, which reads the frame's luminance and tries one QR decode. The first success
 * sets the result and finishes; failures wait for the next frame.
 */
package com.ixdalio.clinic.qr.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.R;

/**
 * Shows the camera preview and decodes each preview frame (NV21) for a QR code; the first text
 * found goes back as Constant.INTENT_EXTRA_KEY_QR_SCAN with RESULT_OK. Back leaves RESULT_CANCELED.
 */
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    /**
     * One reader is reused across frames and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ((SurfaceView) findViewById(R.id.scanner_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening or setup throws, the error is printed and the screen shows no preview.
            camera = Camera.open();
            // This rotates only what is shown; the bytes passed to onPreviewFrame stay in sensor
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field makes the second release, from onPause followed by
            // surfaceDestroyed, do nothing.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after finish(), so a second result is not set.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // In NV21 the first width×height bytes are the luminance plane, which is all this source
        // reads; the crop covers the whole frame, and false means no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN, result.getText()));
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // Resetting after success and failure alike clears decoder state before the next
            // frame.
            reader.reset();
        }
    }
}
