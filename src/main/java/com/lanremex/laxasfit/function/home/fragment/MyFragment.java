package com.lanremex.laxasfit.function.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.WebViewActivity;
import com.lanremex.laxasfit.function.userinfo.activity.UserInfoActivity;
import com.lanremex.laxasfit.network.bean.UserInfoBean;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;

/**
 * The my page: the nickname, the profile, the user agreement and night mode.
 */
public class MyFragment extends Fragment {
    private TextView nickTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);
        nickTv = root.findViewById(R.id.my_nick_tv);
        root.findViewById(R.id.my_user_info_rl).setOnClickListener(v -> startActivity(new Intent(getActivity(), UserInfoActivity.class)));
        root.findViewById(R.id.my_agreement_rl).setOnClickListener(v -> startActivity(new Intent(getActivity(), WebViewActivity.class)
                .putExtra("title", getString(R.string.user_agreement))
                .putExtra("url", "file:///android_asset/agreement.html")));
        CompoundButton nightSw = root.findViewById(R.id.my_night_sw);
        nightSw.setChecked(SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_DARK);
        nightSw.setOnCheckedChangeListener((button, checked) ->
                SkinManager.getInstance().setCurSkinType(checked ? SkinType.SKIN_LIST_DARK : SkinType.SKIN_LIST_LIGHT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoBean user = SpUtils.getShareData("key_user_info", UserInfoBean.class);
        nickTv.setText(user == null ? "" : user.getNickname());
    }
}
