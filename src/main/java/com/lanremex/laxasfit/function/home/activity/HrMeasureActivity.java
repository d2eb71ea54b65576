/*
 * Shows today's latest heart-rate reading and lets the user start or stop a live measurement on
 * the device. On open it loads today's last stored DayHrEntity. The button works only while
 * isConnect() is true; it flips isMeasure, updates the button and heart animation, and writes the
 * matching switchHeart command. Results arrive through HrDataHelper's onMeasureResult, which ends
 * the measurement and shows the count. The BLE callback resets the state and shows a toast when
 * the device reports that it closed the heart test. Both callbacks are registered in onResume and
 * removed in onDestroy.
 */
package com.lanremex.laxasfit.function.home.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.ble.SettingIssuedUtils;
import com.lanremex.laxasfit.ble.bean.AlarmClockBean;
import com.lanremex.laxasfit.ble.callback.BleInfoCallback;
import com.lanremex.laxasfit.ble.enums.DeviceContro;
import com.lanremex.laxasfit.ble.enums.SettingSuccess;
import com.lanremex.laxasfit.ble.infoutils.BleDataUtils;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.lanremex.laxasfit.databaseMoudle.hr.DayHrEntity;
import com.lanremex.laxasfit.databaseMoudle.hr.HrDataHelper;
import com.lanremex.laxasfit.databaseMoudle.hr.HrServiceImpl;
import com.lanremex.laxasfit.function.home.fragment.newHistory.HistoryOfHrActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.toast.ToastTool;
import com.ys.module.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class HrMeasureActivity extends BaseActivity implements HrDataHelper.HrDataCallback {
    TitleBar tb_title;
    ImageView ivHeartIcon;
    Button toggle_hr;
    TextView tvHrMeasure;

    /**
     * Shared service instance, used here only to read today's last stored heart-rate entry.
     */
    private HrServiceImpl hrService = HrServiceImpl.getInstance();
    private Animation measureAnim;
    /**
     * Whether a measurement is running; flipped by the button and cleared by a result or by a
     * device stop event.
     */
    private boolean isMeasure = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_measure_hr;
    }

    @Override
    protected void init() {
        tb_title = findViewById(R.id.tb_title);
        ivHeartIcon = findViewById(R.id.home_step_heart_iv);
        toggle_hr = findViewById(R.id.toggle_hr);
        tvHrMeasure = findViewById(R.id.home_hr_measure_result_tv);
        // Page background follows the skin: white for the light skin list, the dark home-data
        // colour for any other skin.
        view.setBackgroundColor(SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT?
                ContextCompat.getColor(this,R.color.white):ContextCompat.getColor(this,com.lhzl.skin.R.color.color_bg_home_data_top_dark));
        tb_title.setTitle(R.string.home_tab_hr,ContextCompat.getColor(this,com.lhzl.skin.R.color.color_bg_home_data_top_dark));
        tb_title.setLeftImage(R.mipmap.icon_title_back_light);
        tb_title.setRightImage(R.mipmap.fgm_home_history);
        // The right title icon opens the heart-rate history screen.
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View view) {
                showActivity(HistoryOfHrActivity.class);
            }
        });
        measureAnim = AnimationUtils.loadAnimation(this, R.anim.anim_measure);
        updateTodayLastData();
        // Taps are ignored while disconnected. isMeasure is flipped before the write so
        // switchHeart receives the new state: true to start, false to stop.
        toggle_hr.setOnClickListener(view -> {
            if (!isConnect()){
                return;
            }
            isMeasure = !isMeasure;
            setButtonBg(isMeasure);
            NotifyWriteUtils.getInstance().
                    write(SettingIssuedUtils.switchHeart(isMeasure));
        });
        tb_title.setTitleBg(R.color.white);
        view.setBackgroundResource(com.lhzl.skin.R.color.color_bg_page_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, measurement results and device events reach this screen.
        HrDataHelper.getInstance().registerCallback(this);
        BleDataUtils.addCallBack(bleInfoCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HrDataHelper.getInstance().unRegisterCallback(this);
        BleDataUtils.removeCallBack(bleInfoCallback);
    }

    /**
     * true clears the reading to "--", starts the pulse animation and shows the stop label; false
     * shows the start label, stops the animation and restores the static heart image.
     */
    private void setButtonBg(boolean measure) {
        if (measure) {
            tvHrMeasure.setText("--");
            ivHeartIcon.startAnimation(measureAnim);
            toggle_hr.setText(R.string.text_stop);
        } else {
            toggle_hr.setText(R.string.text_start);
            ivHeartIcon.clearAnimation();
            ivHeartIcon.setImageResource(R.mipmap.main_heart);
        }
    }

    @Override
    public void onMeasureResult(DayHrEntity dayHr) {
        // Returns early if the result view is not bound.
        if (tvHrMeasure == null) {
            return;
        }
        // Sets task "7" to "1" when AppConfig reports it as received, before the UI is updated.
        if (AppConfig.getInstance().isTaskReceive("7")) {
            AppConfig.getInstance().setTask("7", "1");
        }
        // Posted with runOnUiThread so the view changes happen on the UI thread. A result ends the
        // measurement: e.g. a count of 72 shows "72" and the button goes back to start.
        runOnUiThread(() -> {
            isMeasure = false;
            setButtonBg(false);
            tvHrMeasure.setText(dayHr.getCount() + "");
        });
    }

    private void updateTodayLastData() {
        // Today's date, formatted with DateUtils.YYYY_MM_DD_DATA, is the lookup key; with no entry
        // for today the field shows "--".
        String current = DateUtils.YYYY_MM_DD_DATA.format(new Date());
        DayHrEntity lastHeart = hrService.findLast(current);
        if (lastHeart != null) {
            tvHrMeasure.setText(lastHeart.getCount() + "");
        } else {
            tvHrMeasure.setText("--");
        }
    }
    /**
     * Only callDeviceContro acts on its input; the other callbacks log or do nothing.
     */
    BleInfoCallback bleInfoCallback=new BleInfoCallback() {
        @Override
        public void callUserUpdate() {
            LogUtils.e("debug===>callUserUpdate");
        }

        @Override
        public void callAlarmclock(List<AlarmClockBean> alarmClockBean) {
            LogUtils.e("debug===>callAlarmclock");
        }



        @Override
        public void callDeviceContro(DeviceContro deviceContro) {
            LogUtils.e("debug===>callDeviceContro===>"+deviceContro);
            // The device ended the heart test. isMeasure is reset before the view check, so it is
            // cleared even when the views are not bound; the toast and button reset then run on
            // the UI thread.
            if (deviceContro== DeviceContro.DEVICE_CLOSR_HEART_TEST){
                isMeasure =false;
                if (toggle_hr==null)
                {return;}
                LogUtils.e("debug===退出心率测试==>");
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         LogUtils.e("debug===退出心率测试==>");
                         ToastTool.showNormalLong(HrMeasureActivity.this,R.string.cannot_measure);
                         setButtonBg(false);
                     }
                 });

            }
        }

        @Override
        public void callSettingSuccess(SettingSuccess settingSuccess, boolean success) {
            LogUtils.e("debug===>callSettingSuccess===>"+settingSuccess);
        }

        @Override
        public void callSettingUpdate() {

        }
    };

    @Override
    public int initColor() {
        return com.lhzl.skin.R.color.color_bg_page_dark;
    }


}
