package com.lanremex.laxasfit.databaseMoudle.hr;

import com.ys.module.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A heart-rate result from the band: stored, then handed to the callbacks.
 */
public class HrDataHelper {
    private static final HrDataHelper instance = new HrDataHelper();
    private final List<HrDataCallback> callbacks = new ArrayList<>();

    public interface HrDataCallback {
        void onMeasureResult(DayHrEntity dayHr);
    }

    public static HrDataHelper getInstance() {
        return instance;
    }

    public void registerCallback(HrDataCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unRegisterCallback(HrDataCallback callback) {
        callbacks.remove(callback);
    }

    public void onMeasure(int bpm) {
        Date now = new Date();
        DayHrEntity entity = new DayHrEntity(DateUtils.YYYY_MM_DD_DATA.format(now),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), bpm);
        HrServiceImpl.getInstance().insert(entity);
        for (HrDataCallback callback : new ArrayList<>(callbacks)) {
            callback.onMeasureResult(entity);
        }
    }
}
