/*
 * Shows the like-reward activities as list rows. updateData parses a JSON array into ActivityData
 * entries kept here, and getView binds one entry to a row inflated from list_view_item. A row
 * shows title, reward text and an icon loaded through the ImageLoader singleton, plus either a
 * count with a progress bar or a completed mark. getItem also logs each requested position.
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
import com.velvonex.sdk.facebooksocial.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * like获取奖励的ListView的Adapter
 */
public class LikeListViewAdapter extends MyBaseAdapter {

    /**
     * Entries from the last updateData call, in array order; empty before the first call.
     */
    private List<ActivityData> activityDataList = new ArrayList<>();

    /**
     * 更新数据
     */
    public void updateData(JSONArray jsonArray) {
        // A null array fails here, before the clear, so the old rows remain. An empty array leaves
        // no rows.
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
                // An entry missing any of the six keys, or holding a wrong type, is skipped, so
                // later entries still load and positions shift down by one.
                e.printStackTrace();
            }
        }
        // Makes the ListView call getCount and getView again and redraw the rows.
        notifyDataSetChanged();
    }

    public LikeListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return activityDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Writes the requested position through the project's Log helper before the lookup; a
        // position outside the list throws from get.
        Log.d("getItem :" + i);
        return activityDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, not activity_id, so it changes when updateData reorders
        // entries.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row to reuse: inflate once and keep its child views in a tagged
        // ViewHolder for later binds.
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
            // Example: finish_num 2 and specified_num 4 show "2/4" and a bar with max 4 at 2. Each
            // visibility is set in both branches, since a recycled row may come from the other
            // state.
            viewHolder.getCompleted().setVisibility(View.INVISIBLE);
            viewHolder.getProgressText().setVisibility(View.VISIBLE);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
            viewHolder.getProgressText().setText(currentNumber + "/" + allNumber);
            viewHolder.getProgressBar().setMax(allNumber);
            viewHolder.getProgressBar().setProgress(currentNumber);
        }else {
            // Taken when finish_num is at or above specified_num, e.g. 4 of 4 or 0 of 0.
            viewHolder.getCompleted().setVisibility(View.VISIBLE);
            viewHolder.getProgressText().setVisibility(View.INVISIBLE);
            viewHolder.getProgressBar().setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
