/*
 * Shows the invite activities as list rows. updateData turns a JSON array into ActivityData
 * entries held here, and getView binds one entry to a row built from list_view_item. Each row gets
 * a title, a reward text, an icon handed to the ImageLoader singleton, and either a count with a
 * progress bar or a completed mark. The list is empty until updateData runs.
 */
package com.velvonex.sdk.facebooksocial.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonex.sdk.facebooksocial.R;
import com.velvonex.sdk.facebooksocial.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请活动列表的Adapter
 */
public class InviteListViewAdapter extends MyBaseAdapter {

    /**
     * Rows in the order of the last JSON array given; each updateData call replaces them all.
     */
    private List<ActivityData> activityDataList = new ArrayList<>();

    /**
     * 更新活动数据
     */
    public void updateData(JSONArray jsonArray) {
        // The length is read before clearing, so a null array throws here and the old rows stay.
        // An empty array clears the list.
        int count = jsonArray.length();
        activityDataList.clear();
        for (int i = 0; i < count; i++) {
            try {
                ActivityData activityData = new ActivityData();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                activityData.setId(jsonObject.getInt("activity_id"));
                activityData.setIconUrl(jsonObject.getString("icon_link"));
                activityData.setTitle(jsonObject.getString("activity_des"));
                activityData.setContent(jsonObject.getString("reward_des"));
                activityData.setCurrentNumber(jsonObject.getInt("finish_num"));
                activityData.setAllNumber(jsonObject.getInt("specified_num"));
                activityDataList.add(activityData);
            } catch (JSONException e) {
                // A missing key or a wrong type in one entry drops only that entry and the loop
                // goes on, so the list can hold fewer rows than the array.
                e.printStackTrace();
            }
        }
        // Makes the ListView ask getCount and getView again so the new rows are drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activityDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return activityDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id can point to another entry after updateData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // With no row to recycle, inflate the layout and keep its child views in a ViewHolder tag,
        // so reused rows skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_view_item, null);
            viewHolder.setIcon((ImageView) view.findViewById(R.id.image));
            viewHolder.setTitle((TextView) view.findViewById(R.id.title));
            viewHolder.setContent((TextView) view.findViewById(R.id.content));
            viewHolder.setProgressText((TextView) view.findViewById(R.id.progress_text));
            viewHolder.setProgressBar((ProgressBar) view.findViewById(R.id.progressbar));
            viewHolder.setCompleted((ImageView) view.findViewById(R.id.completed));
            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();

        //获取数据
        ActivityData activityData = activityDataList.get(i);
        //更新标题和内容
        viewHolder.getTitle().setText(activityData.getTitle());
        viewHolder.getContent().setText(activityData.getContent());

        //获取图片
        ImageLoader.getInstance().loadImage(activityData.getIconUrl(), viewHolder.getIcon());

        //获取进度
        int currentNumber = activityData.getCurrentNumber();
        int allNumber = activityData.getAllNumber();

        //判断是否完成
        if (currentNumber < allNumber){
            // Example: finish_num 3 and specified_num 5 give the text "3/5" and a bar with max 5
            // at 3. Both branches set every visibility because a recycled row may still show the
            // other state.
            viewHolder.getCompleted().setVisibility(View.INVISIBLE);
            viewHolder.getProgressText().setVisibility(View.VISIBLE);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
            viewHolder.getProgressText().setText(currentNumber + "/" + allNumber);
            viewHolder.getProgressBar().setMax(allNumber);
            viewHolder.getProgressBar().setProgress(currentNumber);
        }else {
            // Reached when finish_num meets or passes specified_num, e.g. 5 of 5, 6 of 5 or 0 of
            // 0.
            viewHolder.getCompleted().setVisibility(View.VISIBLE);
            viewHolder.getProgressText().setVisibility(View.INVISIBLE);
            viewHolder.getProgressBar().setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public InviteListViewAdapter(Context context) {
        super(context);
    }


}
