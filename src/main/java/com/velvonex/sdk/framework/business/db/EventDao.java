/*
 * Reads and writes rows of the event table through one shared DBHelper. add inserts an event
 * stamped with the current unix time, prepareSendData lists unsent events of one type, and update
 * writes a new name and is_send flag for a row found by id. Each call opens the database, and add
 * and update close it again when done.
 */
package com.velvonex.sdk.framework.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

    /**
     * Built from the context of the first getInstance call; contexts passed later are ignored.
     */
    private static EventDao mInstance;
    private DBHelper mDBHelper;

    private EventDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    public static EventDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EventDao(context);
        }
        return mInstance;
    }

    /**
     * 插入一条事件
     */
    public void add(EventBean eventBean) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", eventBean.getName());
        // is_send is left out, so the column default of 0 marks every new row as unsent.
        values.put("type", eventBean.getType());
        values.put("uid", eventBean.getUid());
        values.put("user_name", eventBean.getUserName());
        // create_time is set here from the clock, not taken from the bean.
        values.put("create_time", TimeUtil.unixTime());

        long eventId = db.insert(DBHelper.EVENT_TABLE, null, values);

        // insert returns -1 on failure; the failure is only logged and the caller is not told.
        if (eventId == -1) {
            Log.e("EventDao add data error");
        }

        values.clear();

        db.close();
    }

    /**
     * 更新事件上传状态
     */
    public void update(EventBean eventBean) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", eventBean.getName());
        values.put("is_send", eventBean.getIsSend());
        // The bean's id is matched through a string argument, e.g. id 7 becomes "7".
        long changedRows = db.update(DBHelper.EVENT_TABLE, values, "id=?", new String[]{eventBean.getId() + ""});
        // update gives the number of rows changed: none means no row has that id.
        if (changedRows < 1) {
            Log.e("EventDao add data error");
        }

        values.clear();

        db.close();
    }

    /**
     * 准备待发送的事件数据
     */
    public List<EventBean> prepareSendData(int sharedType) {
        List<EventBean> lists = new ArrayList<>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Only rows of the given type with is_send 0 are returned, newest first by create_time;
        // uid is not selected.
        Cursor cursor = db.query(DBHelper.EVENT_TABLE, new String[]{"id", "name", "is_send", "type", "create_time", "user_name"}, "type=? and is_send=?", new String[]{sharedType + "", "0"}, null, null, "create_time desc");
        while (cursor.moveToNext()) {
            EventBean eventBean = new EventBean();

            eventBean.setId(cursor.getInt(0));
            eventBean.setName(cursor.getString(1));
            eventBean.setIsSend(cursor.getInt(2));
            // Type is taken from the argument, which the where clause makes equal to the row's
            // value, so column 3 is never read.
            eventBean.setType(sharedType);
            // create_time is read back as an int.
            eventBean.setCreateTime(cursor.getInt(4));
            eventBean.setUserName(cursor.getString(5));

            lists.add(eventBean);
        }
        cursor.close();

        return lists;
    }

}
