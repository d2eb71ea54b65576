/*
 * Screen that lists every DayHrEntity from HrServiceImpl.findAll, each as one text line of date,
 * time and count.
 */
package com.lanremex.laxasfit.function.home.fragment.newHistory;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseTitleWithSkinActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.databaseMoudle.hr.DayHrEntity;
import com.lanremex.laxasfit.databaseMoudle.hr.HrServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored heart-rate readings, newest first.
 */
public class HistoryOfHrActivity extends BaseTitleWithSkinActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_hr_history;
    }

    @Override
    protected void init() {
        // The base setup runs before the title bar and the list are used.
        super.init();
        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.setTitle(R.string.home_tab_hr, getColor(R.color.color_title_text_light));
        titleBar.setLeftImage(R.mipmap.icon_left_arrow_grey);
        List<String> rows = new ArrayList<>();
        // Rows keep the order findAll returns, and an empty store gives an empty list. The list is
        // read only once, so readings added while the screen is open don't appear.
        for (DayHrEntity entity : HrServiceImpl.getInstance().findAll()) {
            rows.add(getString(R.string.hr_history_row, entity.getDate(), entity.getTime(), entity.getCount()));
        }
        ListView listView = findViewById(R.id.hr_history_lv);
        // simple_list_item_1 shows each string in a single TextView.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
