/*
 * Downloads the firmware whose URL AppConfig holds into a cache file on a background thread, then
 * passes that file to OTAUtils on the main thread and shows the transfer's progress. A failed
 * download and a failed transfer both end in fail(), which leaves the screen open with the failure
 * text. A finished transfer shows a toast and closes the screen; when AppConfig reports
 * isIs5610TypeAndDFU, it also posts an EventBus event first.
 */
package com.lanremex.laxasfit.function.device;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseTitleWithSkinActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.ble.ota.OTAUtils;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.ys.module.toast.ToastTool;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the band's new firmware and sends it (extra "type" 1: the band is already in upgrade mode).
 */
public class DeviceOtaActivity extends BaseTitleWithSkinActivity {
    private TextView progressTv;
    /**
     * Bound to the main looper, so the download thread's outcome reaches progressTv and OTAUtils
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int setLayoutId() {
        return R.layout.activity_device_ota;
    }

    @Override
    protected void init() {
        super.init();
        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.setTitle(R.string.ota_title, getColor(R.color.color_title_text_light));
        titleBar.setLeftImage(R.mipmap.icon_left_arrow_grey);
        progressTv = findViewById(R.id.ota_progress_tv);
        progressTv.setText(getString(R.string.ota_progress, 0));
        File file = new File(getCacheDir(), "firmware.bin");
        String url = AppConfig.getInstance().getFirmwareUrl();
        // An empty URL fails at once and no download thread is started.
        if (url.isEmpty()) {
            fail();
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(new URL(NetWorkManager.getBaseUrl()), url).openStream()) {
                // REPLACE_EXISTING overwrites a firmware.bin left from an earlier run, where
                // Files.copy would otherwise throw.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                handler.post(() -> send(file));
            } catch (Exception e) {
                // Any failure is routed here, including a malformed URL and an I/O error.
                handler.post(this::fail);
            }
        }).start();
    }

    private void send(File file) {
        OTAUtils otaUtils = new OTAUtils(this, (byte) 1, (byte) 0, file.getPath(), getString(R.string.ota_title), false);
        otaUtils.setCallback(new OTAUtils.Callback() {
            @Override
            public void OTAFinish() {
                if (AppConfig.getInstance().isIs5610TypeAndDFU()) {
                    EventBus.getDefault().post("OTA_5610_SUCCESS");
                }
                ToastTool.showNormalLong(DeviceOtaActivity.this, R.string.ota_success);
                // Only success closes the screen.
                finish();
            }

            @Override
            public void progress(int progress) {
                progressTv.setText(getString(R.string.ota_progress, progress));
            }

            @Override
            public void OTAError() {
                fail();
            }
        });
    }

    private void fail() {
        progressTv.setText(R.string.ota_fail);
        ToastTool.showNormalLong(this, R.string.ota_fail);
    }
}
