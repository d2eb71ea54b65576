package com.lanremex.laxasfit.network.request;

import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.utils.SignUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class RequestUtils {

    /**
     * Asks the server for the newest firmware of that OTA code; a newer one than the band's is
     * kept in AppConfig and announced with "OTA_HAS_NEW_VERSION".
     */
    public static void getFirmwareConfig(String code) {
        Map<String, String> map = Constans.getPubQueryMap();
        map.put("code", code);
        map.put("sign", SignUtils.getSign(map, true));
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().getFirmwareConfig(map), bean -> {
            if (bean.getVersion() > AppConfig.getInstance().getOtaVersion()) {
                AppConfig.getInstance().setFirmware(bean.getUrl(), bean.getShow_tips());
                EventBus.getDefault().post("OTA_HAS_NEW_VERSION");
            }
        }, throwable -> {
        });
    }
}
