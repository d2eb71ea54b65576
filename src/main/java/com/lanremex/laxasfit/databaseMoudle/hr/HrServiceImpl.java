package com.lanremex.laxasfit.databaseMoudle.hr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanremex.laxasfit.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored heart-rate readings (SQLite).
 */
public class HrServiceImpl extends SQLiteOpenHelper {
    private static HrServiceImpl instance;
    private final Context context;

    private HrServiceImpl(Context context) {
        super(context, "hr.db", null, 1);
        this.context = context;
    }

    public static synchronized HrServiceImpl getInstance() {
        if (instance == null || instance.context != MyApp.getApplication()) {
            instance = new HrServiceImpl(MyApp.getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE day_hr (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(DayHrEntity entity) {
        ContentValues values = new ContentValues();
        values.put("date", entity.getDate());
        values.put("time", entity.getTime());
        values.put("count", entity.getCount());
        getWritableDatabase().insert("day_hr", null, values);
    }

    /**
     * The last reading of that day, or null.
     */
    public DayHrEntity findLast(String date) {
        List<DayHrEntity> list = query("date = ?", new String[]{date}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every reading, newest first.
     */
    public List<DayHrEntity> findAll() {
        return query(null, null, null);
    }

    private List<DayHrEntity> query(String selection, String[] args, String limit) {
        List<DayHrEntity> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("day_hr", new String[]{"date", "time", "count"},
                selection, args, null, null, "id DESC", limit)) {
            while (cursor.moveToNext()) {
                list.add(new DayHrEntity(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return list;
    }
}
