/*
 * Scans codes from the live camera preview. The camera opens once the preview surface exists and
 * the camera permission is granted. Each preview frame is decoded with ZXing, the first decoded
 * text is shown, and decoding of further frames stops. The camera is opened from onResume,
 * surfaceCreated and the permission result, because any of them can come last, and it is released
 * in onPause.
 */
package cn.rallenex.xzbar;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.PermissionUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：相机预览帧用zxing解码，显示解出的文字
 */
public class ZbarActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set from the "isLandSpace" extra; it fixes both the screen orientation and the preview
     * rotation.
     */
    private boolean landscape;
    /** 预览帧的宽高，打开相机时取相机的预览尺寸 */
    int frameWidth = 640, frameHeight = 480;
    private TextView resultTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landscape = getIntent().getBooleanExtra("isLandSpace", false);
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_zbar);
        setToolBarWithBack(getString(R.string.nav_scan));
        resultTV = (TextView) findViewById(R.id.scanResultTV);
        ((SurfaceView) findViewById(R.id.previewSV)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // Each guard makes repeated calls harmless: no surface yet, a camera already open, or a
        // permission request just sent all return early.
        if (holder == null || camera != null || !PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            // Portrait screens rotate the preview by 90 degrees; landscape keeps it unrotated.
            camera.setDisplayOrientation(landscape ? 0 : 90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            AppLog.e("打开相机失败", e);
            // releaseCamera handles a half-set-up camera, so a failure after open still frees it.
            releaseCamera();
            AppShow.toastShow(R.string.scan_camera_failed);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first width*height bytes of a default NV21 preview frame are the luminance plane;
        // the whole frame is used as the crop, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                0, 0, frameWidth, frameHeight, false);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            resultTV.setText(text);
            // Clearing the callback stops decoding after the first result while the preview keeps
            // running.
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
        } catch (NotFoundException e) {
            //这一帧没有二维码，等下一帧
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder makes openCamera wait for the next surfaceCreated.
        this.holder = null;
    }
}
