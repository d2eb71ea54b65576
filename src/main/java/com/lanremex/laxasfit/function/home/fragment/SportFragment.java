/*
 * Fragment that shows the name, height and weight of the user that SportConfigure holds.
 */
package com.lanremex.laxasfit.function.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanremex.laxasfit.R;
import com.lhzl.sportmodule.SportConfigure;
import com.lhzl.sportmodule.bean.UserInfoBean;

/**
 * The sport page: the user SportConfigure holds.
 */
public class SportFragment extends Fragment {
    private TextView userTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sport, container, false);
        userTv = root.findViewById(R.id.sport_user_tv);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in onResume, so a change made on another screen shows when the page comes back;
        // with no user, the text stays as the layout has it.
        UserInfoBean user = SportConfigure.getInstance().getUserInfo();
        if (user != null) {
            userTv.setText(getString(R.string.sport_user_text, user.getUserName(), user.getHeight(), user.getWeight()));
        }
    }
}
