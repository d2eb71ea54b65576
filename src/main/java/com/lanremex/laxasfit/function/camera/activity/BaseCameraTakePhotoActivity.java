package com.lanremex.laxasfit.function.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone camera for the band's camera remote: a preview and a shutter that saves a photo in
 * the app's pictures folder. The band leaving camera mode closes it.
 */
@SuppressWarnings("deprecation")
public class BaseCameraTakePhotoActivity extends BaseActivity implements SurfaceHolder.Callback {
    private Camera camera;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init() {
        SurfaceView preview = findViewById(R.id.camera_preview_sv);
        preview.getHolder().addCallback(this);
        camera = Camera.open();
        findViewById(R.id.camera_shutter_btn).setOnClickListener(v -> takePhoto());
        IntentFilter filter = new IntentFilter("Laxasfit.com.simpleCamera.exitCamera_for_app");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter, Constans.RECEIVER_PERMISSION, null);
        }
    }

    private void takePhoto() {
        camera.takePicture(null, null, (data, cam) -> {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            cam.startPreview();
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        camera.release();
        super.onDestroy();
    }
}
