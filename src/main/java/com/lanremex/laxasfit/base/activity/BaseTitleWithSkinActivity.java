package com.lanremex.laxasfit.base.activity;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.title.TitleBar;

public abstract class BaseTitleWithSkinActivity extends BaseActivity {

    TitleBar tb_title;

    /**
     * 标题栏背景颜色是否需要根据皮肤变换而变换
     */
    private boolean isTitleBarBgWithSkinChange = true;

    
    /**
     * The field is never reassigned in this class, so this always returns true.
     */
    public boolean isTitleBarBgWithSkinChange(){
        return isTitleBarBgWithSkinChange;
    }

    @Override
    protected void init() {
        tb_title = findViewById(R.id.tb_title);

    }


}
