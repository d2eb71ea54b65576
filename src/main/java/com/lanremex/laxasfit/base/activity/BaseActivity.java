package com.lanremex.laxasfit.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.enums.DataType;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.ys.module.toast.ToastTool;
import com.ys.module.utils.ActivityCollectorUtils;

/**
 * Base of every screen: inflates setLayoutId() into view, then onCreateMap and init; colours the
 * status bar with initColor() and keeps the screen in ActivityCollectorUtils while it is open.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeContent();
        super.onCreate(savedInstanceState);
        ActivityCollectorUtils.addActivity(this);
        view = getLayoutInflater().inflate(setLayoutId(), null);
        setContentView(view);
        if (!isDisableStatusBar()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, initColor()));
        }
        onCreateMap(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtils.removeActivity(this);
        super.onDestroy();
    }

    protected void beforeContent() {
    }

    protected abstract int setLayoutId();

    protected void onCreateMap(Bundle savedInstanceState) {
    }

    protected void init() {
    }

    public int initColor() {
        return com.lhzl.skin.R.color.color_bg_page;
    }

    public boolean isDisableStatusBar() {
        return false;
    }

    public void showActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void showActivity(Class<?> clazz, int type) {
        startActivity(new Intent(this, clazz).putExtra("type", type));
    }

    /**
     * The band is connected; a short toast says so when it is not.
     */
    public boolean isConnect() {
        if (isConnectForNull()) {
            ToastTool.showNormalShort(this, R.string.not_connect);
            return false;
        }
        return true;
    }

    /**
     * No band is connected; no toast.
     */
    public boolean isConnectForNull() {
        return !MBleManager.getInstance().isConnect();
    }

    /**
     * No band data transfer is under way.
     */
    public boolean isSync() {
        return NotifyWriteUtils.getInstance().getDataStatus() != DataType.SYNCHRONOUS;
    }
}
