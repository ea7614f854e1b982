/*
 * Base for the activity list adapters. The constructor keeps the Context and builds a
 * LayoutInflater that subclasses use to inflate rows, and the BaseAdapter methods here describe an
 * empty list until a subclass overrides them. ActivityData holds one parsed activity and
 * ViewHolder holds the child views of one row. Both are inner classes, so each instance is made
 * through an adapter instance, as the subclasses do with new ActivityData() and new ViewHolder().
 */
package com.velvonex.sdk.facebooksocial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自定义Adapter的基类
 */
public class MyBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * LayoutInflater.from reads a system service from the context, so a null context fails here at
     * construction, not later in getView.
     */
    public MyBaseAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The defaults are 0 rows, no item, id 0 and no view. The three list adapters override all
     * four.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * 活动数据类
     */
    class ActivityData {
        //活动id
        private int id;
        //图标链接
        private String iconUrl;
        //标题
        private String title;
        //内容
        private String content;
        //已完成数量
        private int currentNumber;
        //完成需要的数量
        private int allNumber;

        /**
         * The accessors are package-private, so only classes in this adapter package can fill or
         * read an entry.
         */
        int getId() {
            return id;
        }

        void setId(int id) {
            this.id = id;
        }

        String getIconUrl() {
            return iconUrl;
        }

        void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        String getTitle() {
            return title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getContent() {
            return content;
        }

        void setContent(String content) {
            this.content = content;
        }

        int getCurrentNumber() {
            return currentNumber;
        }

        void setCurrentNumber(int currentNumber) {
            this.currentNumber = currentNumber;
        }

        /**
         * allNumber is the target: getView treats a row as done once currentNumber is not below
         * it.
         */
        int getAllNumber() {
            return allNumber;
        }

        void setAllNumber(int allNumber) {
            this.allNumber = allNumber;
        }
    }

    /**
     * 用于优化ListView的ViewHolder
     */
    class ViewHolder {
        /**
         * Each field is one child of the list_view_item layout. It is set once when the row is
         * inflated and read on every later bind of that row.
         */
        private ImageView icon;
        private TextView title;
        private TextView content;
        private TextView progressText;
        private ProgressBar progressBar;
        private ImageView completed;

        ViewHolder() {
        }

        ImageView getIcon() {
            return icon;
        }

        void setIcon(ImageView icon) {
            this.icon = icon;
        }

        TextView getTitle() {
            return title;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getContent() {
            return content;
        }

        void setContent(TextView content) {
            this.content = content;
        }

        TextView getProgressText() {
            return progressText;
        }

        void setProgressText(TextView progressText) {
            this.progressText = progressText;
        }

        ProgressBar getProgressBar() {
            return progressBar;
        }

        void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        ImageView getCompleted() {
            return completed;
        }

        void setCompleted(ImageView completed) {
            this.completed = completed;
        }
    }

}
