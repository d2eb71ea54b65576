/*
 * Lets the user reorder the home-screen cards by dragging rows in a list. init builds one
 * EditCardBean per card kind, reads the saved order (a list of integer ids under "key_card_order")
 * and fills the adapter in that order. An ItemTouchHelper, wired to this activity through
 * MyItemTouchHelper, calls onMove, which reorders the adapter's list in place. When the screen
 * pauses, onPause turns the current rows back into ids by matching each row's title against the
 * same string resources, saves that list and posts an EventBus string event. The id-to-card
 * mapping in init and the title-to-id mapping in onPause must stay in step.
 */
package com.lanremex.laxasfit.function.home.activity;

import android.graphics.Color;
import android.os.Vibrator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.BaseActivity;
import com.lanremex.laxasfit.base.title.TitleBar;
import com.lanremex.laxasfit.bean.EditCardBean;
import com.lanremex.laxasfit.function.home.activity.adapter.EditCardRecyclerAdapter;
import com.lanremex.laxasfit.function.home.activity.adapter.MyItemTouchHelper;
import com.lanremex.laxasfit.function.home.activity.listener.OnItemTouchListener;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditCardActivity extends BaseActivity implements OnItemTouchListener {


    RecyclerView recyclerView;
    TitleBar titleBar;
    /**
     * onMove swaps entries of adapter.getDataList() and onPause reads that list back, so the saved
     * order is whatever it holds at pause time.
     */
    private EditCardRecyclerAdapter adapter;

    /**
     * Set in init from the system vibrator service and used only for the short buzz in the row
     * click listener.
     */
    Vibrator vibrator;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_card;
    }

    @Override
    protected void beforeContent() {
        // Picks the theme from the current skin type: the light app theme for the light skin list,
        // the dark theme for any other skin.
        super.beforeContent();
        // light / dark theme styles
        if (SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT){
            setTheme(R.style.AppTheme);
        }else {
            setTheme(R.style.AppTheme_Dark);
        }
    }

    @Override
    protected void init() {
        titleBar = findViewById(R.id.tb_title);
        recyclerView = findViewById(R.id.edit_card_recycler);
        titleBar.setTitle(R.string.text_edit_card
                ,SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT?
                        Color.BLACK:Color.WHITE);
        // Title background and back icon follow the same light/dark skin check as the title colour
        // above.
        titleBar.setTitleBg(SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT? com.lhzl.skin.R.color.color_bg_page:com.lhzl.skin.R.color.color_bg_page_dark);
        titleBar.setLeftImage(  SkinManager.getInstance().getCurSkinType()==SkinType.SKIN_LIST_LIGHT? R.mipmap.icon_title_back_light: com.ys.module.R.mipmap.ico_title_back);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        adapter = new EditCardRecyclerAdapter(this);
        // The listener only vibrates for 50 ms; it does not touch the data list.
        adapter.setOnItemClickListener((view, item, position) -> {
            // 拖动效果
             vibrator.vibrate(50);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // MyItemTouchHelper receives this activity as its OnItemTouchListener, so drag moves come
        // back into onMove below; attaching the helper to the RecyclerView is what enables the
        // gestures.
        MyItemTouchHelper itemTouchCallback = new MyItemTouchHelper(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Ten beans, one per card id 0 to 9; an id means the same card here, in the if-chain below
        // and in the title chain in onPause.
        EditCardBean editCardBean0 = new EditCardBean(R.mipmap.icon_edit_card_hr, getString(R.string.home_tab_hr));
        EditCardBean editCardBean1 = new EditCardBean(R.mipmap.icon_edit_card_sleep, getString(R.string.home_tab_sleep));
        EditCardBean editCardBean2 = new EditCardBean(R.mipmap.icon_edit_card_sport, getString(R.string.home_tab_two_text));
        EditCardBean editCardBean3 = new EditCardBean(R.mipmap.icon_edit_card_bp, getString(R.string.home_tab_blood));
        EditCardBean editCardBean4 = new EditCardBean(R.mipmap.icon_edit_card_temperature, getString(R.string.text_temperature));
        EditCardBean editCardBean5 = new EditCardBean(R.mipmap.icon_edit_card_bo, getString(R.string.ox_text));

        EditCardBean editCardBean6 = new EditCardBean(R.mipmap.icon_edit_card_rope_skipping, getString(R.string.text_rope_skipping));

        EditCardBean editCardBean7 = new EditCardBean(R.mipmap.icon_edit_card_situp, getString(R.string.text_situp));
        EditCardBean editCardBean8 = new EditCardBean(R.mipmap.icon_edit_card_run, getString(R.string.sport_run));
        EditCardBean editCardBean9 = new EditCardBean(R.mipmap.icon_edit_card_cycling, getString(R.string.sport_bike));

        // The saved order is a JSON list of ids; null means nothing has been saved yet, and then
        // only card 2 (the one built from icon_edit_card_sport) is shown.
        List<Integer> mList  = SpUtils.getShareData("key_card_order", new TypeToken<List<Integer>>() {}.getType());
        List<EditCardBean> mListCardBean = new ArrayList<>();
        if (mList == null){
            mList = new ArrayList<>();
            mList.add(2);
        }
        // Ids become beans in saved order. An id outside 0..9 adds nothing, and a repeated id adds
        // the same bean object twice. Example: saved [3, 0] gives the home_tab_blood card first,
        // then the home_tab_hr card.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) == 0) {
                mListCardBean.add(editCardBean0);
            }
             else if (mList.get(i) == 1) {
                mListCardBean.add(editCardBean1);
            }
            else if ( mList.get(i) == 2) {
                mListCardBean.add(editCardBean2);
            }
             else if (mList.get(i) == 3) {
                mListCardBean.add(editCardBean3);
            }
             else if (mList.get(i) == 4) {
                mListCardBean.add(editCardBean4);
            }
             else if (mList.get(i) == 5) {
                mListCardBean.add(editCardBean5);
            }
            else if (mList.get(i) == 6) {
                mListCardBean.add(editCardBean6);
            }
            else if (mList.get(i) == 7) {
                mListCardBean.add(editCardBean7);
            }
            else if (mList.get(i) == 8) {
                mListCardBean.add(editCardBean8);
            }
            else if (mList.get(i) == 9) {
                mListCardBean.add(editCardBean9);
            }
        }
        adapter.updateData(mListCardBean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.notifyDataSetChanged();
        // Rebuilds the id list by comparing each row's title with the localized strings, so a row
        // whose title matches none of the ten is left out of the saved order.
        List<Integer> mList = new ArrayList<>();
        List<EditCardBean> mDatas = adapter.getDataList();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getItem().equals(getString(R.string.home_tab_hr))) {
                mList.add(0);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.home_tab_sleep))) {
                mList.add(1);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.home_tab_two_text))) {
                mList.add(2);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.home_tab_blood))) {
                mList.add(3);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.text_temperature))) {
                mList.add(4);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.ox_text))) {
                mList.add(5);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.text_rope_skipping))) {
                mList.add(6);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.text_situp))) {
                mList.add(7);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.sport_run))) {
                mList.add(8);
            }
            else if (mDatas.get(i).getItem().equals(getString(R.string.sport_bike))) {
                mList.add(9);
            }
        }
        // Runs on every pause and overwrites the previous order.
        SpUtils.saveJsonData("key_card_order", mList);
        //eventbus通知首页改变
        EventBus.getDefault().post("com.lanremex.laxasfit.card_order");
    }

    /**
     * 重写方法（拖动过程中）
     * @param fromPosition 拖动过程中得position
     * @param toPosition  实际拖动到的position
     */
    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        //交换位置
        if (fromPosition < toPosition) {
            // Shifts the dragged item one slot at a time so the rows in between keep their
            // relative order; e.g. from 1 to 3 in [A,B,C,D] swaps (1,2) then (2,3), giving
            // [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(adapter.getDataList(), i, i + 1);
            }
        } else {
            // An upward drag mirrors this: from 3 to 1 in [A,B,C,D] swaps (3,2) then (2,1), giving
            // [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(adapter.getDataList(), i, i - 1);
            }
        }
        //更新UI
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Swipe callbacks do nothing, so a swipe changes neither the list nor the saved order.
     */
    @Override
    public void onSwiped(int position) {

    }

    @Override
    public int initColor() {
        return R.color.white;
    }
}
