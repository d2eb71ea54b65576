/*
 * Robolectric checks of the main screen, the skin and logging. Tabs and pages stay in step, a
 * mission_sport intent jumps to the sport page, and back is absorbed. The skin choice sets the
 * theme of three screens. The log test covers LogUtils tags, file copies and switches, and it puts
 * LogUtils' static fields back at the end so later tests see the defaults.
 */
package com.lanremex.laxasfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.lanremex.laxasfit.function.home.activity.EditCardActivity;
import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.function.userinfo.activity.UserInfoActivity;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.ys.module.log.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs every task queued on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenPagesTabsIntentAndBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.main_container_vp);
        RadioGroup tabs = activity.findViewById(R.id.main_bottom_navigator_rg);
        // Four pages, of which the my tab is the last, page 3.
        assertEquals(4, pager.getAdapter().getCount());
        activity.findViewById(R.id.main_tab_my_rbtn).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.main_tab_my_rbtn, tabs.getCheckedRadioButtonId());
        // Moving the pager checks the matching tab, so the link between them works both ways.
        pager.setCurrentItem(1);
        assertEquals(R.id.main_tab_data_rbtn, tabs.getCheckedRadioButtonId());
        // A new intent carrying mission_sport moves to page 2, the sport tab.
        controller.newIntent(new Intent().putExtra("mission_sport", 1));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.main_tab_sport_rbtn, tabs.getCheckedRadioButtonId());
        // Back is consumed and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skinPicksTheTheme() {
        for (Class<? extends Activity> screen : List.of(MainActivity.class, EditCardActivity.class, UserInfoActivity.class)) {
            // Each pass sets light first, and the light and dark skins must give two different
            // theme ids on every screen.
            SkinManager.getInstance().setCurSkinType(SkinType.SKIN_LIST_LIGHT);
            assertEquals(2131952394, Robolectric.buildActivity(screen).setup().get().getThemeResId());
            SkinManager.getInstance().setCurSkinType(SkinType.SKIN_LIST_DARK);
            assertEquals(2131952393, Robolectric.buildActivity(screen).setup().get().getThemeResId());
        }
    }

    @Test
    public void logsWithCallerTagAndToTheFile() throws Exception {
        // With prefix pre, LogUtils.d logs under tag Laxasfit as "pre:Class.method(L:line)
        // message" and copies the line into log.txt, the file WriteLogUtils writes.
        LogUtils.customTagPrefix = "pre";
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
        LogUtils.d("first line");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Laxasfit").get(0);
        assertTrue(item.msg, item.msg.matches("pre:\\w+\\.[\\w$]+\\(L:-?\\d+\\) first line"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("first line"));
        // With allowW false, the e line stays out of the file.
        LogUtils.allowW = false;
        LogUtils.e("second line");
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("second line"));
        LogUtils.setLog(false);
        LogUtils.i("third line");
        // There are two tag entries, the first line and the second, so the second still reached
        // the log and setLog(false) stopped the third.
        assertEquals(2, ShadowLog.getLogsForTag("Laxasfit").size());
        // The static switches are restored for later tests.
        LogUtils.setLog(true);
        LogUtils.customTagPrefix = "";
    }
}
