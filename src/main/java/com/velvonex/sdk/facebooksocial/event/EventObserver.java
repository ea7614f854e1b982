/*
 * Turns event codes into stored records and uploads them. Codes 1 to 12 each log and save one
 * named event row through EventDao. Code 13 reads saved rows, sends them as a JSON array through
 * VelvonexHttpHelper and marks them sent when the report succeeds. The two paths expect different
 * payloads in obj: saving needs a map with context, user_id and user_name, while uploading needs a
 * bare Context. Other codes, including the 0 from the empty notify, fall through the switch
 * untouched.
 */
package com.velvonex.sdk.facebooksocial.event;

import android.content.Context;

import com.velvonex.sdk.facebooksocial.util.Log;
import com.velvonex.sdk.framework.business.db.EventBean;
import com.velvonex.sdk.framework.business.db.EventDao;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.utils.Constants;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述         事件监听
 */

public class EventObserver implements IObserver {

    private static final String TAG = "EventObserver";

    @Override
    public void update(IObservable observable, EventMessage message) {
        // Codes group as invite 1 to 4, share 5 to 8, like 9 to 12 and upload 13; in the share
        // group 7 is fail and 8 is cancel, the reverse of invite's 3 and 4.
        switch (message.what) {
            case 1:
                inviteWindowOpen(message);
                break;
            case 2:
                inviteSendSuccess(message);
                break;
            case 3:
                inviteSendCancel(message);
                break;
            case 4:
                inviteSendFail(message);
                break;

            case 5:
                shareWindowOpen(message);
                break;
            case 6:
                shareSendSuccess(message);
                break;
            case 7:
                shareSendFail(message);
                break;
            case 8:
                shareSendCancel(message);
                break;

            case 9:
                likeWindowOpen(message);
                break;
            case 10:
                likeClick(message);
                break;
            case 11:
                unlikeClick(message);
                break;
            case 12:
                likeUnlikeCancel(message);
                break;

            case 13:
                onDialogStop(message);
                break;

        }
    }

    /**
     * Builds one EventBean from the map payload and adds it through the DAO. The casts throw
     * ClassCastException if obj is not a map or a value has another type, and absent keys pass
     * null values to the bean.
     */
    private void saveEvent(EventMessage message, String eventName) {
        HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
        Context context = (Context) map.get("context");
        String uid = (String) map.get("user_id");
        String userName = (String) map.get("user_name");
        EventDao dao = EventDao.getInstance(context);
        EventBean bean = new EventBean();
        bean.setUid(uid);
        bean.setUserName(userName);
        bean.setName(eventName);
        // Type 1 is the same value onDialogStop passes to prepareSendData when it collects rows to
        // upload.
        bean.setType(1);
        dao.add(bean);
    }


    /**
     * 邀请
     */
    private void inviteWindowOpen(EventMessage message) {
        Log.d("EventObserver inviteWindowOpen");
        // These name strings are what gets stored and later sent as the event field, so changing
        // one changes the reported data.
        saveEvent(message, "invite_window_open");
    }

    private void inviteSendCancel(EventMessage message) {
        Log.d("EventObserver inviteSendCancel");
        saveEvent(message, "invite_send_cancel");
    }

    private void inviteSendSuccess(EventMessage message) {
        Log.d("EventObserver inviteSendSuccess");
        saveEvent(message, "invite_send_success");
    }

    private void inviteSendFail(EventMessage message) {
        Log.d("EventObserver inviteSendFail");
        saveEvent(message, "invite_send_fail");
    }

    /**
     * 点赞
     */
    private void likeWindowOpen(EventMessage message) {
        Log.d("EventObserver likeWindowOpen");
        saveEvent(message, "like_window_open");
    }

    private void likeClick(EventMessage message) {
        Log.d("EventObserver likeClick");
        saveEvent(message, "like_click");
    }

    private void unlikeClick(EventMessage message) {
        Log.d("EventObserver unlikeClick");
        saveEvent(message, "unlike_click");
    }

    private void likeUnlikeCancel(EventMessage message) {
        Log.d("EventObserver lickUnlikeCancel");
        saveEvent(message, "lick_unlike_cancel");
    }

    /**
     * 分享
     */
    private void shareWindowOpen(EventMessage message) {
        Log.d("EventObserver shareWindowOpen");
        saveEvent(message, "share_window_open");
    }

    private void shareSendSuccess(EventMessage message) {
        Log.d("EventObserver shareSendSuccess");
        saveEvent(message, "share_send_success");
    }

    private void shareSendFail(EventMessage message) {
        Log.d("EventObserver shareSendFail");
        saveEvent(message, "share_send_fail");
    }

    private void shareSendCancel(EventMessage message) {
        Log.d("EventObserver shareSendCancel");
        saveEvent(message, "share_send_cancel");
    }

    // Dialog 关闭的时候上传
    private void onDialogStop(EventMessage message) {
        // The Runnable is invoked with run(), not on a new thread, so the DAO query, the JSON
        // building and the report call all start on the caller's thread.
        new Runnable() {
            @Override
            public void run() {
                // 1.需要获取数据库的事件
                final Context context = (Context) message.obj;
                final EventDao eventDao = EventDao.getInstance(context);
                // Only beans in this list are serialized and later marked sent, so rows saved
                // after this query are not part of this batch.
                final List<EventBean> lists = eventDao.prepareSendData(1);
                // 2.整理成json数组
                JSONArray jsonArray = new JSONArray();
                for (EventBean eventBean : lists) {
                    try {
                        Log.d("eventBean : " + eventBean.getId() + " - " + eventBean.getUserName() +
                                " - " + eventBean.getName() + " - " + eventBean.getCreateTime());
                        // Each record becomes an object with create_time, event, id and user_name;
                        // uid and type are not sent.
                        JSONObject object = new JSONObject();
                        object.put("create_time", eventBean.getCreateTime());
                        object.put("event", eventBean.getName());
                        object.put("id", eventBean.getId());
                        object.put("user_name", eventBean.getUserName());
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 3.上报事件
                VelvonexHttpHelper.notifyFacebookActivityReport(context, jsonArray,
                        new ApiCallBack<FacebookResult>() {
                            @Override
                            public void onFinished(int returnCode, FacebookResult result) {
                                // Only the success code marks rows: each bean in lists gets isSend
                                // 1 and is written back, and any other code leaves them as they
                                // were.
                                if (returnCode == Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS) { // 上报成功
                                    for (EventBean eventBean : lists) {
                                        eventBean.setIsSend(1);
                                        eventDao.update(eventBean);
                                    }
                                }
                            }
                        });

            }
        }.run();
    }


}
