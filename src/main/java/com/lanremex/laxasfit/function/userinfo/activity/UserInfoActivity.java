/*
 * Shows and edits the user's profile (nickname, sex, birthday, height, weight, length unit and
 * temperature unit), posts it to the server and writes it to the connected device over BLE. init
 * reads the "isRegister" extra and then takes one of two paths. In register mode it seeds a
 * default profile. Otherwise it loads the cached profile and unit settings, then fetches the
 * server copy. initView renders the resulting bean, converting height and weight into the device
 * unit. Row clicks open dialogs that write straight into userInfoBean and the text views, while
 * the single-choice choosers report back through the main-looper handler by request code. The
 * confirm button runs verifyUserInfo and then uploadUserInfo, whose success callback saves the
 * profile and units, writes profile and nickname bytes to the device and closes the screen.
 */
package com.lanremex.laxasfit.function.userinfo.activity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.ble.SettingIssuedUtils;
import com.lanremex.laxasfit.ble.infoutils.BleDataUtils;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.function.userinfo.update.UpdateInfoUtils;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.network.bean.UserInfoBean;
import com.lanremex.laxasfit.network.exception.ApiException;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.utils.ChooserUtils;
import com.lanremex.laxasfit.utils.SignUtils;
import com.lanremex.laxasfit.utils.StringUtils;
import com.lanremex.laxasfit.view.BottomDialog;
import com.lanremex.laxasfit.view.CycleWheel;
import com.lanremex.laxasfit.view.RulerWheel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.ys.module.log.LogUtils;
import com.ys.module.select.UnLimitDatePicker;
import com.ys.module.toast.ToastTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UserInfoActivity extends BaseActivity{

    /**
     * Request codes passed to ChooserUtils.showSingleDialog and matched against msg.what in
     * handler; the sex, unit and temperature codes are sent from the row clicks below.
     */
    private static final int SELECT_WEIGHT_CODE = 1002;
    private static final int SELECT_HEIGHT_CODE = 1003;
    private static final int SELECT_SEX_CODE = 1004;
    private static final int SELECT_UNIT_CODE = 1005;
    private static final int SELECT_TEMPERATURE_UNIT_CODE = 1006;
    private final Pattern p = Pattern.compile("[a-zA-Z0-9|\u4e00-\u9fa5]+");
    LinearLayout titleLl;
    TitleBar titleBar;

    TextView nickTv;
    TextView sexTv;
    TextView birthdayTv;
    TextView heightTv;
    TextView weightTv;
    TextView unitTv;
    TextView tempUnitTv;

    private QMUITipDialog mTipDialog;
    private UserInfoBean userInfoBean;
    /**
     * Option labels shared by the sex, unit and temperature choosers; each click clears and
     * refills it, so its contents belong to whichever chooser was opened last.
     */
    private List<String> itemDatas = new ArrayList<>();
    /**
     * Height ruler values as strings, filled in init: cmHeight holds 50 to 240 and inHeight 20 to
     * 94; the height dialog looks up the stored stature by its string form.
     */
    private List<String> cmHeight = new ArrayList<>();
    private List<String> inHeight = new ArrayList<>();

    /**
     * isMetric mirrors institution == 1 and isCelsius mirrors temperature == 1; the handler
     * updates each pair together, and isMetric picks the unit for every label, default and wheel.
     */
    private boolean isMetric = true;
    private boolean isCelsius = true;
    /**
     * Set from the "isRegister" intent extra; it decides between seeding defaults and loading the
     * profile, and where the success callback of the upload goes next.
     */
    private boolean isRegister = false;
    private int institution = 1;//1为公制，2为英制
    private int temperature = 1;//1=摄氏度；2=华氏度
    RelativeLayout tempUnitRl;
    @Override
    protected void beforeContent() {
        super.beforeContent();
        if (SkinManager.getInstance().getCurSkinType()== SkinType.SKIN_LIST_LIGHT){
            setTheme(R.style.AppTheme);
        }else{
            setTheme(R.style.AppTheme_Dark);
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_userinfo;
    }


    private void initViewIds() {
        titleLl = findViewById(R.id.user_info_title);
        titleBar = findViewById(R.id.tb_title);
        nickTv = findViewById(R.id.user_info_nick_Tv);
        sexTv = findViewById(R.id.user_info_sex_tv);
        birthdayTv = findViewById(R.id.user_info_birthday_tv);
        heightTv = findViewById(R.id.user_info_height_tv);
        weightTv = findViewById(R.id.user_info_weight_tv);
        unitTv = findViewById(R.id.user_info_unit_tv);
        tempUnitTv = findViewById(R.id.user_info_temperature_unit_tv);
        tempUnitRl = findViewById(R.id.user_info_temperature_unit_rl);
    }

    @Override
    protected void init() {
        // The light-status-bar flag exists from API 23 (M), so it is set only there and only for
        // the light skin.
        if (SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_LIGHT) {
            View decor = this.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // Views must be bound before the title bar setup and click listeners below use them.
        initViewIds();

        // Title text colour, back icon, background and confirm text colour each pick a light or
        // dark resource from the same skin check.
        titleBar.setTitle(R.string.user_info_title,SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT?
                ContextCompat.getColor(this, R.color.color_title_text_light):ContextCompat.getColor(this,R.color.color_title_text_dark));
        titleBar.setLeftImage( SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_LIGHT ? R.mipmap.icon_left_arrow_grey : R.mipmap.icon_back);
        titleBar.setTitleBg(SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_LIGHT ? com.lhzl.skin.R.color.color_bg_page : com.lhzl.skin.R.color.color_bg_page_dark);
        titleBar.setRightBtnText(R.string.text_confirm, SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_LIGHT ? ContextCompat.getColor(this, R.color.color_title_text_light) :
                ContextCompat.getColor(this, R.color.color_title_text_dark));

        // Nothing is sent unless verifyUserInfo passes; the current device units are copied into
        // the bean just before upload, so the saved copy records the units its height and weight
        // are in.
        titleBar.setRightCallback(v -> {
            if (verifyUserInfo()) {
                mTipDialog.show();
                userInfoBean.setInstitution(institution);
                userInfoBean.setTemperature(temperature);
                uploadUserInfo();
            }
        });

        mTipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        // The loading dialog can't be cancelled by the user; only the success or error callback of
        // a request dismisses it.
        mTipDialog.setCancelable(false);

        isRegister = this.getIntent().getBooleanExtra("isRegister", false);
        titleBar.setVis(!isRegister);

        // Register mode seeds a fresh profile (man, born 20 years before today, 170 cm, 65 kg,
        // metric) and renders it at once, with no server request.
        if (isRegister) {
            userInfoBean = new UserInfoBean();
            userInfoBean.setSex(1);
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, -20);
            userInfoBean.setBirthday(StringUtils.yyyy_MM_dd.format(endDate.getTime()));
            userInfoBean.setStature(170);
            userInfoBean.setWeight(65);
            userInfoBean.setInstitution(1);
            initView();
        } else {
            // Edit mode shows loading while it reads the cached profile and the stored length and
            // temperature units (each defaulting to 1), then fetches the server copy; initView
            // runs only from that fetch's success callback.
            mTipDialog.show();
            userInfoBean = SpUtils.getShareData("key_user_info",UserInfoBean.class);
            institution = (int) SpUtils.getData("key_device_unit",1);
            temperature = (int) SpUtils.getData("key_device_temperature_unit",1);
            // With no cached profile, an empty one is used. The screen shows the device unit.
            if (userInfoBean==null){
                userInfoBean = new UserInfoBean();
            }
            isMetric = institution == 1;
            getUserInfo();

        }

        // Each call to init appends to these lists, so they hold one copy of each value only
        // because init runs once per activity.
        for (int i = 50; i <= 240; i++) {
            cmHeight.add(String.valueOf(i));
        }

        for (int i = 20; i < 95; i++) {
            inHeight.add(String.valueOf(i));
        }
        setClicks();
    }


    /**
     * Builds the common query map, computes its signature and only then adds it under "sign", so
     * the signature is taken from the map without that key.
     */
    private void getUserInfo() {
        Map<String, String> map = Constans.getPubQueryMap();
        String sign = SignUtils.getSign(map, true);
        map.put("sign", sign);
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().getUserInfo(map), response -> {
            mTipDialog.dismiss();
            UserInfoBean bean = response.getDecodeInfo();
            // A null decoded body keeps the cached or empty bean, and initView renders whichever
            // bean is left.
            if (bean != null) {
                userInfoBean = bean;
            }
            initView();
        }, t -> {
            mTipDialog.dismiss();
            // The error is cast to ApiException; no network shows a fixed message, anything else
            // the exception's display text. initView is not called here, so the rows keep their
            // layout text.
            ApiException exception = (ApiException) t;
            if (exception.getCode().equals(ApiException.NO_NETWORK)) {
                ToastTool.showNormalLong(UserInfoActivity.this, R.string.net_error);
            } else {
                ToastTool.showNormalLong(UserInfoActivity.this, exception.getDisplayMessage());
            }
        });
    }

    private void initView() {
        // An empty nickname leaves both the row's layout text and the bean's nickname empty, so
        // verifyUserInfo will ask for one.
        if (!TextUtils.isEmpty(userInfoBean.getNickname())) {
            nickTv.setText(userInfoBean.getNickname());
        }

        // Sex 0 means unset and leaves the row alone; 1 shows man and any other value shows woman.
        if (userInfoBean.getSex() != 0) {
            sexTv.setText(getString(userInfoBean.getSex() == 1 ? com.ys.module.R.string.text_man : com.ys.module.R.string.text_woman));
        }

        if (!TextUtils.isEmpty(userInfoBean.getBirthday())) {
            birthdayTv.setText(userInfoBean.getBirthday());
        } else {
            // A missing birthday is filled with today minus 20 years and stored in the bean, so
            // verifyUserInfo's birthday check passes.
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, -20);
            userInfoBean.setBirthday(StringUtils.yyyy_MM_dd.format(endDate.getTime()));
            birthdayTv.setText(userInfoBean.getBirthday());
        }

        if (userInfoBean.getStature() != 0) {
            // Heights are converted only when the profile's unit differs from the device unit.
            // When the device is metric (institution 1), the stored stature is in inches: 66 ×
            // 2.54 = 167.64, rounded to 168 cm. When the device is imperial, the stature is in cm:
            // 170 / 2.54 = 66.93, rounded to 67 in. The label suffix follows isMetric, the device unit.
            if (institution == userInfoBean.getInstitution()) {

                heightTv.setText(userInfoBean.getStature() + (isMetric ? getString(R.string.cm_text) : getString(R.string.unit_inch)));
            } else {
                int height = 0;
                //资料单位与设备单位不一致，按设备单位换算
                if (institution == 1) {
                    height = (int) Math.round(userInfoBean.getStature() * 2.54);
                } else {
                    height = (int) Math.round(userInfoBean.getStature() / 2.54);
                }

                heightTv.setText(height + (isMetric ? getString(R.string.cm_text) : getString(R.string.unit_inch)));
                // The converted height replaces the bean's value, so later dialogs and the upload
                // work in the device unit.
                userInfoBean.setStature(height);
            }
        } else {
            // A zero stature, as left by a unit switch, falls back to 170 cm or 66 in and is
            // stored in the bean.
            userInfoBean.setStature(isMetric ? 170 : 66);
            heightTv.setText(userInfoBean.getStature() + (isMetric ? getString(R.string.cm_text) : getString(R.string.unit_inch)));
        }

        if (userInfoBean.getWeight() != 0) {
            // Same rule as height. A metric device with a stored weight of 150 gets 150 / 2.20462
            // = 68.04, rounded to 68 kg; an imperial device with 65 gets 65 × 2.20462 = 143.3,
            // rounded to 143 lb.
            if (institution == userInfoBean.getInstitution()) {
                weightTv.setText(userInfoBean.getWeight() + (isMetric ? getString(R.string.kg_text) : getString(R.string.unit_lb)));
            } else {
                int weight = 0;
                //资料单位与设备单位不一致，按设备单位换算
                if (institution == 1) {
                    weight = (int) Math.round(userInfoBean.getWeight() / 2.20462);
                } else {
                    weight = (int) Math.round(userInfoBean.getWeight() * 2.20462);
                }

                weightTv.setText(weight + (isMetric ? getString(R.string.kg_text) : getString(R.string.unit_lb)));
                userInfoBean.setWeight(weight);
            }

        } else {
            // The imperial default of 143 lb is the same figure the conversion gives for the 65 kg
            // metric default.
            userInfoBean.setWeight(isMetric ? 65 : 143);
            weightTv.setText(userInfoBean.getWeight() + (isMetric ? getString(R.string.kg_text) : getString(R.string.unit_lb)));
        }

        // Only the length unit row is refreshed here; tempUnitTv is set only when the temperature
        // chooser returns.
        unitTv.setText(getString(isMetric ? R.string.setting_unit_metric : R.string.setting_unit_imperial_units));

    }

    private void setClicks() {

        findViewById(R.id.user_info_nick_rl).setOnClickListener(v -> {
            // The dialog starts with the nickname currently shown, trimmed.
            String nickName = nickTv.getText().toString().trim();

            // imm may be null, and every hide call checks it first.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE );

            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(UserInfoActivity.this);
            builder.setTitle(com.ys.module.R.string.input_nickname_text)
                    .setDefaultText(nickName)
                    .setPlaceholder(R.string.nick_name_input_hint)
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction(getString(R.string.text_cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(builder.getEditText().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    })
                    .addAction(getString(R.string.text_confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = builder.getEditText().getText();
                            String newName = text.toString().trim();
                            // Empty input shows the nickname prompt; a length outside 4 to 20
                            // shows the hint and returns before dismiss, so the dialog stays open
                            // for another try. Only an accepted name reaches the row and the bean.
                            if (!TextUtils.isEmpty(newName)) {
                                if (newName.length() < 4||newName.length()>20) {
                                    ToastTool.showNormalShort(UserInfoActivity.this, R.string.nick_name_input_hint);
                                    return;
                                }

                                nickTv.setText(newName);
                                userInfoBean.setNickname(newName);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(builder.getEditText().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                dialog.dismiss();
                            } else {
                                ToastTool.showNormalShort(UserInfoActivity.this, com.ys.module.R.string.input_nickname_text);
                            }
                        }
                    })
                    .create().show();
            // The 20-character cap is set on the edit text after the dialog is shown, and the
            // cursor is placed at the end of the default text.
            builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            builder.getEditText().setSelection(nickName.length());
        });


        findViewById(R.id.user_info_sex_rl).setOnClickListener(v -> {
            itemDatas.clear();
            itemDatas.add(getString(com.ys.module.R.string.text_man));
            itemDatas.add(getString(com.ys.module.R.string.text_woman));
            // Options are man then woman, so chooser index i maps to sex i + 1; the preselected
            // item is index sex − 1, with unset (0) shown as man. The pick comes back through
            // handler as SELECT_SEX_CODE.
            ChooserUtils.showSingleDialog(UserInfoActivity.this, getString(com.ys.module.R.string.text_sex), SELECT_SEX_CODE, handler, (userInfoBean.getSex() == 0 ? itemDatas.get(0) : itemDatas.get(userInfoBean.getSex() - 1)), itemDatas);
        });

        findViewById(R.id.user_info_height_rl).setOnClickListener(v -> {
            // The ruler gets the list for the current unit; the local unitTv here is the dialog's
            // label and hides the activity field of the same name inside this lambda.
            View contentLayout = getLayoutInflater().inflate(R.layout.view_select_height, null);
            TextView valueTv = contentLayout.findViewById(R.id.select_height_tv);
            TextView unitTv = contentLayout.findViewById(R.id.select_height_unit_tv);
            RulerWheel rulerWheel = contentLayout.findViewById(R.id.select_height_ruler_view);
            int position;
            if (isMetric) {
                rulerWheel.setData(cmHeight);
                unitTv.setText(R.string.cm_text);
            } else {
                rulerWheel.setData(inHeight);
                unitTv.setText(R.string.unit_inch);
            }

            // A zero stature shows and positions the ruler on 170 cm or 66 in; the bean itself is
            // written only on confirm.
            if (userInfoBean.getStature() == 0) {
                valueTv.setText(isMetric ? "170" : "66");
                if (isMetric) {
                    position = cmHeight.indexOf("170");
                } else {
                    position = inHeight.indexOf("66");
                }
            } else {
                valueTv.setText(String.valueOf(userInfoBean.getStature()));
                if (isMetric) {
                    position = cmHeight.indexOf(String.valueOf(userInfoBean.getStature()));
                } else {
                    position = inHeight.indexOf(String.valueOf(userInfoBean.getStature()));
                }
            }

            // 190 and 74 are the last indices of cmHeight (191 entries, 50–240) and inHeight (75
            // entries, 20–94). position is -1 when the stored stature falls outside the current
            // list.
            rulerWheel.setValue(position, isMetric ? 190 : 74);
            rulerWheel.setScrollingListener(new RulerWheel.OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(RulerWheel wheel) {

                }

                @Override
                public void onChanged(RulerWheel wheel, Object oldValue, Object newValue) {
                    LogUtils.e("RulerWheel oldValue: " + oldValue + " newValue: " + newValue);
                    // The value label follows the wheel, and confirm parses that label, so the
                    // label text is exactly what gets saved.
                    valueTv.setText(newValue.toString());
                }

                @Override
                public void onScrollingFinished(RulerWheel wheel) {

                }
            });

            new BottomDialog.Builder(this)
                    .setContentView(contentLayout)
                    .setTitle(getString(com.ys.module.R.string.text_height))
                    .setOnConfirmClickListener(dialog -> {
                        // The parsed label is a ruler entry or the initial value, in the current
                        // unit; it becomes the new stature.
                        heightTv.setText(valueTv.getText().toString() + getString(isMetric ? R.string.cm_text : R.string.unit_inch));
                        userInfoBean.setStature(Integer.parseInt(valueTv.getText().toString()));
                    })
                    .build()
                    .show();
        });

        findViewById(R.id.user_info_weight_rl).setOnClickListener(v -> {
            View contentLayout = getLayoutInflater().inflate(R.layout.view_select_weight, null);
            CycleWheel wheel = contentLayout.findViewById(R.id.select_weight_wheel);
            // Metric range is 30 to 200 kg and imperial 66 to 440 lb; an unset weight starts at 50
            // kg or 110 lb. Confirm saves the wheel's current value without conversion.
            wheel.setMetric(this.isMetric);
            int currWeight = userInfoBean.getWeight() == 0 ? (isMetric ? 50 : 110) : userInfoBean.getWeight();
            wheel.setValue(isMetric ? 30 : 66, isMetric ? 200 : 440, currWeight);
            new BottomDialog.Builder(this)
                    .setContentView(contentLayout)
                    .setTitle(getString(com.ys.module.R.string.text_weight))
                    .setOnConfirmClickListener(dialog -> {
                        weightTv.setText(wheel.getCurrValue() + (isMetric ? getString(R.string.kg_text) : getString(R.string.unit_lb)));
                        userInfoBean.setWeight(wheel.getCurrValue());
                    })
                    .build()
                    .show();
        });

        findViewById(R.id.user_info_birthday_rl).setOnClickListener(v -> {
            pickerDate();
        });

        findViewById(R.id.user_info_unit_rl).setOnClickListener(v -> {
            itemDatas.clear();
            itemDatas.add(getString(R.string.setting_unit_metric));
            itemDatas.add(getString(R.string.setting_unit_imperial_units));
            // Options are metric then imperial, with the current unit preselected from isMetric;
            // the pick returns as SELECT_UNIT_CODE.
            ChooserUtils.showSingleDialog(UserInfoActivity.this, getString(R.string.setting_unit), SELECT_UNIT_CODE, handler, (isMetric ? itemDatas.get(0) : itemDatas.get(1)), itemDatas);
        });

        findViewById(R.id.user_info_temperature_unit_rl).setOnClickListener(v -> {
            itemDatas.clear();
            itemDatas.add(getString(R.string.text_celsius));
            itemDatas.add(getString(R.string.text_fahrenheit));
            // Options are Celsius then Fahrenheit, preselected from isCelsius; the pick returns as
            // SELECT_TEMPERATURE_UNIT_CODE.
            ChooserUtils.showSingleDialog(this, getString(R.string.setting_temp_unit), SELECT_TEMPERATURE_UNIT_CODE, handler, isCelsius ? itemDatas.get(0) : itemDatas.get(1), itemDatas);
        });
    }

    private void uploadUserInfo() {
        Map<String, String> map = Constans.getPubQueryMap();
        // Each profile field is passed through StringUtils.encodeInfo before signing; institution
        // and temp_unit come from the activity fields, the rest from the bean.
        map.put("birthday", StringUtils.encodeInfo(userInfoBean.getBirthday()));
        map.put("institution", StringUtils.encodeInfo(String.valueOf(institution)));
        map.put("temp_unit", StringUtils.encodeInfo(String.valueOf(temperature)));
        map.put("nickname", StringUtils.encodeInfo(userInfoBean.getNickname()));
        map.put("sex", StringUtils.encodeInfo(String.valueOf(userInfoBean.getSex())));
        map.put("stature", StringUtils.encodeInfo(String.valueOf(userInfoBean.getStature())));
        map.put("weight", StringUtils.encodeInfo(String.valueOf(userInfoBean.getWeight())));
        // The signature is computed once all fields are in the map; any field put after this line
        // would not be in the map getSign received.
        String sign = SignUtils.getSign(map, true);
        map.put("sign", sign);
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().postUserInfo(map), response -> {
            mTipDialog.dismiss();
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.setting_success_text);
            // The saved profile and units become the cache that edit mode reads in init the next
            // time this screen opens.
            SpUtils.saveJsonData("key_user_info", userInfoBean);
            SpUtils.saveData("key_device_unit", institution);
            SpUtils.saveData("key_device_temperature_unit", temperature);

            // Register mode moves on to MainActivity, while edit mode calls UpdateInfoUtils
            // instead; both then finish below.
            if (isRegister) {
                showActivity(MainActivity.class);
            } else {
                UpdateInfoUtils.init().updateUserInfo();
            }

            // Task "2" is set to "1" only when isTaskReceive("2") returns true.
            if (AppConfig.getInstance().isTaskReceive("2")) {
                AppConfig.getInstance().setTask("2", "1");
            }

            // The profile bytes are built, with no arguments, after the saves above and written to
            // the device through NotifyWriteUtils.
            byte[] profile = SettingIssuedUtils.setProfile();
            NotifyWriteUtils.getInstance().write(profile);


            // The nickname sent to the device is taken from the cached copy, and only when the
            // device supports user names.
            UserInfoBean savedUserInfoBean = SpUtils.getShareData("key_user_info", UserInfoBean.class);
            if (savedUserInfoBean != null) {
                if (BleDataUtils.isSupportUserName) {
                    byte[] userName = SettingIssuedUtils.settingUserName(savedUserInfoBean.getNickname());
                    NotifyWriteUtils.getInstance().write(userName);
                }
            }
            // The screen closes in both modes once the writes have been handed to
            // NotifyWriteUtils.
            finish();

        }, t -> {
            // Same error handling as getUserInfo; the screen stays open with the edited values, so
            // confirm can be pressed again.
            mTipDialog.dismiss();
            ApiException exception = (ApiException) t;
            if (exception.getCode().equals(ApiException.NO_NETWORK)) {
                ToastTool.showNormalLong(UserInfoActivity.this, R.string.net_error);
            } else {
                ToastTool.showNormalLong(UserInfoActivity.this, exception.getDisplayMessage());
            }
        });
    }

    private void pickerDate() {
        // The picker opens on the stored birthday, or on today minus 18 years when the bean has
        // none, as when the fetch failed and the cache held no birthday.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, -18);
        String date = "";
        if (!TextUtils.isEmpty(userInfoBean.getBirthday())) {
            date = userInfoBean.getBirthday();
        } else {
            date = StringUtils.yyyy_MM_dd.format(endDate.getTime());
        }

        UnLimitDatePicker datePicker = new UnLimitDatePicker(UserInfoActivity.this, date, new UnLimitDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {
               // The chosen date is formatted with the same StringUtils.yyyy_MM_dd formatter as
               // the defaults before it goes into the bean and the row.
               String dateTime = StringUtils.yyyy_MM_dd.format(date);
                userInfoBean.setBirthday(dateTime);
                birthdayTv.setText(dateTime);
            }
        });
        datePicker.show();
    }


    private boolean verifyUserInfo() {
        // Checks run in order and stop at the first failure with a single toast. The nickname must
        // be non-empty and at least 4 characters long; no upper bound is checked here, because the
        // dialog caps input at 20.
        if (TextUtils.isEmpty(userInfoBean.getNickname()) || userInfoBean.getNickname().length() < 4) {
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.nick_name_input_hint);
            return false;
        }

        if (userInfoBean.getSex() == 0) {
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.pls_select_sex);
            return false;
        }

        if (TextUtils.isEmpty(userInfoBean.getBirthday())) {
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.pls_select_birthday);
            return false;
        }

        // A zero stature or weight is what a unit switch leaves behind, so after switching units
        // the user must pick both again before saving.
        if (userInfoBean.getStature() == 0) {
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.pls_select_height);
            return false;
        }

        if (userInfoBean.getWeight() == 0) {
            ToastTool.showNormalLong(UserInfoActivity.this, R.string.pls_select_weight);
            return false;
        }

        return true;
    }

    /**
     * Bound to the main looper, so chooser results update views on the UI thread whatever thread
     * posts them; msg.obj carries the chosen index as an Integer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SELECT_WEIGHT_CODE:
                    // Value is the index plus the range minimum: metric index 35 gives 30 + 35 =
                    // 65 kg, imperial index 77 gives 66 + 77 = 143 lb.
                    int offset = isMetric ? 30 : 66;
                    int weight = offset + (int) msg.obj;
                    weightTv.setText(weight + (isMetric ? getString(R.string.kg_text) : getString(R.string.unit_lb)));
                    userInfoBean.setWeight(weight);
                    break;
                case SELECT_HEIGHT_CODE:
                    // Same for height: metric index 120 gives 50 + 120 = 170 cm, and the offsets
                    // match the first entries of cmHeight and inHeight.
                    int offsetHeight = isMetric ? 50 : 20;
                    int height = offsetHeight + (int) msg.obj;
                    heightTv.setText(height + (isMetric ? getString(R.string.cm_text) : getString(R.string.unit_inch)));
                    userInfoBean.setStature(height);
                    break;
                case SELECT_SEX_CODE:
                    int sexValue = (int) msg.obj;
                    // Index 0 shows man and stores 1; index 1 shows woman and stores 2.
                    sexTv.setText(getString(sexValue == 0 ? com.ys.module.R.string.text_man : com.ys.module.R.string.text_woman));
                    userInfoBean.setSex(sexValue + 1);
                    break;
                case SELECT_UNIT_CODE:
                    // Chooser index 0 is metric.
                    int metric = (int) msg.obj == 0 ? 1 : 0;
                    unitTv.setText(getString(metric == 1 ? R.string.setting_unit_metric : R.string.setting_unit_imperial_units));
                    // Switching systems clears height and weight instead of converting them, so a
                    // cm value is never read as inches; choosing the unit already in use keeps
                    // both.
                    if (isMetric != (metric == 1)) {
                        heightTv.setText("");
                        weightTv.setText("");
                        userInfoBean.setStature(0);
                        userInfoBean.setWeight(0);
                    }
                    isMetric = metric == 1;
                    institution = metric == 1 ? 1 : 2;
                    break;

                case SELECT_TEMPERATURE_UNIT_CODE:
                    // Index 0 is Celsius: temperature 1, Fahrenheit 2.
                    int tempUnit = (int) msg.obj == 0 ? 1 : 0;
                    tempUnitTv.setText(getString(tempUnit == 1 ? R.string.text_celsius : R.string.text_fahrenheit));
                    // isCelsius and temperature are kept in step, and temperature is what the
                    // upload sends as temp_unit and saves as the device temperature unit.
                    isCelsius = tempUnit == 1;
                    temperature = isCelsius ? 1 : 2;
                    break;
            }
        }
    };

    @Override
    public int initColor() {
        return R.color.white;
    }

}
