package com.lanremex.laxasfit.network.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanremex.laxasfit.utils.StringUtils;

/**
 * The server's user info: the profile as JSON, encoded by StringUtils.encodeInfo.
 */
public class UserInfoResponse extends BaseBean {
    private String info;

    public UserInfoBean getDecodeInfo() {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        return new Gson().fromJson(StringUtils.decodeInfo(info), UserInfoBean.class);
    }
}
