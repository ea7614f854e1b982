/*
 * Pages a fixed list of ready-made Views in a ViewPager, adding each to the container when the
 * pager asks for it and removing it when the pager drops it; replacing the list and then notifying
 * makes the pager rebuild every page.
 */
package com.velvonex.sdk.facebooksocial.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的Adapter，每页一个View
 */
public class MyPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> mViews;

    public MyPagerAdapter(Context context, List<View> views) {
        this.mContext = context;
        this.mViews = views;
    }

    /**
     * Replaces the pages; the caller then calls notifyDataSetChanged.
     */
    public void setViews(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key object, so identity is enough to
        // match them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A View can have only one parent, so it must leave the container here before
        // instantiateItem can add it again.
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so views from setViews replace the old ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
