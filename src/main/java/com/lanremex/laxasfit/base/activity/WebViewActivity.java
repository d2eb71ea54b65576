package com.lanremex.laxasfit.base.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.title.TitleBar;

public class WebViewActivity extends BaseActivity {

    TitleBar tb_title;
    WebView wb_content;
    String mTitle;
    String url;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void init() {

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lays content out behind the status bar and uses dark status-bar icons. The
            // light-status-bar flag needs Android 6.0.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }

        tb_title = findViewById(R.id.tb_title);
        wb_content = findViewById(R.id.wb_content);

        if (getIntent().hasExtra("title")) {
            mTitle = getIntent().getStringExtra("title");
            tb_title.setTitle(mTitle, Color.BLACK);
        }

        view.setBackgroundColor(ContextCompat.getColor(this, R.color.color_web_bg));

        tb_title.setLeftImage(R.mipmap.icon_left_arrow_grey);
        // The title back button steps back through page history first and closes the screen only
        // when no history is left.
        tb_title.setCallback(v -> {
            if (wb_content.canGoBack()) {
                wb_content.goBack();
            } else {
                finish();
            }
        });
        tb_title.setTitleBg(com.ys.module.R.color.trans);
        wb_content.getSettings().setDomStorageEnabled(true);// 开启DOM storage API功能
        wb_content.getSettings().setSaveFormData(true);
        wb_content.getSettings().setAllowContentAccess(true);
        wb_content.getSettings().setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs cannot read other file or
        // cross-origin content.
        wb_content.getSettings().setAllowFileAccessFromFileURLs(false);
        wb_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wb_content.getSettings().setSupportZoom(true);
        wb_content.getSettings().setJavaScriptEnabled(true);// 开启 JS 支持
        wb_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wb_content.setClickable(true);
        wb_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView instead of leaving for another app.
                // Returning true marks it as handled.
                view.loadUrl(url);
                return true;
            }
        });
        wb_content.setWebChromeClient(new WebChromeClient());


        url = getIntent().getStringExtra("url");
        wb_content.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same history-first rule as the title button.
        if (keyCode == KeyEvent.KEYCODE_BACK && wb_content.canGoBack()) { //表示按返回键时的操作
            wb_content.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
