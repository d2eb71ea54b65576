/*
 * Fragment that shows the count of today's last stored heart-rate reading and opens
 * HrMeasureActivity when the text is tapped. setShow fills the text once the view is built, and
 * again whenever the host calls it.
 */
package com.lanremex.laxasfit.function.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.databaseMoudle.hr.DayHrEntity;
import com.lanremex.laxasfit.databaseMoudle.hr.HrServiceImpl;
import com.lanremex.laxasfit.function.home.activity.HrMeasureActivity;
import com.ys.module.utils.DateUtils;

import java.util.Date;

/**
 * The data page: today's last heart-rate reading; a tap opens the measurement.
 */
public class DataFragment extends Fragment {
    private TextView hrTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_data, container, false);
        hrTv = root.findViewById(R.id.data_hr_tv);
        hrTv.setOnClickListener(v -> startActivity(new Intent(getActivity(), HrMeasureActivity.class)));
        setShow();
        return root;
    }

    /**
     * The page is shown: reads the last reading again.
     */
    public void setShow() {
        // Returns quietly when called before onCreateView has found the view.
        if (hrTv == null) {
            return;
        }
        // Today's date, formatted by DateUtils.YYYY_MM_DD_DATA, is the key; a null answer means
        // there is no reading that day, and the text shows --.
        DayHrEntity last = HrServiceImpl.getInstance().findLast(DateUtils.YYYY_MM_DD_DATA.format(new Date()));
        hrTv.setText(getString(R.string.data_hr_text, last == null ? "--" : String.valueOf(last.getCount())));
    }
}
