/*
 * Screen that takes an account and a password, sends them encoded and signed to user/login, and on
 * success stores the account, login time, auth code, expiry and user id through SpUtils. It then
 * opens the profile in register mode for a new account, or MainActivity for a known one, and
 * closes itself; any error becomes a toast.
 */
package com.lanremex.laxasfit.function.login.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseTitleWithSkinActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.function.userinfo.activity.UserInfoActivity;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.network.exception.ApiException;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.utils.SignUtils;
import com.lanremex.laxasfit.utils.StringUtils;
import com.ys.module.toast.ToastTool;

import java.util.Map;

/**
 * Sign-in: saves the session; a new account goes on to its profile, a known one to the main screen.
 */
public class NewLoginActivity extends BaseTitleWithSkinActivity {
    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        super.init();
        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.setTitle(R.string.login_title, getColor(R.color.color_title_text_light));
        titleBar.setLeftImage(R.mipmap.icon_left_arrow_grey);
        // Setting the intent extra showBackBtn to false hides the title bar's back item; without
        // the extra, the item shows.
        titleBar.setVis(getIntent().getBooleanExtra("showBackBtn", true));
        accountEt = findViewById(R.id.login_account_et);
        passwordEt = findViewById(R.id.login_password_et);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the account is trimmed; spaces in the password are sent as typed.
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastTool.showNormalShort(this, R.string.login_empty);
            return;
        }
        // The sign is computed last, over the public fields and both encoded values, so any field
        // put after it is not covered.
        Map<String, String> map = Constans.getPubQueryMap();
        map.put("account", StringUtils.encodeInfo(account));
        map.put("password", StringUtils.encodeInfo(password));
        map.put("sign", SignUtils.getSign(map, true));
        // Runs on the main thread, after an answer with code "0".
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().postLogin(map), loginBean -> {
            SpUtils.saveData("key_user_account", account);
            // Milliseconds since the epoch.
            SpUtils.saveData("key_last_login_time", System.currentTimeMillis());
            SpUtils.saveData("key_login_authcode", loginBean.getAuthcode());
            SpUtils.saveData("key_login_expire_time", loginBean.getExpires_in());
            SpUtils.saveData("key_user_id", loginBean.getUid());
            if (loginBean.isIs_new()) {
                startActivity(new Intent(this, UserInfoActivity.class).putExtra("isRegister", true));
            } else {
                showActivity(MainActivity.class);
            }
            // Closed on both branches, so Back doesn't return to sign-in.
            finish();
        }, t -> {
            // toSubscribe hands its errors over as ApiException.
            ApiException exception = (ApiException) t;
            // No network shows the app's own text; any other code shows the server's message.
            ToastTool.showNormalLong(this, ApiException.NO_NETWORK.equals(exception.getCode())
                    ? getString(R.string.net_error) : exception.getDisplayMessage());
        });
    }
}
