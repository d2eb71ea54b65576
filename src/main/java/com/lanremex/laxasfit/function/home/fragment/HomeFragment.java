/*
 * Fragment that builds the home page's cards in code from two parallel resource tables, in the
 * order saved under "key_card_order". Its buttons open band scanning and card editing. A
 * "com.lanremex.laxasfit.card_order" string posted on the default EventBus rebuilds the cards.
 */
package com.lanremex.laxasfit.function.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.function.device.BleScanActivity;
import com.lanremex.laxasfit.function.home.activity.EditCardActivity;
import com.lanremex.laxasfit.function.home.activity.HrMeasureActivity;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

/**
 * The home page: entries to bind a band and edit the cards, then the cards in the saved order.
 */
public class HomeFragment extends Fragment {
    // the cards by index, as EditCardActivity numbers them
    static final int[] CARD_ICONS = {R.mipmap.icon_edit_card_hr, R.mipmap.icon_edit_card_sleep, R.mipmap.icon_edit_card_sport,
            R.mipmap.icon_edit_card_bp, R.mipmap.icon_edit_card_temperature, R.mipmap.icon_edit_card_bo,
            R.mipmap.icon_edit_card_rope_skipping, R.mipmap.icon_edit_card_situp, R.mipmap.icon_edit_card_run,
            R.mipmap.icon_edit_card_cycling};
    /**
     * Same length and indexes as CARD_ICONS: entry i of each array belongs to card i, so both
     * arrays must change together.
     */
    static final int[] CARD_LABELS = {R.string.home_tab_hr, R.string.home_tab_sleep, R.string.home_tab_two_text,
            R.string.home_tab_blood, R.string.text_temperature, R.string.ox_text, R.string.text_rope_skipping,
            R.string.text_situp, R.string.sport_run, R.string.sport_bike};

    private LinearLayout cardGrid;
    private TextView boundTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        cardGrid = root.findViewById(R.id.home_card_grid);
        boundTv = root.findViewById(R.id.home_bound_tv);
        root.findViewById(R.id.home_bind_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), BleScanActivity.class)));
        root.findViewById(R.id.home_edit_card_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), EditCardActivity.class)));
        setBottomGrid();
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, not only while the view exists, and unregistered
        // in onDestroy so the bus doesn't keep holding it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives every String posted on the default bus; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardOrder(String event) {
        if ("com.lanremex.laxasfit.card_order".equals(event)) {
            setBottomGrid();
        }
    }

    /**
     * Lays out the cards in the "key_card_order" order; card 2 alone when none is saved.
     */
    public void setBottomGrid() {
        // There is nothing to fill before onCreateView has run.
        if (cardGrid == null) {
            return;
        }
        // SpUtils reads the saved list back by the given generic type.
        List<Integer> order = SpUtils.getShareData("key_card_order", new TypeToken<List<Integer>>() {}.getType());
        if (order == null) {
            order = Collections.singletonList(2);
        }
        // Cleared first, so each rebuild replaces the cards instead of adding to them.
        cardGrid.removeAllViews();
        for (int index : order) {
            // Indexes outside 0 to 9 are skipped, for example 10 or -1; a repeated index gives a
            // repeated card.
            if (index < 0 || index >= CARD_LABELS.length) {
                continue;
            }
            Button card = new Button(getContext());
            card.setText(CARD_LABELS[index]);
            card.setCompoundDrawablesWithIntrinsicBounds(CARD_ICONS[index], 0, 0, 0);
            // Only card 0 reacts to a tap, by opening HrMeasureActivity.
            if (index == 0) {
                card.setOnClickListener(v -> startActivity(new Intent(getActivity(), HrMeasureActivity.class)));
            }
            cardGrid.addView(card);
        }
    }

    /**
     * Shows the short "band bound" sign.
     */
    public void showSuccessAnt() {
        if (boundTv == null) {
            return;
        }
        boundTv.setVisibility(View.VISIBLE);
        // The sign is hidden again after 3000 ms; each call posts its own hide.
        boundTv.postDelayed(() -> boundTv.setVisibility(View.GONE), 3000);
    }
}
