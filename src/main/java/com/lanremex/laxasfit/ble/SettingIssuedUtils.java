package com.lanremex.laxasfit.ble;

import com.lanremex.laxasfit.network.bean.UserInfoBean;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Frames that set the band (01 xx).
 */
public class SettingIssuedUtils {

    /**
     * 01 01: sex, age, height, weight, unit of the cached profile.
     */
    public static byte[] setProfile() {
        UserInfoBean user = SpUtils.getShareData("key_user_info", UserInfoBean.class);
        if (user == null) {
            user = new UserInfoBean();
        }
        int unit = (int) SpUtils.getData("key_device_unit", 1);
        return BleFrame.build(0x01, 0x01, (byte) user.getSex(), (byte) age(user.getBirthday()),
                (byte) user.getStature(), (byte) user.getWeight(), (byte) unit);
    }

    private static int age(String birthday) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(StringUtils.yyyy_MM_dd.parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return Math.max(age, 0);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static byte[] settingUserName(String name) {
        return BleFrame.build(0x01, 0x02, (name == null ? "" : name).getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] switchHeart(boolean on) {
        return BleFrame.build(0x01, 0x03, BleFrame.onOff(on));
    }

    public static byte[] switchPhoto(boolean on) {
        return BleFrame.build(0x01, 0x04, BleFrame.onOff(on));
    }
}
